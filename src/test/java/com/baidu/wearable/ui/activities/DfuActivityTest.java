/*
 * Exercises the firmware update screen, DfuActivity, against a local server that offers a newer
 * ROM than the simulated band runs. setUp sets the band at firmware 1.0.0, publishes a 1.0.7 image
 * on the server, and polls DFUVersionManager until it reports that an update is needed. Each test
 * then launches the activity with a device address, answers the Bluetooth-enable request, and
 * drives either the back-key confirm dialog or the retry and completed button. Every test must
 * assign mController, because tearDown destroys it before it clears the version manager and stops
 * the server.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.ota.DFUVersionManager;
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
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {

    /**
     * Address the simulated band is configured with. The success test connects to it, while the
     * out-of-reach test deliberately uses a different one.
     */
    private static final String ADDRESS = "C8:0F:10:4B:00:03";

    private LocalServer mServer;
    /**
     * Shared version manager. tearDown clears it so the ROM information fetched here does not
     * carry into later tests.
     */
    private DFUVersionManager mVersions;
    /**
     * Set by each test when it builds the activity, and destroyed in tearDown.
     */
    private ActivityController<DfuActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Vendor, model and hardware "1.1" match the ROM entry added below, and firmware 1.0.0 is
        // older than 1.0.7, so checkNeedUpdateRom can become true.
        BraceletDevice.getInstance().configure(ADDRESS, "MB3", "Baidu", "M-Band", "1.1", "1.0.0");
        // Builds a 300-byte image with a text header at the start and zero bytes after it.
        // ISO_8859_1 writes one byte per character, so the header takes exactly header.length
        // bytes.
        byte[] image = new byte[300];
        byte[] header = "Baidu-OPPO-1.0.7\n".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(header, 0, image, 0, header.length);
        mServer = LocalServer.startForApp();
        mServer.fit().addRom("Baidu", "M-Band", "1.1", "1.0.7", "faster sync", image);
        mVersions = DFUVersionManager.getInstance(RuntimeEnvironment.getApplication());
        mVersions.loadVersionLocal();
        // These values must match the ROM entry's vendor, model and hardware for the downloaded
        // list to apply to this band.
        mVersions.setDeviceInfo("Baidu", "M-Band", "1.1", "1.0.0");
        // The network load is asynchronous, so the loop polls every 20 ms up to 1000 times, about
        // 20 s, and stops as soon as an update is flagged. The assertion after it fails setUp if
        // the list never arrived.
        mVersions.loadVersionNetAsync();
        for (int i = 0; i < 1000 && !mVersions.checkNeedUpdateRom(); i++) {
            Thread.sleep(20);
        }
        assertTrue(mVersions.checkNeedUpdateRom());
    }

    @After
    public void tearDown() {
        // The activity is destroyed first, while the version data and server it may still use are
        // intact.
        mController.destroy();
        mVersions.clearAll();
        mServer.stop();
    }

    /** Opens the update for the address and lets it scan once Bluetooth is on. */
    private DfuActivity startAndScan(String address) {
        mController = Robolectric.buildActivity(DfuActivity.class,
                new Intent().putExtra(DfuActivity.DEVICE_ADDRESS_EXTRA, address)).setup();
        DfuActivity activity = mController.get();
        // If Bluetooth is off, the activity starts an enable request, and answering RESULT_OK lets
        // the scan go ahead. If it is already on, nothing is started and the null result is
        // skipped.
        activity.scanOrRequestBluetooth();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        if (enable != null) {
            shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        }
        return activity;
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(DfuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRomIsSentValidatedAndTheUpdateMarkedDone() {
        DfuActivity activity = startAndScan(ADDRESS);
        // Back during an update does not leave directly; it adds a confirm dialog fragment tagged
        // "DfuActivity". Idling the main looper commits that fragment so it can be found.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DfuActivity");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // By now the transfer has run to the end: the success notice, a full progress bar of 100,
        // the completed label, and the manager no longer needing an update.
        assertEquals(activity.getString(R.string.dfu_activity_update_success), text(activity, R.id.dfu_notice_textview));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.dfu_progressbar)).getProgress());
        Button done = (Button) activity.findViewById(R.id.btn_dfu_retry_or_complete);
        assertEquals(activity.getString(R.string.dfu_completed), done.getText().toString());
        assertFalse(mVersions.checkNeedUpdateRom());
        // Only after success does the button finish the screen instead of retrying.
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingToTurnBluetoothOnEndsTheUpdate() {
        // With the adapter disabled, scanOrRequestBluetooth has to start ACTION_REQUEST_ENABLE
        // rather than scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mController = Robolectric.buildActivity(DfuActivity.class,
                new Intent().putExtra(DfuActivity.DEVICE_ADDRESS_EXTRA, ADDRESS)).setup();
        DfuActivity activity = mController.get();
        activity.scanOrRequestBluetooth();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Cancelling the enable request ends the update at once.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBandOutOfReachShowsRetryAndBackAsksBeforeLeaving() {
        // No simulated band answers this address, so after the looper idles the scan has given up
        // and shows the error notice and the retry label.
        DfuActivity activity = startAndScan("C8:0F:10:4B:00:99");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dfu_activity_update_error), text(activity, R.id.dfu_notice_textview));
        assertEquals(activity.getString(R.string.dfu_retry_again),
                ((Button) activity.findViewById(R.id.btn_dfu_retry_or_complete)).getText().toString());

        // After a failure, back still asks first. The positive button is the one that leaves.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DfuActivity");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
