/*
 * Posts or updates one progress notification through the system NotificationManager. On Android O
 * and later, it creates the notification's channel on first use.
 */
package com.br.pl.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.br.pl.PApp;

public class NotificationUtils {

    /**
     * Shows, or updates, the progress notification notifyId in channelId; a tap starts intent.
     */
    public static void showNotification(Intent intent, String title, String content, int notifyId,
                                        String channelId, int progress, int max) {
        Context context = PApp.Companion.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is made once per id, with the id as its visible name and low importance. Later
        // calls find it and skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(channelId) == null) {
            nm.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        // notifyId doubles as the request code, so each notification keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest intent's extras on each update.
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOnlyAlertOnce keeps repeated progress updates silent. The notification is ongoing
        // only while progress < max, so at 40 of 100 it can't be swiped away, but at 100 of 100 it
        // can be, and a tap then dismisses it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setOnlyAlertOnce(true)
                .setOngoing(progress < max)
                .setAutoCancel(true)
                .setProgress(max, progress, false);
        nm.notify(notifyId, builder.build());
    }
}
