/*
 * Tests the device settings screen against the app-wide bluetooth state singleton. A connected
 * state is set before the screen starts, so the state label can be checked. The information dialog
 * is then opened twice: once before any device information exists, showing the waiting text, and
 * once after information is set, showing those values. The alarm row's navigation is also checked.
 * Because the singleton outlives each test, tearDown resets it.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ota.DFUVersionManager;
import com.oppo.wearable.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceSettingActivityTest {

    /** The bracelet's state is app-wide: a failed test must not leave it connected for the next. */
    @After
    public void tearDown() {
        BluetoothState.getInstance().setBleState(BluetoothState.STATE_DISCONNECTED, null);
        BluetoothState.getInstance().clearAllDeviceInfo();
    }

    /**
     * Opens the information dialog through the key row, finds its fragment by tag, and reads one
     * field. It then dismisses the fragment and idles, so the next call opens a new dialog that
     * reads the current state.
     */
    private static String shownInfo(MyDeviceSettingActivity activity, int id) {
        activity.findViewById(R.id.my_device_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MyDeviceSettingActivity");
        String text = ((TextView) ((AlertDialog) info.getDialog()).findViewById(id)).getText().toString();
        info.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void showsTheBraceletsStateAndInformationOrTheWaitingText() {
        // Starts with no device information and no stored firmware versions, so the first dialog
        // can only show the waiting text. The version manager instance may be null, hence the
        // guard.
        BluetoothState.getInstance().clearAllDeviceInfo();
        DFUVersionManager versions = DFUVersionManager.getInstance();
        if (versions != null) {
            versions.clearAll();
        }
        // Set before the activity is built, so the state label is filled as connected when the
        // screen is created.
        BluetoothState.getInstance().setBleState(BluetoothState.STATE_CONNECTED, "C8:0F:10:4B:00:05");
        MyDeviceSettingActivity activity = Robolectric.buildActivity(MyDeviceSettingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.str_bluetooth_connected),
                ((TextView) activity.findViewById(R.id.state_device)).getText().toString());
        assertEquals(activity.getString(R.string.device_informtion_wait_read),
                shownInfo(activity, R.id.device_info_manufacture));

        // Set while the screen is already running; the next dialog shows the new values without a
        // restart. The assertions tie the first argument to the manufacturer field and the fourth
        // to the software revision.
        BluetoothState.getInstance().setDeviceInformation("Baidu", "M-Band", "1.1", "1.0.3");
        assertEquals("Baidu", shownInfo(activity, R.id.device_info_manufacture));
        assertEquals("1.0.3", shownInfo(activity, R.id.device_info_sw_revision));

        activity.findViewById(R.id.setting_warn_layout).performClick();
        assertEquals(MyAlarmSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
