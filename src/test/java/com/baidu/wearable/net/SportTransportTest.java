/*
 * Uploads a full day of fifteen-minute sport slots through SportTransport to a LocalServer, then
 * reads them back both as slots and as one daily summary. A second test alters the signing key
 * property so that the server refuses the upload. upload wraps the async call with Await, so tests
 * get "ok" or "errCode errMsg" back as a string.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.wearable.jni.JniKey;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.server.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportTransportTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SportTransport.close();
        mServer.stop();
    }

    /**
     * Blocks until the listener answers, and fails through Await if it never does.
     */
    private static String upload(SportTransport transport, List<SportDetail> slots) throws Exception {
        AtomicReference<String> answer = new AtomicReference<String>();
        transport.updateSports("phone-1", slots, Await.into(answer));
        return Await.value(answer::get);
    }

    @Test
    public void dayOfSlotsUploadedAndReadBackAsSlotsAndSummary() throws Exception {
        // Yesterday's date; midnightS is its start in seconds.
        String date = TimeUtil.getDate(System.currentTimeMillis() - 86400000L);
        long midnightS = TimeUtil.getTimestamp(date) / 1000;
        List<SportDetail> slots = new ArrayList<SportDetail>();
        // 96 slots of 900 s cover exactly 24 hours; slot i has i steps, i * 0.5 calories and i *
        // 0.75 distance.
        for (int i = 0; i < 96; i++) {
            slots.add(new SportDetail(midnightS + i * 900L, i, i * 0.5f, i * 0.75f));
        }
        SportTransport transport = SportTransport.getInstance(mContext);
        assertEquals("ok", upload(transport, slots));

        final AtomicReference<List<SportDetail>> details = new AtomicReference<List<SportDetail>>();
        transport.getSports(date, new SportTransport.SportDetailListener() {
            @Override
            public void onSuccess(List<SportDetail> sportDetails) {
                details.set(sportDetails);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        List<SportDetail> read = Await.value(details::get);
        assertEquals(96, read.size());
        // The last slot is 95 * 900 s after midnight, with 95 steps and 95 * 0.5 = 47.5 calories.
        assertEquals(midnightS + 95 * 900L, read.get(95).getTimestampS());
        assertEquals(95, read.get(95).getSteps());
        assertEquals(47.5f, read.get(95).getCalories(), 0.001f);

        final AtomicReference<List<SportSummary>> summaries = new AtomicReference<List<SportSummary>>();
        transport.getSportSummary(date, new SportTransport.SportSummaryListener() {
            @Override
            public void onSuccess(List<SportSummary> summary) {
                summaries.set(summary);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        List<SportSummary> days = Await.value(summaries::get);
        assertEquals(1, days.size());
        assertEquals(date, days.get(0).getDate());
        // Steps sum over 0..95 to 95 * 96 / 2 = 4560, and distance to 4560 * 0.75 = 3420.
        assertEquals(95 * 96 / 2, days.get(0).getSteps());
        assertEquals(95 * 96 / 2 * 0.75f, days.get(0).getDistance(), 0.01f);
    }

    @Test
    public void uploadWithWrongSignIsRefused() throws Exception {
        // The app signs requests with the key held in this property, so the appended text makes
        // its signature differ from the one the server expects.
        String key = System.getProperty(JniKey.KEY_PROPERTY);
        System.setProperty(JniKey.KEY_PROPERTY, key + "-not-the-servers");
        try {
            List<SportDetail> slots = new ArrayList<SportDetail>();
            // A single slot, stamped at the start of the current duration in seconds.
            slots.add(new SportDetail(TimeUtil.getDurationStart(System.currentTimeMillis()) / 1000, 10, 1f, 7f));
            assertEquals("403 sign is wrong", upload(SportTransport.getInstance(mContext), slots));
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests signing with the
            // altered key.
            System.setProperty(JniKey.KEY_PROPERTY, key);
        }
    }
}
