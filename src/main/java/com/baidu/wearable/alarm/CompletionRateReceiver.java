/*
 * Reads today's sport summary and the step target, turns them into a whole percentage and posts it
 * as a notification, unless the reminder switch is off.
 */
package com.baidu.wearable.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.TimeUtil;

import java.util.List;

/**
 * The daily completion-rate reminder: when the reminder is switched on, tells how much of
 * today's step target has been walked.
 */
public class CompletionRateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmPreference.getInstance(context).getCompletionRateSwitch()) {
            return;
        }
        long startS = TimeUtil.getTimestamp(TimeUtil.getDate(System.currentTimeMillis())) / 1000;
        List<SportSummary> today = SportDao.querySportSummary(Database.getDb(context), startS, startS + 24 * 3600);
        // No summary row for today counts as 0 steps.
        int steps = today.isEmpty() ? 0 : today.get(0).getSteps();
        long target = PlanPreference.getInstance(context).getTargetStep();
        // Integer division truncates: 4,567 steps of a 10,000 target gives 45, and a target of 0
        // or less gives 0 instead of dividing by zero.
        int percent = target > 0 ? (int) (steps * 100 / target) : 0;
        NotificationUtil.showCompletionRateNotification(context, percent);
    }
}
