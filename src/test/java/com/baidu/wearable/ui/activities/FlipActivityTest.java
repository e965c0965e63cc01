/*
 * Drives FlipActivity, a seven-page pager of daily summaries, with today on the last page. Each
 * test seeds the database, preferences or simulated band, opens the screen, then checks pages,
 * dialogs, the status line and the broadcasts the screen sends. Bracelet status reaches the screen
 * as local broadcasts with string actions and int codes, and a test receiver records the commands
 * sent back. setUp closes the shared data loader and stores a fixed profile and a 10000-step
 * target that the page assertions rely on. Every opened controller goes into mOpened so tearDown
 * can end its lifecycle.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.ble.BraceletService;
import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.view.NumberPicker;
import com.baidu.wearable.ui.view.SportsSummaryPage;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.nfc.NFCNodisplayActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlipActivityTest {

    private LocalServer mServer;
    /** Screens left open would keep answering the app-wide local broadcasts in later tests. */
    private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        // Closes the loader before each test so the screen loads the week again instead of reusing
        // a previous test's data.
        FlipActivity.FlipActivityDataLoader.close();
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        profile.saveGender(Gender.male);
        profile.saveBirth(1990, 1, 1);
        profile.saveHeight(175);
        profile.saveWeight(70);
        // The 10000-step target appears later in the target line and as the picker's starting
        // entry.
        PlanPreference.getInstance(RuntimeEnvironment.getApplication()).saveTargetStep(10000);
        // The phone is registered as the tracker by default. Tests that need a band call
        // saveHandringRegisterInfo after this.
        TrackerHelper.getInstance(RuntimeEnvironment.getApplication()).savePhoneRegisterInfo();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> opened : mOpened) {
            // Runs pause, stop and destroy in lifecycle order before the server stops.
            opened.pause().stop().destroy();
        }
        mServer.stop();
    }

    private FlipActivity start() {
        // setup() runs create, start and resume. Advancing the looper clock by 1100 ms also runs
        // any tasks posted with a delay up to that long before the test looks at the pages.
        ActivityController<FlipActivity> controller = Robolectric.buildActivity(FlipActivity.class).setup();
        mOpened.add(controller);
        FlipActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity;
    }

    private static String text(SportsSummaryPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeeksPagesShowStoredDaysAgainstTheTargets() throws Exception {
        long now = System.currentTimeMillis();
        String today = TimeUtil.getDate(now);
        String yesterday = TimeUtil.getDate(now - 24 * 3600 * 1000L);
        // 4321 steps with distance 3000 for today; the page is expected to show the distance as
        // "3.00". Yesterday has 12000 steps.
        SportDao.insertSportSummaries(Database.getDb(RuntimeEnvironment.getApplication()), Arrays.asList(
                new SportSummary(yesterday, 12000, 420f, 9000f), new SportSummary(today, 4321, 150f, 3000f)));
        // Today's midnight in seconds plus 7 h. The single duration runs from 6 h earlier up to
        // wake time, so the page shows "6:00".
        long wakeS = TimeUtil.getTimestamp(today) / 1000 + 7 * 3600;
        SleepDao.insertSleepDurations(Database.getDb(RuntimeEnvironment.getApplication()),
                Collections.singletonList(new SleepDuration(wakeS - 6 * 3600, wakeS)), false);
        SleepDao.insertSleepDetails(Database.getDb(RuntimeEnvironment.getApplication()), Arrays.asList(
                new SleepDetail(wakeS - 6 * 3600, SleepState.LIGHT_SLEEP), new SleepDetail(wakeS, SleepState.AWAKE)), false);

        FlipActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.filp_activity_viewpager);
        // Seven pages, one per day. Index 6 is today and is selected first.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        // Pages are found by a tag equal to their index.
        SportsSummaryPage page = (SportsSummaryPage) pager.findViewWithTag(6);
        assertEquals(activity.getString(R.string.today), text(page, R.id.textview_date));
        assertEquals("4321", text(page, R.id.text_steps));
        assertEquals("3.00", text(page, R.id.text_distances));
        assertTrue(text(page, R.id.target_tv).contains("10000"));
        assertEquals("6:00", text(page, R.id.total_sleep_content));

        // The left title button moves one page back, to yesterday.
        page.findViewById(R.id.title_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getCurrentItem());
        SportsSummaryPage before = (SportsSummaryPage) pager.findViewWithTag(5);
        assertEquals("12000", text(before, R.id.text_steps));
        // Yesterday has no sleep rows, so it shows "--".
        assertEquals("--", text(before, R.id.total_sleep_content));
        // After switching units to miles, the target line is expected to contain "7.50".
        before.findViewById(R.id.port_btn_title_miles).performClick();
        assertTrue(text(before, R.id.target_tv).contains("7.50"));
        // The to-today button jumps back to index 6.
        before.findViewById(R.id.toToday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, pager.getCurrentItem());

        // Today's page snapped to its bottom: every other day's page follows.
        activity.OnScrollToTopOrBottom(6, true);
        // Checks pages 0 to 5. The message names the day that did not follow.
        for (int day = 0; day < 6; day++) {
            SportsSummaryPage other = (SportsSummaryPage) pager.findViewWithTag(day);
            assertTrue("day " + day, other.getScrollY() > 0);
        }
    }

    @Test
    public void aScreenRecreatedWhileTheWeekStillLoadsShowsItsPages() {
        // The first screen goes before the week's sleep has been read.
        Robolectric.buildActivity(FlipActivity.class).create().destroy();
        // Runs right after a screen that was destroyed while the week may still be loading. The
        // new screen must still get an adapter, select today and lay out its page.
        FlipActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.filp_activity_viewpager);
        assertNotNull(pager.getAdapter());
        assertEquals(6, pager.getCurrentItem());
        assertNotNull(pager.findViewWithTag(6));
    }

    @Test
    public void resumedTheNextMorningTheWeekIsReloaded() throws Exception {
        // Built directly rather than through start(), because the test needs the controller to
        // pause and resume it.
        ActivityController<FlipActivity> controller = Robolectric.buildActivity(FlipActivity.class).setup();
        mOpened.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        controller.pause();
        // Paused before midnight, resumed about eight hours into the new day.
        Field dayStart = FlipActivity.class.getDeclaredField("mTimeBeginOfToday");
        dayStart.setAccessible(true);
        dayStart.setLong(controller.get(), dayStart.getLong(controller.get()) - 32 * 3600 * 1000L);
        // Inserted while the screen is paused, so 777 can only show up if resume reloads the week.
        SportDao.insertSportSummaries(Database.getDb(RuntimeEnvironment.getApplication()), Collections.singletonList(
                new SportSummary(TimeUtil.getDate(System.currentTimeMillis()), 777, 30f, 500f)));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.filp_activity_viewpager);
        assertEquals("777", text((SportsSummaryPage) pager.findViewWithTag(6), R.id.text_steps));
    }

    @Test
    public void theStepTargetDialogStoresTheTargetAndShareSendsACard() throws Exception {
        FlipActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.filp_activity_viewpager);
        SportsSummaryPage page = (SportsSummaryPage) pager.findViewWithTag(6);
        // Tapping the target line opens the step-target picker dialog.
        page.findViewById(R.id.target_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.stepPicker);
        // The picker's value indexes its displayed strings, and the selected entry starts at the
        // stored 10000.
        assertEquals("10000", picker.getDisplayedValues()[picker.getValue()]);
        // Four entries up gives 12000, so the entries are 500 apart: 10000 + 4 × 500.
        picker.setValue(picker.getValue() + 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, PlanPreference.getInstance(activity).getTargetStep());
        assertTrue(text(page, R.id.target_tv).contains("12000"));

        // The share card is produced asynchronously. The loop idles the looper and sleeps 10 ms up
        // to 2000 times, about 20 s, until an activity has been started.
        activity.findViewById(R.id.wearable_share).performClick();
        Intent share = null;
        for (int i = 0; i < 2000 && share == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The stream Uri's path must point to a non-empty file.
        File card = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(card.length() > 0);
    }

    @Test
    public void theStateLineFollowsTheBraceletAndLowBatteryWarns() {
        FlipActivity activity = start();
        TextView state = (TextView) activity.findViewById(R.id.text_connect_status);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Status code 3 shows the connecting text. Code 5, sent together with a device address,
        // shows connected.
        broadcasts.sendBroadcast(new Intent("action.wearable.ble.connect.status")
                .putExtra("extra.wearable.ble.connect.status", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.str_bluetooth_connecting), state.getText().toString());
        broadcasts.sendBroadcast(new Intent("action.wearable.ble.connect.status")
                .putExtra("extra.wearable.ble.connect.status", 5)
                .putExtra("extra.wearable.ble.connect.status.device.address", "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.str_bluetooth_connected), state.getText().toString());

        // A low-battery level of 15 comes out as "15%" inside the warning dialog's message.
        broadcasts.sendBroadcast(new Intent("action.wearable.ble.battery.lowbattery")
                .putExtra("extra.wearable.ble.battery.lowbattery_level", 15));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_notification_text_low_battery, "15%"),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anNfcTagOfAnotherBraceletAsksThenConnectsItAndTheCameraButtonAsksForCameraMode() {
        // Brand and adapter state are set before start() so the screen sees them when it is built.
        ShadowBuild.setBrand("OPPO");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The registered band differs from the one named in the tag, which is why the screen asks
        // before replacing it.
        TrackerHelper.getInstance(RuntimeEnvironment.getApplication()).saveHandringRegisterInfo("C8:0F:10:4B:00:01");
        FlipActivity activity = start();
        final List<Intent> commands = new ArrayList<Intent>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Records every connect command the app broadcasts. The assertions read the first command
        // after the prompt and the last one overall.
        BroadcastReceiver bracelet = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        };
        broadcasts.registerReceiver(bracelet, new IntentFilter("action.wearable.ble.connect.command"));

        // The tag is read while the app's task is running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose base activity is FlipActivity, installed in the shadow
        // ActivityManager, lets the tag handler see the app's task as running.
        task.baseActivity = new ComponentName(activity, FlipActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The tag data carries the new band's address and serial separated by "|", which the
        // connect command is later checked against.
        Robolectric.buildActivity(NFCNodisplayActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED,
                Uri.parse("wearable_connect://C8:0F:10:4B:00:07|MB7"))).create();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.nfc_replace_content), shadowOf(replace).getMessage().toString());
        // Cleared so the first recorded command is the one sent when the replacement is confirmed.
        commands.clear();
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, commands.get(0).getIntExtra("extra.wearable.ble.connect.command", -1));

        // Status 0 is what makes the screen send command 4, the connect, with the tag's address
        // and serial.
        broadcasts.sendBroadcast(new Intent("action.wearable.ble.connect.status")
                .putExtra("extra.wearable.ble.connect.status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent connect = commands.get(commands.size() - 1);
        assertEquals(4, connect.getIntExtra("extra.wearable.ble.connect.command", -1));
        assertEquals("C8:0F:10:4B:00:07", connect.getStringExtra("extra.wearable.ble.connect.command.device.address"));
        assertEquals("MB7", connect.getStringExtra("extra.wearable.ble.connect.command.device.sn"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.wearable_camera).getVisibility());
        activity.findViewById(R.id.wearable_camera).performClick();
        assertEquals("com.oppo.action.CAMERA", shadowOf(activity).getNextStartedActivity().getAction());
        // The receiver is unregistered because LocalBroadcastManager is app-wide and it would
        // otherwise outlive this test.
        broadcasts.unregisterReceiver(bracelet);
    }

    /** The phone's Bluetooth goes to this state; returns the state line before and each one shown on the way. */
    private static List<String> switchBluetooth(TextView state, int adapterState) {
        // The shadow adapter answers state queries, and the system broadcast notifies the app's
        // receivers; both are needed for the change to reach the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(adapterState);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapterState));
        // The first entry is the text before any queued task runs.
        List<String> shown = new ArrayList<String>(Collections.singletonList(state.getText().toString()));
        // Runs one task at a time so the intermediate texts are captured. Only changes are added,
        // so the result lists each distinct text in order.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String text = state.getText().toString();
            if (!shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    @Test
    public void theRunningBraceletServiceBringsNewReadingsAndFollowsBluetoothOffAndOn() {
        String address = "C8:0F:10:4B:00:03";
        // The same address is configured for the simulated band and registered below, so the
        // service connects to it.
        BraceletDevice.getInstance().configure(address, "MB3", "Baidu", "M-Band", "1.1", "1.0.3");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        TrackerHelper.getInstance(RuntimeEnvironment.getApplication()).saveHandringRegisterInfo(address);
        // The service is created before the screen opens, so the screen starts in the connected
        // state.
        ServiceController<BraceletService> service = Robolectric.buildService(BraceletService.class).create();
        try {
            FlipActivity activity = start();
            TextView state = (TextView) activity.findViewById(R.id.text_connect_status);
            String connected = activity.getString(R.string.str_bluetooth_connected);
            assertEquals(connected, state.getText().toString());

            // Today's midnight in seconds, used both as the reading's time and as the query start.
            long todayS = TimeUtil.getTimestamp(TimeUtil.getDate(System.currentTimeMillis())) / 1000;
            // One sport reading of 2345 steps, with no sleep or heart-rate data. Once the looper
            // idles it is expected both in today's stored summary and on today's page.
            BraceletDevice.getInstance().addRecords(Collections.singletonList(new SportDetail(todayS, 2345, 80f, 1600f)),
                    Collections.<SleepDetail>emptyList(), Collections.<SleepDuration>emptyList(),
                    Collections.<SleepSettingDetail>emptyList(), Collections.<Heartrate>emptyList());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2345, SportDao.querySportSummary(Database.getDb(activity), todayS, todayS + 1).get(0).getSteps());
            ViewPager pager = (ViewPager) activity.findViewById(R.id.filp_activity_viewpager);
            assertEquals("2345", text((SportsSummaryPage) pager.findViewWithTag(6), R.id.text_steps));

            String off = activity.getString(R.string.str_bluetooth_turnoff);
            // Turning Bluetooth off goes straight from connected to off, and BluetoothState drops
            // to 0.
            assertEquals(Arrays.asList(connected, off), switchBluetooth(state, BluetoothAdapter.STATE_OFF));
            assertEquals(0, BluetoothState.getInstance().getBleState());
            // Linked again, the band's readings are synced at once.
            assertEquals(Arrays.asList(off, activity.getString(R.string.str_bluetooth_connecting), connected,
                    activity.getString(R.string.str_bluetooth_syncing), connected),
                    switchBluetooth(state, BluetoothAdapter.STATE_ON));
        } finally {
            // Destroyed in finally so the service does not outlive a failed assertion.
            service.destroy();
        }
    }
}
