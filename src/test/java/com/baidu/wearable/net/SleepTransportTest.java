/*
 * Uploads sleep-state events and sleep duration logs through SleepTransport to a LocalServer, then
 * reads both back for one date. Data from three days earlier is uploaded as well and must not
 * appear in that date's answers. The events are sent out of time order and must come back sorted.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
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
public class SleepTransportTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SleepTransport.close();
        mServer.stop();
    }

    @Test
    public void sleepEventsAndLogsUploadedAndReadBackFromTheirDate() throws Exception {
        // Yesterday's date, as text.
        String date = TimeUtil.getDate(System.currentTimeMillis() - 86400000L);
        // One hour after that date's midnight, in seconds.
        long bedS = TimeUtil.getTimestamp(date) / 1000 + 3600;
        // Three days earlier, well outside the date being read.
        long olderS = bedS - 3 * 86400;
        SleepTransport transport = SleepTransport.getInstance(mContext);
        // Sent out of time order: bedS + 1800 comes before bedS.
        assertEquals(0, transport.updateSleepDetailSync("phone-1", Arrays.asList(
                new SleepDetail(olderS, SleepState.LIGHT_SLEEP),
                new SleepDetail(bedS + 1800, SleepState.DEEP_SLEEP),
                new SleepDetail(bedS, SleepState.LIGHT_SLEEP),
                new SleepDetail(bedS + 7200, SleepState.AWAKE))).errCode);
        // Synchronous uploads return the common result directly, with 0 meaning success.
        assertEquals(0, transport.updateSleepDurationSync(Arrays.asList(
                new SleepDuration(olderS, olderS + 3600), new SleepDuration(bedS, bedS + 7200))).errCode);

        final AtomicReference<List<SleepDetail>> events = new AtomicReference<List<SleepDetail>>();
        transport.getSleepDetail(date, new SleepTransport.SleepDetailListener() {
            @Override
            public void onSuccess(List<SleepDetail> sleepDetails) {
                events.set(sleepDetails);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        List<SleepDetail> read = Await.value(events::get);
        // The olderS event belongs to another date, which leaves three events, ordered bedS, bedS
        // + 1800, bedS + 7200.
        assertEquals(3, read.size());
        assertEquals(bedS, read.get(0).getTimestampS());
        assertEquals(SleepState.DEEP_SLEEP, read.get(1).getState());
        assertEquals(SleepState.AWAKE, read.get(2).getState());

        final AtomicReference<List<SleepDuration>> logs = new AtomicReference<List<SleepDuration>>();
        transport.getSleepDuration(date, new SleepTransport.SleepDurationListener() {
            @Override
            public void onSuccess(List<SleepDuration> sleepDurations) {
                logs.set(sleepDurations);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        List<SleepDuration> nights = Await.value(logs::get);
        // Only the log starting at bedS belongs to the date; its total time is end minus start,
        // 7200 seconds.
        assertEquals(1, nights.size());
        assertEquals(bedS, nights.get(0).getStartTime());
        assertEquals(7200, nights.get(0).getTotalTime());
    }
}
