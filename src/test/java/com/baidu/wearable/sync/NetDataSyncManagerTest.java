/*
 * Runs NetDataSyncManager against a local server process. Unsent ("dirty") sport, sleep-detail and
 * sleep-duration rows must be pushed, and history held only on the server must be pulled back into
 * the database. setUp stores today's dirty rows. The first test seeds the server directly, syncs,
 * and then reads the server back to compare. The second test syncs with no network and checks that
 * the rows stay dirty. The sync runs off the test thread, so results are awaited by polling.
 */
package com.baidu.wearable.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.net.Await;
import com.baidu.wearable.net.SleepTransport;
import com.baidu.wearable.net.SportTransport;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.server.LocalServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetDataSyncManagerTest {

    private LocalServer mServer;
    private Context mContext;
    private SQLiteDatabase mDb;
    private long mTodayS;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown stops after the transports are closed.
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
        // A fixed device id keeps the device identity the same on every run.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "6f1d2c3b4a596877");
        TrackerHelper.getInstance(mContext).savePhoneRegisterInfo();
        mDb = Database.getDb(mContext);
        // Midnight of the current day in seconds, used as the base for every stored row.
        mTodayS = TimeUtil.getTimestamp(TimeUtil.getDate(System.currentTimeMillis())) / 1000;
        // Two dirty 15-minute sport slots for today, with 100 and 200 steps.
        SportDao.insertSportDetails(mDb, Arrays.asList(new SportDetail(mTodayS, 100, 4f, 70f),
                new SportDetail(mTodayS + 900, 200, 8f, 140f)), true);
        SleepDao.insertSleepDetails(mDb, Arrays.asList(new SleepDetail(mTodayS + 60, SleepState.LIGHT_SLEEP),
                new SleepDetail(mTodayS + 1800, SleepState.DEEP_SLEEP)), true);
        // A sleep duration from 00:01 to 01:00, which is 3540 seconds long.
        SleepDao.insertSleepDurations(mDb, Arrays.asList(new SleepDuration(mTodayS + 60, mTodayS + 3600)), true);
    }

    @After
    public void tearDown() {
        // The transports are closed before the server stops.
        SportTransport.close();
        SleepTransport.close();
        mServer.stop();
    }

    @Test
    public void unsentDataPushedAndServerHistoryPulled() throws Exception {
        // A day with data that exists only on the server, so it has to be pulled.
        long twoDaysAgoS = mTodayS - 2 * 86400;
        SportTransport sports = SportTransport.getInstance(mContext);
        // Written straight to the server. errCode 0 means the server accepted it.
        assertEquals(0, sports.updateSportsSync("bracelet-1",
                Arrays.asList(new SportDetail(twoDaysAgoS + 3600, 500, 20f, 350f))).errCode);

        // startDataSync returns before the work is finished. Await.value keeps polling until the
        // lambda returns something other than null.
        NetDataSyncManager.getInstance(mContext).startDataSync();
        // Waits until the server-only day has arrived in the local database.
        Await.value(() -> SportDao.selectSportDetail(mDb, twoDaysAgoS, mTodayS).isEmpty() ? null : true);
        // Once the push has finished, no row of any of the three kinds is still marked dirty.
        assertEquals(0, SportDao.selectDirtySportDetail(mDb).size());
        assertEquals(0, SleepDao.selectDirtySleepDetails(mDb).size());
        assertEquals(0, SleepDao.selectDirtySleepDurations(mDb).size());
        // The pulled 500-step slot is counted in that day's summary.
        assertEquals(500, SportDao.querySportSummary(mDb, twoDaysAgoS, twoDaysAgoS + 86400).get(0).getSteps());

        String today = TimeUtil.getDate(mTodayS * 1000);
        List<SportDetail> sent = sports.getSportsSync(today).sportDetails;
        // The server now holds both of today's slots, in time order.
        assertEquals(2, sent.size());
        assertEquals(200, sent.get(1).getSteps());
        SleepTransport sleep = SleepTransport.getInstance(mContext);
        assertEquals(SleepState.DEEP_SLEEP, sleep.getSleepDetailSync(today).sleepDetails.get(1).getState());
        // 3540 is the duration's 3600 − 60 seconds.
        assertEquals(3540, sleep.getSleepDurationSync(today).sleepDurations.get(0).getTotalTime());
    }

    @Test
    public void offlineSyncAndLogoutKeepDataUnsent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the sync must not send anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        NetDataSyncManager.getInstance(mContext).startDataSync();
        AtomicReference<String> loggedOut = new AtomicReference<String>();
        // Await.into stores the logout callback's message so that Await.value can wait for it.
        NetDataSyncManager.getInstance(mContext).logout(true, Await.into(loggedOut));
        // The message combines an error code and its text.
        assertEquals("10000 net is not available", Await.value(loggedOut::get));
        // Both sport slots and the sleep duration stay dirty, so a later sync can still send them.
        assertEquals(2, SportDao.selectDirtySportDetail(mDb).size());
        assertEquals(1, SleepDao.selectDirtySleepDurations(mDb).size());
    }
}
