/*
 * Builds notifications on the "upload" channel whose tap opens the given Intent as an activity.
 * showIntentNotification posts a plain one that clears when tapped. showProgressNotification posts
 * an ongoing one with a 0–100 bar. Both are posted under notifyId, so a later call with the same
 * id replaces the earlier one.
 */
package com.mylibrary.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/** Posts the notifications of uploads: a plain one, and one with a progress bar. */
public class NotificationUtils {

    private static NotificationCompat.Builder builder(Context context, String title, String text, Intent intent, int smallIcon, int requestCode) {
        // FLAG_UPDATE_CURRENT makes a later intent with the same requestCode replace the extras of
        // an existing PendingIntent instead of being ignored.
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, "upload")
                .setContentTitle(title).setContentText(text).setSmallIcon(smallIcon).setContentIntent(pi);
    }

    private static void notify(Context context, int notifyId, NotificationCompat.Builder b) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, b.build());
    }

    public static void showIntentNotification(Context context, String title, String text, Intent intent,
                                              int smallIcon, int notifyId, int requestCode, int flags) {
        notify(context, notifyId, builder(context, title, text, intent, smallIcon, requestCode).setAutoCancel(true));
    }

    public static void showProgressNotification(Context context, String title, String text, Intent intent,
                                                boolean indeterminate, int progress, int smallIcon, int notifyId, int requestCode) {
        // Ongoing keeps the user from swiping it away; progress is out of 100.
        notify(context, notifyId, builder(context, title, text, intent, smallIcon, requestCode)
                .setOngoing(true).setProgress(100, progress, indeterminate));
    }
}
