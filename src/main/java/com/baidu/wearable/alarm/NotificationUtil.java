/*
 * Posts the completion-rate reminder under one fixed notification id and cancels it by that same
 * id.
 */
package com.baidu.wearable.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oppo.wearable.R;

/**
 * The reminders' notifications.
 */
public class NotificationUtil {
    /**
     * Shared by post and cancel, so a new post replaces the one already shown.
     */
    private static final int ID_COMPLETION_RATE = 2000;

    /** "N% of today's step target": opens the app when tapped. */
    public static void showCompletionRateNotification(Context context, int percent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The percentage sits between the two strings: 45 gives desp1, then 45%, then desp2.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.setting_my_warn_noti_title))
                .setContentText(context.getString(R.string.setting_my_warn_noti_desp1) + percent + "%"
                        + context.getString(R.string.setting_my_warn_noti_desp2))
                .setAutoCancel(true);
        // Without a launch intent the notification is posted with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        getManager(context).notify(ID_COMPLETION_RATE, builder.build());
    }

    /** Removes the reminders' notifications once the app is open. */
    public static void cancelAllNotification(Context context) {
        // Only this id is cancelled; the app's other notifications stay.
        getManager(context).cancel(ID_COMPLETION_RATE);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
