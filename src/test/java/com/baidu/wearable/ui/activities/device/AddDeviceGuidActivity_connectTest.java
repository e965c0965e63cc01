/*
 * Tests the bracelet connect screen in both directions. In the success test a bracelet is
 * configured, the bracelet service is created, and the screen must finish having saved that
 * bracelet as the tracker in hand-ring mode. In the failure test a failed connect status is
 * broadcast; the screen must open the fail screen, whose retry button opens the connect screen
 * again.
 */
package com.baidu.wearable.ui.activities.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.ble.BraceletService;
import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.tracker.TrackerHelper;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;


/** The add-bracelet screen asks the bracelet service to bind the band in range and follows its answer. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceGuidActivity_connectTest {

    /**
     * The application context, used both for the preferences and for the local broadcast manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sends the connect-status broadcast the screen listens for, with the status and
     * device-address extras. It then idles the looper so the broadcast is delivered before the
     * next assertion.
     */
    private void status(int status, String address) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action.wearable.ble.connect.status")
                .putExtra("extra.wearable.ble.connect.status", status)
                .putExtra("extra.wearable.ble.connect.status.device.address", address));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBraceletInRangeIsBoundAndBecomesTheTracker() {
        BraceletDevice.getInstance().configure("C0:11:22:33:44:55", "MB7", "Baidu", "M-Band", "1.1", "1.0.3");
        TrackerHelper.getInstance(app).savePhoneRegisterInfo();
        // The service is only created, not started, and the finally block destroys it even when an
        // assertion fails.
        ServiceController<BraceletService> service = Robolectric.buildService(BraceletService.class).create();
        try {
            ActivityController<AddDeviceGuidActivity_connect> screen =
                    Robolectric.buildActivity(AddDeviceGuidActivity_connect.class).setup();
            // Lets the exchange between the screen and the service run on the main looper before
            // the outcome is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.get().isFinishing());
            assertTrue(TrackerHelper.getInstance(app).isHandringMode());
            // The tracker id saved is the address configured on the bracelet device.
            assertEquals("C0:11:22:33:44:55", TrackerHelper.getInstance(app).getTrackerID());
            screen.pause().stop().destroy();
        } finally {
            service.destroy();
        }
    }

    @Test
    public void failureOpensTheFailScreenWhoseRetryComesBack() {
        ActivityController<AddDeviceGuidActivity_connect> screen =
                Robolectric.buildActivity(AddDeviceGuidActivity_connect.class).setup();
        AddDeviceGuidActivity_connect activity = screen.get();
        // A status of 0 with no address is treated as failure: the screen finishes and opens the
        // fail screen.
        status(0, null);
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDeviceGuidActivity_connect_fail.class.getName(), fail.getComponent().getClassName());

        // The fail screen is built from the intent the connect screen sent, so it receives any
        // extras that intent carries.
        AddDeviceGuidActivity_connect_fail failScreen = Robolectric.buildActivity(AddDeviceGuidActivity_connect_fail.class, fail).setup().get();
        failScreen.findViewById(R.id.btn_add_device_connect_fail_retry).performClick();
        assertEquals(AddDeviceGuidActivity_connect.class.getName(),
                shadowOf(failScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(failScreen.isFinishing());
    }
}
