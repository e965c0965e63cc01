/*
 * Exercises MyAlarmSettingActivity's rows: the still alarm, phone anti-lost, completion-rate
 * reminder, clock count, silent sleep and call alerts. Changes are checked in AlarmPreference, in
 * the scheduled AlarmManager entry, and in the values AlarmTransport reports as synced through the
 * local server. setUp resets the preferences the assertions depend on. Screens opened through
 * start() are kept in mOpened and taken through pause, stop and destroy before the server stops.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.alarm.clock.ClockStorage;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.net.AlarmTransport;
import com.baidu.wearable.net.Await;
import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.sync.SettingsSyncManager;
import com.baidu.wearable.tracker.TrackerHelper;
import com.oppo.wearable.R;
import com.oppo.wearable.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmSettingActivityTest {

    private LocalServer mServer;
    private final List<ActivityController<MyAlarmSettingActivity>> mOpened = new ArrayList<ActivityController<MyAlarmSettingActivity>>();
    /**
     * Alarm preferences singleton, read directly to check what each row stored.
     */
    private AlarmPreference mAlarms;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mAlarms = AlarmPreference.getInstance(RuntimeEnvironment.getApplication());
        // Each test starts with the still alarm off at 0, anti-lost off and its explanation
        // unseen, and the completion reminder on.
        mAlarms.setStillAlarmValue(0);
        mAlarms.setStillAlarmSwitcher(false);
        mAlarms.setMyphoneAntiLostDialogShowed(false);
        mAlarms.setMyphoneAntiLostStateAlerted(false);
        mAlarms.saveCompletionRateSwitch(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<MyAlarmSettingActivity> opened : mOpened) {
            opened.pause().stop().destroy();
        }
        mServer.stop();
    }

    private MyAlarmSettingActivity start() {
        // setup() runs create, start and resume, and idling the looper lets posted work finish
        // before the test taps anything.
        ActivityController<MyAlarmSettingActivity> controller = Robolectric.buildActivity(MyAlarmSettingActivity.class).setup();
        mOpened.add(controller);
        MyAlarmSettingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void stillAlarmAndAntiLostAreStoredAndPushedWhileTheNoticeShows() throws Exception {
        MyAlarmSettingActivity activity = start();
        activity.findViewById(R.id.still_alarm_layout).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the second item and confirming stores 60 and switches the still alarm on. The
        // tip text is formatted with 60.
        shadowOf(choose).clickOnItem(1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, mAlarms.getStillAlarmValue());
        assertTrue(mAlarms.getStillAlarmSwitcher());
        assertEquals(activity.getString(R.string.setting_still_alarm_content_tips, 60),
                ((TextView) activity.findViewById(R.id.still_alarm_tip)).getText().toString());

        // The waiting notice shows while the changes are pushed to the server.
        View notice = activity.findViewById(R.id.layout_sync_waiting_notify);
        TextView noticeText = (TextView) activity.findViewById(R.id.text_sync_waiting_notify);
        // The first tap only shows the explanation, because setUp marked it unseen. The state
        // stays off until OK is pressed.
        activity.findViewById(R.id.my_phone_anti_lost_layout).performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(mAlarms.getMyphoneAntiLostState());
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setting_anti_lost_dialog_content),
                shadowOf(explain).getMessage().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mAlarms.getMyphoneAntiLostState());

        // Polls until the notice shows the sync-success text. The lambda returns null to keep
        // waiting.
        Await.value(() -> activity.getString(R.string.str_sync_suc_notify).equals(noticeText.getText().toString()) ? true : null);
        // Advancing 1100 ms lets the notice hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, notice.getVisibility());
        // The synced values must match what was stored: still alarm on at 60, and anti-loss on.
        AlarmTransport.StillResult still = AlarmTransport.getInstance(activity).getStillSync();
        assertTrue(still.on);
        assertEquals(60, still.value);
        assertTrue(AlarmTransport.getInstance(activity).getAntiLossSync().on);

        // With the explanation already seen, a second tap switches anti-lost straight off.
        activity.findViewById(R.id.my_phone_anti_lost_layout).performClick();
        assertFalse(mAlarms.getMyphoneAntiLostState());
        // The left switch turns the still alarm off but keeps its value of 60.
        activity.findViewById(R.id.still_alarm_switch_layout).findViewById(R.id.switch_left).performClick();
        assertFalse(mAlarms.getStillAlarmSwitcher());
        assertEquals(60, mAlarms.getStillAlarmValue());
        // Waits for the settings sync to finish before checking that the still alarm was synced as
        // off.
        Await.value(() -> SettingsSyncManager.getInstance(activity).getIsSyncCompleted() ? true : null);
        assertFalse(AlarmTransport.getInstance(activity).getStillSync().on);
    }

    @Test
    public void theReminderTimeIsStoredAndScheduledAndItsSwitchToggles() {
        MyAlarmSettingActivity activity = start();
        activity.findViewById(R.id.my_warn_setting_layout).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 21:05 stores hour 21 and minute 5 and shows "21:05" with the minute padded.
        dialog.updateTime(21, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:05", ((TextView) activity.findViewById(R.id.my_warn_setting_key2)).getText().toString());
        assertEquals(21, mAlarms.getCompletionRateTime().hour);
        assertEquals(5, mAlarms.getCompletionRateTime().minute);
        // A repeating alarm is scheduled for 21:05 that repeats every AlarmManager.INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Within the reminder row, the left switch turns the reminder off and the right switch
        // turns it back on.
        activity.findViewById(R.id.my_warn_setting_value).findViewById(R.id.switch_left).performClick();
        assertFalse(mAlarms.getCompletionRateSwitch());
        activity.findViewById(R.id.my_warn_setting_value).findViewById(R.id.switch_right).performClick();
        assertTrue(mAlarms.getCompletionRateSwitch());
    }

    @Test
    public void theClockRowCountsClocksOnAndOpensTheClocksOnlyWithTheBracelet() {
        Context app = RuntimeEnvironment.getApplication();
        // Two of the three clocks have the boolean flag true, and the row shows the count 2.
        ClockStorage.insertClock(Database.getDb(app), new Clock(0, 6, 0, 1, true, System.currentTimeMillis() / 1000));
        ClockStorage.insertClock(Database.getDb(app), new Clock(0, 7, 0, 127, true, System.currentTimeMillis() / 1000));
        ClockStorage.insertClock(Database.getDb(app), new Clock(0, 8, 0, 0, false, 0));
        // With a band registered, the row opens MyClockSettingActivity.
        TrackerHelper.getInstance(app).saveHandringRegisterInfo("00:11:22:33:44:55");
        MyAlarmSettingActivity activity = start();
        assertEquals("2" + activity.getString(R.string.setting_my_clock_text),
                ((TextView) activity.findViewById(R.id.my_clock_setting_key2)).getText().toString());
        activity.findViewById(R.id.my_clock_setting_layout).performClick();
        Intent clocks = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyClockSettingActivity.class.getName(), clocks.getComponent().getClassName());

        // After switching to phone registration, a newly opened screen makes the clock row not
        // clickable.
        TrackerHelper.getInstance(app).savePhoneRegisterInfo();
        MyAlarmSettingActivity phone = start();
        assertFalse(phone.findViewById(R.id.my_clock_setting_layout).isClickable());
    }

    @Test
    public void silentSleepTogglesAndCallAlertsExplainThenOpen() {
        MyAlarmSettingActivity activity = start();
        // The starting value is read rather than set. Tapping the row must flip it, and the left
        // switch must bring back the starting value.
        boolean silent = mAlarms.getSilentSleepState();
        activity.findViewById(R.id.relative_silent_sleep).performClick();
        assertEquals(!silent, mAlarms.getSilentSleepState());
        activity.findViewById(R.id.relative_silent_sleep).findViewById(R.id.switch_left).performClick();
        assertEquals(silent, mAlarms.getSilentSleepState());

        // Reset so any dialog found below comes from this tap. Whether or not the explanation
        // appears, the call-alert settings must open in the end, after a second tap when the
        // dialog was shown.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.calling_alarm_layout).performClick();
        if (ShadowAlertDialog.getLatestDialog() != null) {
            assertEquals(activity.getString(R.string.setting_calling_alarm_dialog_content),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.findViewById(R.id.calling_alarm_layout).performClick();
        }
        assertEquals(CallingAlarmActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
