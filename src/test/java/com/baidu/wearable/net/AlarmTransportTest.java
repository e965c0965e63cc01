/*
 * Runs AlarmTransport against a LocalServer started for the app. Four settings are written with
 * asynchronous calls, then list reads them all back as one Alarm, and a synchronous getter is
 * checked against the same stored value. A second test reads a setting that was never written and
 * expects the server's error to come through. Each test starts its own server and takes the
 * transport singleton, and tearDown closes the singleton before stopping the server.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.wearable.alarm.Alarm;
import com.oppo.wearable.server.LocalServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTransportTest {

    private LocalServer mServer;
    private AlarmTransport mTransport;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        // The transport is taken only after the server has started.
        mTransport = AlarmTransport.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AlarmTransport.close();
        mServer.stop();
    }


    @Test
    public void settingsSetThenListed() throws Exception {
        Alarm.FinishTime time = new Alarm.FinishTime();
        time.hour = 21;
        time.minute = 5;
        AtomicReference<String> rate = new AtomicReference<String>();
        AtomicReference<String> antiLoss = new AtomicReference<String>();
        AtomicReference<String> still = new AtomicReference<String>();
        AtomicReference<String> wrist = new AtomicReference<String>();
        // All four updates are sent before any answer is awaited, so they may be in flight
        // together; each writes to its own reference, so the answers cannot be mixed up.
        mTransport.updateCompletionRate(time, false, Await.into(rate));
        mTransport.updateAntiLoss(true, Await.into(antiLoss));
        mTransport.updateStill(true, 60, Await.into(still));
        mTransport.updateWristLeftRight(true, Await.into(wrist));
        // Await.value idles the main looper until the listener fills the reference, and fails the
        // test if no answer comes in time.
        assertEquals("ok", Await.value(rate::get));
        assertEquals("ok", Await.value(antiLoss::get));
        assertEquals("ok", Await.value(still::get));
        assertEquals("ok", Await.value(wrist::get));

        final AtomicReference<AlarmTransport.AlarmResult> listed = new AtomicReference<AlarmTransport.AlarmResult>();
        // onFailure leaves listed null, so a failed list shows up as Await's "no answer" failure
        // rather than an exception here.
        mTransport.list(new AlarmTransport.AlarmListener() {
            @Override
            public void onSuccess(AlarmTransport.AlarmResult result) {
                listed.set(result);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        // Each field matches what was sent: finish time 21:05 with the switch off, anti-loss on,
        // still value 60, wrist set to right.
        Alarm alarm = Await.value(listed::get).alarm;
        assertEquals(21, alarm.getFinish().time.hour);
        assertEquals(5, alarm.getFinish().time.minute);
        assertFalse(alarm.getFinish().onOrOff);
        assertTrue(alarm.getAntiLost().on);
        assertEquals(60, alarm.getStill().value);
        assertTrue(alarm.getWristLeftRight().right);

        // The synchronous getter returns the same stored value with no listener and no looper
        // idling.
        assertEquals(60, mTransport.getStillSync().value);
    }

    @Test
    public void getOfAnUnsetSettingReportsTheServersError() {
        // Nothing has set anti_loss on the fresh server, so it answers 404, and its message
        // reaches commonResult unchanged.
        AlarmTransport.AntiLostResult result = mTransport.getAntiLossSync();
        assertEquals(404, result.commonResult.errCode);
        assertEquals("no value for anti_loss", result.commonResult.errMsg);
    }
}
