/*
 * Checks that CompletionRateReceiver posts today's progress toward the step target as a
 * notification only while the completion-rate switch is on. The target and today's sport summary
 * are seeded first, since the receiver reads both. NotificationUtil then clears what was shown.
 */
package com.baidu.wearable.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.Constants;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CompletionRateReceiverTest {

    @Test
    public void theDailyReminderTellsTodaysShareOfTheTargetWhileSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A target of 10000 steps and 7500 steps recorded for today give 7500 / 10000 = 75%.
        PlanPreference.getInstance(app).saveTargetStep(10000);
        SportDao.insertSportSummaries(Database.getDb(app), Collections.singletonList(
                new SportSummary(TimeUtil.getDate(System.currentTimeMillis()), 7500, 300f, 5000f)));

        AlarmPreference.getInstance(app).saveCompletionRateSwitch(false);
        new CompletionRateReceiver().onReceive(app, new Intent(Constants.ACTION_WARN_FINISH_RATE_INTENT));
        // With the switch off, the receiver posts nothing at all.
        assertEquals(0, shadowOf(notifications).size());

        AlarmPreference.getInstance(app).saveCompletionRateSwitch(true);
        new CompletionRateReceiver().onReceive(app, new Intent(Constants.ACTION_WARN_FINISH_RATE_INTENT));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The text is the two fixed string resources with the percentage between them.
        assertEquals(app.getString(R.string.setting_my_warn_noti_desp1) + "75%" + app.getString(R.string.setting_my_warn_noti_desp2),
                shadowOf(shown).getContentText().toString());

        NotificationUtil.cancelAllNotification(app);
        // cancelAllNotification removes the completion-rate notification as well.
        assertEquals(0, shadowOf(notifications).size());
    }
}
