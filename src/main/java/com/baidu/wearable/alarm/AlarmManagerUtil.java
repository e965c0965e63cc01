/*
 * Computes the next occurrence of the stored completion-rate time and sets a repeating daily
 * wakeup alarm that broadcasts to CompletionRateReceiver.
 */
package com.baidu.wearable.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.util.Constants;
import com.baidu.wearable.util.LogUtil;

import java.util.Calendar;

/**
 * Schedules the app's reminders with the system AlarmManager.
 */
public class AlarmManagerUtil {
    private static final String TAG = "AlarmManagerUtil";

    /**
     * (Re)schedules the daily completion-rate reminder at the stored time: the next such time from
     * now, then every day. CompletionRateReceiver posts it.
     */
    public static void startCompletionRateAlarm(Context context) {
        Alarm.FinishTime time = AlarmPreference.getInstance(context).getCompletionRateTime();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, time.hour);
        next.set(Calendar.MINUTE, time.minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now or already past moves a day ahead: with 21:30 stored, a call at
        // 22:00 first fires tomorrow at 21:30, and a call at 20:00 fires today at 21:30.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(Constants.ACTION_WARN_FINISH_RATE_INTENT);
        intent.setClass(context, CompletionRateReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, so
        // calling again replaces the existing alarm instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, operation);
        LogUtil.d(TAG, "completion rate alarm at " + next.getTime());
    }
}
