/*
 * Exercises BraceletService against the simulated BraceletDevice by sending connect commands as
 * local broadcasts and recording the local broadcasts it answers with. Status values are checked
 * as the ordered list the service broadcast, and the tracker registration saved before each
 * connect decides whether the band is treated as bound or must be bound first. BraceletDevice,
 * BluetoothState, BlueTooth, TrackerHelper and SilentSleepManager are singletons shared across
 * tests, so setUp and tearDown reset what the tests change.
 */
package com.baidu.wearable.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sleep.SleepSettingState;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.SilentSleepManager;
import com.baidu.wearable.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BraceletServiceTest {

    /**
     * The simulated device answers only at the address configured for it, so this address connects
     * and any other does not.
     */
    static final String ADDRESS = "C8:0F:10:4B:00:02";

    private Context mContext;
    private ServiceController<BraceletService> mService;
    /**
     * Every captured broadcast is kept in arrival order; statuses() and sent() filter this list.
     */
    private final List<Intent> mSent = new ArrayList<Intent>();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The manufacturer, model and hardware and software revisions given here are what the
        // device information broadcast later reports.
        BraceletDevice.getInstance().configure(ADDRESS, "MB2", "Baidu", "M-Band", "1.1", "1.0.3");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"action.wearable.ble.connect.status",
                "action.wearable.ble.device.information", "action.wearable.ble.battery.level",
                "action.wearable.ble.battery.lowbattery", "com.baidu.wearable.BRACELET_DATA_COLLECT",
                "com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE",
                "com.baidu.wearable.ACTION_CHANGE_TO_BRACELET"}) {
            filter.addAction(action);
        }
        // The receiver is registered before the service is created so that none of the service's
        // broadcasts are missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSent.add(intent);
            }
        }, filter);
        // The service is only created, not started; it acts on the command broadcasts that
        // command() sends.
        mService = Robolectric.buildService(BraceletService.class).create();
    }

    @After
    public void tearDown() {
        // The singleton's battery level is reset so that a level set in one test doesn't carry
        // into the next.
        BraceletDevice.getInstance().setBatteryLevel(-1);
        mService.destroy();
    }

    /**
     * Idling right after sending lets the service handle the command and send its replies before
     * the caller asserts.
     */
    static void command(Context context, int command, String address) {
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", command);
        intent.putExtra("extra.wearable.ble.connect.command.device.address", address);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<Integer>();
        for (Intent intent : sent("action.wearable.ble.connect.status")) {
            // A status broadcast without the extra would show up as -1.
            statuses.add(intent.getIntExtra("extra.wearable.ble.connect.status", -1));
        }
        return statuses;
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : mSent) {
            if (intent.getAction().equals(action)) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void connectingTheBoundBraceletReportsConnectingThenConnectedAndItsInformation() {
        // Registering ADDRESS as the band makes this connect a connect to the bound band, which
        // goes straight from 3 to 5 with no bind step.
        TrackerHelper.getInstance(mContext).saveHandringRegisterInfo(ADDRESS);
        command(mContext, 2, ADDRESS);

        assertEquals(Arrays.asList(3, 5), statuses());
        assertEquals(ADDRESS, sent("action.wearable.ble.connect.status").get(1)
                .getStringExtra("extra.wearable.ble.connect.status.device.address"));
        Intent info = sent("action.wearable.ble.device.information").get(0);
        assertEquals("Baidu", info.getStringExtra("extra.wearable.ble.device.information.manufacture.name"));
        assertEquals("M-Band", info.getStringExtra("extra.wearable.ble.device.information.model.number"));
        assertEquals("1.1", info.getStringExtra("extra.wearable.ble.device.information.hardware.revision"));
        assertEquals("1.0.3", info.getStringExtra("extra.wearable.ble.device.information.software.revision"));
        // BluetoothState mirrors the last status and the software revision that was read.
        assertEquals(5, BluetoothState.getInstance().getBleState());
        assertEquals("1.0.3", BluetoothState.getInstance().getSoftwareRevision());

        // While linked the band takes the camera mode and its button presses reach find-phone.
        final List<Boolean> camera = new ArrayList<Boolean>();
        BlueTooth.BlueToothCommonListener cameraListener = new BlueTooth.BlueToothCommonListener() {
            @Override
            public void onSuccess() {
                camera.add(true);
            }

            @Override
            public void onFailure() {
                camera.add(false);
            }
        };
        // The camera request succeeds while the band is linked.
        BlueTooth.getInstance().remoteControlCameraState(cameraListener, 1);
        BraceletDevice.getInstance().pressButton(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The band's press reaches the application as a global broadcast, and it is the first
        // broadcast the application sends in this test.
        assertEquals("action.com.baidu.wearable.double-click",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        command(mContext, 1, null);
        // Command 1 needs no address, and it appends status 0.
        assertEquals(Arrays.asList(3, 5, 0), statuses());
        BlueTooth.getInstance().remoteControlCameraState(cameraListener, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The same camera request after status 0 reports failure, so the list reads true then
        // false.
        assertEquals(Arrays.asList(true, false), camera);
    }

    @Test
    public void aBraceletOutOfRangeIsTriedAgainLater() {
        String away = "C8:0F:10:4B:00:09";
        // This address has no simulated device behind it, so the attempt ends in status 1.
        TrackerHelper.getInstance(mContext).saveHandringRegisterInfo(away);
        command(mContext, 2, away);
        assertEquals(Arrays.asList(3, 1), statuses());

        BraceletDevice.getInstance().configure(away, "MB9", "Baidu", "M-Band", "1.1", "1.0.3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Once a device exists at that address, the service tries again by itself within 30
        // seconds of looper time, adding 3 then 5.
        assertEquals(Arrays.asList(3, 1, 3, 5), statuses());
    }

    @Test
    public void anUnboundBraceletAsksForTheBindAndBecomesTheTracker() {
        // With the phone registered as tracker, the band's address isn't bound, so the connect
        // stops at 4 and waits.
        TrackerHelper.getInstance(mContext).savePhoneRegisterInfo();
        command(mContext, 2, ADDRESS);
        assertEquals(Arrays.asList(3, 4), statuses());

        // Command 3 completes the bind: status 5, one change-to-bracelet broadcast, and the
        // tracker becomes the band at ADDRESS.
        command(mContext, 3, null);
        assertEquals(Arrays.asList(3, 4, 5), statuses());
        assertEquals(1, sent("com.baidu.wearable.ACTION_CHANGE_TO_BRACELET").size());
        assertTrue(TrackerHelper.getInstance(mContext).isHandringMode());
        assertEquals(ADDRESS, TrackerHelper.getInstance(mContext).getTrackerID());
    }

    @Test
    public void anNfcConnectWithAWrongSerialNumberIsRefused() {
        TrackerHelper.getInstance(mContext).savePhoneRegisterInfo();
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", 4);
        intent.putExtra("extra.wearable.ble.connect.command.device.address", ADDRESS);
        // A serial number that the configured device doesn't have makes the service refuse the
        // connect.
        intent.putExtra("extra.wearable.ble.connect.command.device.sn", "OTHER");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(3, 0), statuses());
        // The refusal leaves the tracker registration with the phone.
        assertFalse(TrackerHelper.getInstance(mContext).isHandringMode());
    }

    @Test
    public void readingsGivenToTheBraceletAreStoredAtTheSync() throws InterruptedException {
        TrackerHelper.getInstance(mContext).saveHandringRegisterInfo(ADDRESS);
        final List<String> progress = new ArrayList<String>();
        BlueTooth.getInstance().registerDataSyncProgressListener(new BlueTooth.BlueToothDataSyncProgressListener() {
            @Override
            public void onSyncStart() {
                progress.add("start");
            }

            @Override
            public void onSyncEnd() {
                progress.add("end");
            }
        });
        command(mContext, 2, ADDRESS);
        // The foreground data request and idle let the first sync run, and clearing the list
        // afterwards leaves only the sync started by the records below.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent("com.baidu.wearable.ACTION_GET_DATA_FOREGROUND"));
        shadowOf(Looper.getMainLooper()).idle();
        progress.clear();

        // Three days ago, from 22:00 to 06:00 the next morning.
        long dayS = TimeUtil.getTimestamp(TimeUtil.getDate(System.currentTimeMillis() - 3 * 86400000L)) / 1000;
        long nightS = dayS + 22 * 3600;
        // Two sport records (600 + 400 steps, 30 + 20 calories, 450 + 300 distance), two sleep
        // states, one 8-hour sleep span, a sleep-mode setting one minute old and two heart rates
        // at 10:00 and 11:00.
        BraceletDevice.getInstance().addRecords(
                Arrays.asList(new SportDetail(dayS + 9 * 3600, 600, 30f, 450f),
                        new SportDetail(dayS + 9 * 3600 + 900, 400, 20f, 300f)),
                Arrays.asList(new SleepDetail(nightS, SleepState.LIGHT_SLEEP),
                        new SleepDetail(nightS + 3600, SleepState.DEEP_SLEEP)),
                Collections.singletonList(new SleepDuration(nightS, nightS + 8 * 3600)),
                Collections.singletonList(new SleepSettingDetail(System.currentTimeMillis() / 1000 - 60,
                        SleepSettingState.SLEEP_MODE)),
                Arrays.asList(new Heartrate(TimeUtil.getDate(dayS * 1000), 72, dayS + 10 * 3600),
                        new Heartrate(TimeUtil.getDate(dayS * 1000), 80, dayS + 11 * 3600)));
        shadowOf(Looper.getMainLooper()).idle();

        // Giving the records to the device starts exactly one sync, seen as one start and one end.
        assertEquals(Arrays.asList("start", "end"), progress);
        SQLiteDatabase db = Database.getDb(mContext);
        assertEquals(2, SportDao.selectSportDetail(db, dayS, dayS + 86400).size());
        // A one-second window at dayS selects only the summary of that date, which totals the two
        // sport records.
        SportSummary summary = SportDao.querySportSummary(db, dayS, dayS + 1).get(0);
        assertEquals(1000, summary.getSteps());
        Intent collect = sent("com.baidu.wearable.BRACELET_DATA_COLLECT").get(0);
        assertEquals(TimeUtil.getDate(dayS * 1000), collect.getStringExtra("date"));
        assertEquals(1000, collect.getIntExtra("sum_steps", 0));
        // The collect broadcast carries the same day's totals: 1000 steps, 50 calories and 750
        // distance.
        assertEquals(50f, collect.getFloatExtra("sum_calories", 0), 0.01);
        assertEquals(750f, collect.getFloatExtra("sum_distance", 0), 0.01);
        assertEquals(2, SleepDao.selectSleepDetails(db, nightS, nightS + 8 * 3600).size());
        assertEquals(1, SleepDao.selectSleepDurations(db, nightS, nightS + 9 * 3600).size());
        assertEquals(1, sent("com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE").size());
        // The sleep-mode setting both sends the completion broadcast and puts SilentSleepManager
        // in its sleep state.
        assertTrue(SilentSleepManager.getInstance(mContext).isInSleepState());
        // A sports-mode setting at the current time is handed to the shared SilentSleepManager
        // after the check.
        SilentSleepManager.getInstance(mContext).onSleepSettingsComing(Collections.singletonList(
                new SleepSettingDetail(System.currentTimeMillis() / 1000, SleepSettingState.SPORTS_MODE)));
        // Heart rates are stored on a worker thread.
        List<Heartrate> heartrates = null;
        // The loop polls up to 1000 times, 20 ms apart, which is about 20 seconds, and idles the
        // main looper in between in case the worker posts follow-up work to it.
        for (int i = 0; i < 1000; i++) {
            heartrates = HeartrateDao.selectHeartrateDetail(db, dayS, dayS + 86400);
            if (heartrates.size() == 2) {
                break;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, heartrates.size());
        // The 11:00 reading comes back first.
        assertEquals(80, heartrates.get(0).getHeartrateNumber());
    }

    @Test
    public void aBatteryLevelUnderTheThresholdIsWarnedAboutOnce() {
        TrackerHelper.getInstance(mContext).saveHandringRegisterInfo(ADDRESS);
        command(mContext, 2, ADDRESS);

        BraceletDevice.getInstance().setBatteryLevel(50);
        shadowOf(Looper.getMainLooper()).idle();
        // A level of 50 sends no low-battery warning.
        assertEquals(0, sent("action.wearable.ble.battery.lowbattery").size());
        BraceletDevice.getInstance().setBatteryLevel(15);
        BraceletDevice.getInstance().setBatteryLevel(14);
        shadowOf(Looper.getMainLooper()).idle();

        // Each of the three levels is broadcast, and BluetoothState keeps the last one.
        assertEquals(3, sent("action.wearable.ble.battery.level").size());
        assertEquals(14, BluetoothState.getInstance().getBatteryLevel());
        List<Intent> low = sent("action.wearable.ble.battery.lowbattery");
        assertEquals(1, low.size());
        // 15 already counts as low and is warned about; the 14 that follows is not warned about
        // again.
        assertEquals(15, low.get(0).getIntExtra("extra.wearable.ble.battery.lowbattery_level", -1));
    }
}
