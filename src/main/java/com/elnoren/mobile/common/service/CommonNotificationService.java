/*
 * Posts and removes one ongoing notification under a fixed id. On Android O and later a
 * low-importance channel is created first, named with the title. Every show replaces the previous
 * notification, and cancel removes it.
 */
package com.elnoren.mobile.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.elnoren.mobile.R;

/** The ongoing notification of a running activity (an online lesson) of the app; tapping it returns there. */
public class CommonNotificationService {
    /**
     * One id for every call, so showNotification overwrites its earlier notification instead of
     * stacking, and cancelNotification always finds it.
     */
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "common";

    public static void showNotification(Context context, String title, String text, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, a notification needs an existing channel; creating the same channel id
            // again doesn't fail and only updates its name, so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Marked ongoing, so the user can't swipe it away; only cancelNotification removes it.
        builder.setSmallIcon(R.drawable.ic_mic_open).setContentTitle(title).setContentText(text)
                .setContentIntent(intent).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
