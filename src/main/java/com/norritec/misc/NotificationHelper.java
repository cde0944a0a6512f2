/*
 * Wraps a Context to register two notification channels and to build notifications on the first
 * one. The constructor creates "default" at default importance, with private lockscreen
 * visibility, and "second" at high importance, shown in full on the lockscreen. Creating a channel
 * that already exists only updates its name. buildNotification returns a builder that the caller
 * must still post. Both need Android 8.0 (API 26) or later, because NotificationChannel and the
 * builder that takes a channel id exist only from that version.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.norritec.mysportstracker.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager and reused afterwards.
     */
    private NotificationManager notificationManager;

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);

        NotificationChannel _defaultChannel = new NotificationChannel("default", getString(R.string.noti_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
        _defaultChannel.setLightColor(Color.GREEN);
        _defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(_defaultChannel);

        NotificationChannel _secondChannel = new NotificationChannel("second", getString(R.string.noti_channel_second), NotificationManager.IMPORTANCE_HIGH);
        _secondChannel.setLightColor(Color.BLUE);
        _secondChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(_secondChannel);
    }


    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String strTitle, String strContext) {
        // The builder targets the "default" channel; auto-cancel removes the notification when the
        // user taps it.
        return new Notification.Builder(getApplicationContext(), "default")
                .setContentTitle(strTitle)
                .setContentText(strContext)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);

    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private int getSmallIcon() {

        return android.R.drawable.stat_notify_chat;
    }
}
