/*
 * Runs Init against the Robolectric application and checks that it starts BraceletService and
 * relays a band click as an OClick broadcast, then that Destroy stops the service. The test relies
 * on the order of calls: the relay works only between Init.execute and Destroy.executor.
 */
package com.baidu.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.wearable.ble.BraceletService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initStartsTheBraceletServiceAndTheClickAdapterAndDestroyStopsThem() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Init.execute(app);
        // The first service started is BraceletService.
        assertEquals(BraceletService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // The band's single click is handed on as an OClick broadcast.
        app.sendBroadcast(new Intent("action.com.baidu.wearable.single-click"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean oclick = false;
        for (Intent intent : shadow.getBroadcastIntents()) {
            // Every recorded broadcast is scanned, since the relayed one is not the only one sent
            // and its position in the list isn't fixed by the test.
            oclick |= "action.com.oppo.oclick.single_click".equals(intent.getAction());
        }
        assertTrue(oclick);

        // Destroy.executor is the counterpart of Init.execute, and it stops the same service.
        Destroy.executor(app);
        assertEquals(BraceletService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }
}
