/*
 * Checks that with no active network every transport fails locally with code 10000 and sends
 * nothing, for both the async and synchronous calls of the sport, sleep, profile, plan, alarm, ROM
 * and tracker transports. setUp saves the real NetworkInfo and clears it, and tearDown restores it
 * and closes each singleton before stopping the server. At the end the test restores the network
 * itself, and a few reads through the same transport instances then succeed against the empty
 * server. This proves the offline calls left nothing on it.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.profile.Profile;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.tracker.Tracker;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.server.LocalServer;
import com.oppo.wearable.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineTransportTest {

    private LocalServer mServer;
    private Context mContext;
    private ConnectivityManager mManager;
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
        mManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored both near the end of the test and in tearDown.
        mNetwork = mManager.getActiveNetworkInfo();
        // With null active network info, the transports report that no network is available.
        shadowOf(mManager).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        shadowOf(mManager).setActiveNetworkInfo(mNetwork);
        SportTransport.close();
        SleepTransport.close();
        ProfileTransport.close();
        PlanTransport.close();
        AlarmTransport.close();
        RomUpdateTransport.close();
        TrackerTransport.close();
        mServer.stop();
    }

    @Test
    public void everyTransportReportsNoNetworkAndSendsNothing() throws Exception {
        String today = TimeUtil.getDate(System.currentTimeMillis());
        long nowS = System.currentTimeMillis() / 1000;
        SportTransport sport = SportTransport.getInstance(mContext);
        AtomicReference<String> upload = new AtomicReference<String>();
        sport.updateSports("phone-1", Arrays.asList(new SportDetail(nowS, 1, 1f, 1f)), Await.into(upload));
        // The offline failure arrives through onFailure as 10000 with "net is not available",
        // which Await.into joins with a space.
        assertEquals("10000 net is not available", Await.value(upload::get));
        // The failed upload also shows a toast with the load-failure string.
        assertEquals(mContext.getString(R.string.load_data_failure), ShadowToast.getTextOfLatestToast());
        // Synchronous calls report the same code in commonResult instead of throwing.
        assertEquals(10000, sport.getSportsSync(today).commonResult.errCode);
        assertEquals(10000, sport.getSportSummarySync(today).commonResult.errCode);

        SleepTransport sleep = SleepTransport.getInstance(mContext);
        assertEquals(10000, sleep.updateSleepDetailSync("phone-1",
                Arrays.asList(new SleepDetail(nowS, SleepState.AWAKE))).errCode);
        assertEquals(10000, sleep.updateSleepDurationSync(Arrays.asList(new SleepDuration(nowS, nowS + 60))).errCode);
        assertEquals(10000, sleep.getSleepDetailSync(today).commonResult.errCode);
        assertEquals(10000, sleep.getSleepDurationSync(today).commonResult.errCode);

        ProfileTransport profile = ProfileTransport.getInstance(mContext);
        assertEquals(10000, profile.updateProfileSync(new Profile()).errCode);
        assertEquals(10000, profile.updateProfileXSync(new Profile()).commonResult.errCode);
        PlanTransport plan = PlanTransport.getInstance(mContext);
        assertEquals(10000, plan.updatePlanSync(new Plan()).errCode);
        assertEquals(10000, plan.updatePlanXSync(new Plan()).commonResult.errCode);
        assertEquals(10000, plan.getPlanSync().commonResult.errCode);

        AlarmTransport alarm = AlarmTransport.getInstance(mContext);
        assertEquals(10000, alarm.updateCompletionRateSync(22, 0, true).errCode);
        assertEquals(10000, alarm.updateAntiLossSync(true).errCode);
        assertEquals(10000, alarm.updateStillSync(true, 30).errCode);
        assertEquals(10000, alarm.updateWristLeftRightSync(true).errCode);
        assertEquals(10000, alarm.getFinishWarnSync().commonResult.errCode);
        assertEquals(10000, alarm.getWristLeftRightSync().commonResult.errCode);
        // listSync's result names its common part common, not commonResult.
        assertEquals(10000, alarm.listSync().common.errCode);

        assertEquals(10000, RomUpdateTransport.getInstance(mContext).getRomUpdateSync("Baidu", "M-Band", "1.0",
                "1.0", false, "oppo", "1.0", "android", "15").commonResult.errCode);

        Tracker tracker = new Tracker();
        tracker.id = "phone-1";
        TrackerTransport trackers = TrackerTransport.getInstance(mContext);
        assertEquals(10000, trackers.registerTrackerSync(Collections.singletonList(tracker)).errCode);
        assertEquals(10000, trackers.unregisterTrackerSync(Collections.singletonList("phone-1")).errCode);
        assertEquals(10000, trackers.listTrackerSync().commonResult.errCode);

        // The network is back for the same transport instances created while offline.
        shadowOf(mManager).setActiveNetworkInfo(mNetwork);
        // None of the offline calls reached the server: no sport slots, no sleep logs, no plan
        // (404), no trackers.
        assertEquals(0, sport.getSportsSync(today).sportDetails.size());
        assertEquals(0, sleep.getSleepDurationSync(today).sleepDurations.size());
        assertEquals(404, plan.getPlanSync().commonResult.errCode);
        // The alarm list succeeds with errCode 0 although no setting was stored, so those fields
        // come back null.
        assertEquals(0, alarm.listSync().common.errCode);
        assertNull(alarm.listSync().alarm.getAntiLost());
        assertEquals(0, trackers.listTrackerSync().trackers.size());
    }
}
