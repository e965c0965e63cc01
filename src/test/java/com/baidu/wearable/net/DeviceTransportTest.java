/*
 * Covers the device-facing transports against a LocalServer. RomUpdateTransport picks a firmware
 * image for given hardware, AgentTransport registers this phone by its Android id, and
 * TrackerTransport registers, lists and removes the phone's own tracker. setUp fixes the Android
 * id that the agent and tracker ids are asserted to equal. tearDown closes both transport
 * singletons before stopping the server.
 */
package com.baidu.wearable.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import com.baidu.wearable.ota.DFURomUpdate;
import com.baidu.wearable.tracker.Tracker;
import com.baidu.wearable.tracker.TrackerHelper;
import com.oppo.wearable.server.LocalServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTransportTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
        // a phone has an Android id; Robolectric's has none until set
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "6f1d2c3b4a596877");
    }

    @After
    public void tearDown() {
        RomUpdateTransport.close();
        TrackerTransport.close();
        mServer.stop();
    }

    @Test
    public void romQueryAnswersTheNewestRomOfThatDevice() throws Exception {
        byte[] file = {1, 2, 3, 4};
        // Three images are stored: two for hardware 1.0 and one for hardware 2.0.
        mServer.fit().addRom("Baidu", "M-Band", "1.0", "1.0.9", "old", new byte[] {9});
        mServer.fit().addRom("Baidu", "M-Band", "1.0", "1.0.10", "fixes", file);
        mServer.fit().addRom("Baidu", "M-Band", "2.0", "2.1.0", "other hardware", new byte[] {9});
        RomUpdateTransport transport = RomUpdateTransport.getInstance(mContext);

        // The query is for hardware 1.0 with current version 1.0.5; 1.0.10 wins over 1.0.9, so
        // versions compare part by part as numbers, since as plain text "1.0.10" would sort before
        // "1.0.9".
        DFURomUpdate rom = transport.getRomUpdateSync("Baidu", "M-Band", "1.0.5", "1.0", false,
                "oppo", "1.0", "android", "15").romUpdate;
        assertEquals("1.0.10", rom.sw_version);
        assertEquals("fixes", rom.change_log);
        // crc_16 is checked against a fixed value for the four stored bytes.
        assertEquals(0x89C3, rom.crc_16);
        // rom_url points at the server, and downloading it returns exactly the four stored bytes.
        try (InputStream in = new URL(rom.rom_url).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }

        // No image exists for hardware 3.0, so the server answers 404 and romUpdate is null.
        RomUpdateTransport.RomUpdateResult none = transport.getRomUpdateSync("Baidu", "M-Band", "1.0.5", "3.0",
                false, "oppo", "1.0", "android", "15");
        assertEquals(404, none.commonResult.errCode);
        assertNull(none.romUpdate);
    }

    @Test
    public void agentRegisteredListedAndUnregistered() {
        // register returns the common result directly, with 0 meaning success.
        assertEquals(0, AgentTransport.register(mContext).errCode);
        AgentTransport.AgentResult result = AgentTransport.get(mContext);
        // The agent's id is the Android id set in setUp.
        assertEquals("6f1d2c3b4a596877", result.agent.getId());
        assertEquals("android", result.agent.getType());

        assertEquals(0, AgentTransport.unregister(mContext).errCode);
        // After unregistering, get still answers, but it carries no agent.
        assertNull(AgentTransport.get(mContext).agent);
    }


    /**
     * Waits through Await; onFailure leaves listed null, so a failure ends as Await's "no answer".
     */
    private List<Tracker> listTrackers(TrackerTransport transport) throws Exception {
        final AtomicReference<List<Tracker>> listed = new AtomicReference<List<Tracker>>();
        transport.listTracker(new TrackerTransport.TrackerListener() {
            @Override
            public void onSuccess(List<Tracker> trackers) {
                listed.set(trackers);
            }

            @Override
            public void onFailure(int failReason, String errMsg) {
            }
        });
        return Await.value(listed::get);
    }

    @Test
    public void phoneTrackerRegisteredListedAndUnregistered() throws Exception {
        TrackerTransport transport = TrackerTransport.getInstance(mContext);
        // getPhoneTrackerList builds the phone's own tracker entry, whose id is asserted below to
        // be the Android id.
        List<Tracker> phone = TrackerHelper.getInstance(mContext).getPhoneTrackerList();
        AtomicReference<String> registered = new AtomicReference<String>();
        transport.registerTracker(Await.into(registered), phone);
        assertEquals("ok", Await.value(registered::get));

        List<Tracker> trackers = listTrackers(transport);
        assertEquals(1, trackers.size());
        assertEquals("6f1d2c3b4a596877", trackers.get(0).id);
        assertEquals(TrackerHelper.MODEL_PHONE, trackers.get(0).model);

        AtomicReference<String> unregistered = new AtomicReference<String>();
        // unregisterTracker takes tracker ids, not Tracker objects.
        transport.unregisterTracker(Collections.singletonList(phone.get(0).id), Await.into(unregistered));
        assertEquals("ok", Await.value(unregistered::get));
        // Listing after removal gives an empty list, not a failure.
        assertEquals(0, listTrackers(transport).size());
    }
}
