package com.norritec.misc;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while a logging service records. The caller releases the lock itself.
 */
public class WakeLockHelper {

    public static PowerManager.WakeLock acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mysportstracker:log");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        return wakeLock;
    }
}
