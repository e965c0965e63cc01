/*
 * Walks the firmware update path end to end. DFUVersionManager compares the band's version with
 * the shipped ROM and then the server's, and picks up the newer server image. DFUManager sends
 * that file to the band through the Bluetooth stack and reports each stage to a Recorder. After
 * the transfer, the band reports the new version and updateRomSuccess clears the pending update.
 * Version state and the server are torn down in finally, so a failed step leaves nothing behind
 * for other tests.
 */
package com.baidu.wearable.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.ble.stack.BraceletDevice;
import com.oppo.wearable.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private static final String ADDRESS = "C8:0F:10:4B:00:03";

    /** Writes down what DFUManager reports, the way DfuActivity gets it. */
    static class Recorder implements DFUManagerCallbacks {
        /**
         * Stage names, kept in the order the callbacks arrive; progress keeps every size passed to
         * onFileTranfering.
         */
        final List<String> events = new ArrayList<String>();
        final List<Long> progress = new ArrayList<Long>();

        public void onDeviceFound() { events.add("found"); }
        public void onDeviceConnected() { events.add("connected"); }
        public void onDFUServiceFound() { events.add("service"); }
        public void onDeviceDisconnected() { events.add("disconnected"); }
        public void onFileTransferStarted() { events.add("started"); }
        public void onFileTranfering(long size) { progress.add(size); }
        public void onFileTransferCompleted() { events.add("completed"); }
        public void onFileTransferValidation() { events.add("validated"); }
        /**
         * The error code is recorded so that any error shows up in the events assertion.
         */
        public void onError(String message, int code) { events.add("error " + code); }
    }

    @Test
    public void aNewerRomOnTheServerIsOfferedDownloadedAndSentToTheBand() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The band is configured as reporting version 1.0.0 on hardware 1.1.
        BraceletDevice.getInstance().configure(ADDRESS, "MB3", "Baidu", "M-Band", "1.1", "1.0.0");
        byte[] image = new byte[300];
        // The 300-byte image starts with a header line carrying 1.0.7, the version the band
        // reports after the transfer; the rest is zeros.
        byte[] header = "Baidu-OPPO-1.0.7\n".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(header, 0, image, 0, header.length);
        LocalServer server = LocalServer.startForApp();
        try {
            server.fit().addRom("Baidu", "M-Band", "1.1", "1.0.7", "faster sync", image);
            DFUVersionManager versions = DFUVersionManager.getInstance(context);
            // The shipped ROM is loaded first, before the device info is set and compared.
            versions.loadVersionLocal();
            versions.setDeviceInfo("Baidu", "M-Band", "1.1", "1.0.0");
            // The shipped ROM is the band's own version.
            assertFalse(versions.checkNeedUpdateRom());

            // The server's version is fetched in the background, and the loop polls up to 1000 ×
            // 20 ms, about 20 s, for it to arrive.
            versions.loadVersionNetAsync();
            for (int i = 0; i < 1000 && !versions.checkNeedUpdateRom(); i++) {
                Thread.sleep(20);
            }
            assertTrue(versions.checkNeedUpdateRom());
            assertEquals("faster sync", versions.getServerChangeLog());

            Recorder recorder = new Recorder();
            DFUManager dfu = DFUManager.getDFUManager(context, null);
            dfu.setDeviceAddress(ADDRESS);
            dfu.setGattCallbacks(recorder);
            dfu.setFile(versions.getRomFilePath());
            // Scanning starts the whole chain; idling the main looper runs the posted steps
            // through to the disconnect.
            dfu.startScan();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("[found, connected, service, started, completed, validated, disconnected]",
                    recorder.events.toString());
            assertEquals(300, dfu.getFileSize());
            // The 300 bytes are reported in 15 progress calls, each strictly larger than the last,
            // ending at 300.
            assertEquals(15, recorder.progress.size());
            for (int i = 1; i < recorder.progress.size(); i++) {
                assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
            }
            assertEquals(300L, (long) recorder.progress.get(14));
            // Index 3 of the device information holds the software version.
            assertEquals("1.0.7", BlueTooth.getInstance().readDeviceInformation()[3]);
            // Once success is recorded, the installed version counts as current, so no update is
            // pending any more.
            versions.updateRomSuccess();
            assertFalse(versions.checkNeedUpdateRom());
        } finally {
            // clearAll wipes the stored versions, so later tests do not start with a pending
            // server ROM.
            DFUVersionManager.getInstance(context).clearAll();
            server.stop();
        }
    }
}
