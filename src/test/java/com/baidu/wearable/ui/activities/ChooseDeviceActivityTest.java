/*
 * Checks the two choices offered by ChooseDeviceActivity. The phone choice sets the tracker type
 * to Phone and opens FlipActivity. The bracelet choice opens both FlipActivity and the connect
 * guide, and the test does not depend on the order of those two starts.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.device.AddDeviceGuidActivity_connect;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChooseDeviceActivityTest {

    @Test
    public void thePhoneBecomesTheTrackerOrTheBraceletGuideOpensOverTheMainScreen() {
        ChooseDeviceActivity phone = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
        phone.findViewById(R.id.phone_layout).performClick();
        assertEquals(TrackerHelper.TrackerType.Phone, TrackerHelper.getInstance(phone).getTrackerType());
        // Choosing the phone opens the main screen directly.
        assertEquals(FlipActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        ChooseDeviceActivity bracelet = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
        bracelet.findViewById(R.id.bluetooth_device_layout).performClick();
        Set<String> opened = new HashSet<String>();
        // Two starts are read, and they are collected in a set so their order does not matter.
        opened.add(shadowOf(bracelet).getNextStartedActivity().getComponent().getClassName());
        opened.add(shadowOf(bracelet).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new HashSet<String>(Arrays.asList(FlipActivity.class.getName(),
                AddDeviceGuidActivity_connect.class.getName())), opened);
    }
}
