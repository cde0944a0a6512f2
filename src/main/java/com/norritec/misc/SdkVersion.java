/*
 * Reports whether the device runs Android 6.0 (API 23) or later.
 */
package com.norritec.misc;

import android.os.Build;

public class SdkVersion {
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
