/*
 * Checks that the setting switches write through SettingManager and that the settings screen
 * redraws from it. Each switch is changed by clicking its parent row. The results are read back
 * from the manager, and the background drawable is inspected after a pause and resume. The second
 * test opens the device and alarm screens, then logs out. Logout must clear the stored token and
 * name, finish both the settings screen and an earlier activity, and open the login screen.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.ui.activities.MyClockSettingActivity;
import com.baidu.wearable.ui.activities.BaseActivity;
import com.baidu.wearable.ui.activities.MyDeviceSettingActivity;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.wearable.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ACT_SettingTest {

    /** The screen the settings are opened from (the dashboard in the app): the top visible activity. */
    public static class Top extends BaseActivity {
    }

    @Before
    public void forgetTheEarlierApplication() throws Exception {
        // SettingManager keeps the first context it got; each test has a new application.
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The switch view itself has no click handler here; the click is sent to the row that contains
     * it.
     */
    private static void toggle(ACT_Setting activity, int switchId) {
        ((View) activity.findViewById(switchId).getParent()).performClick();
    }

    @Test
    public void switchesStoreAndRedrawThroughSettingManager() {
        ActivityController<ACT_Setting> controller = Robolectric.buildActivity(ACT_Setting.class).setup();
        ACT_Setting activity = controller.get();
        SettingManager settings = SettingManager.getInstance(activity);
        // Calling notification starts switched on for a new application.
        assertTrue(settings.isOpenCallingNotify());
        LinearLayout nfc = (LinearLayout) activity.findViewById(R.id.item_6_switch);
        // The starting NFC charging state is read instead of assumed, and the test only expects
        // the toggle to flip it.
        boolean wasOn = settings.isOpenNFCCharging();
        toggle(activity, R.id.item_6_switch);
        assertEquals(!wasOn, settings.isOpenNFCCharging());
        toggle(activity, R.id.item_1_switch);
        assertFalse(settings.isOpenCallingNotify());
        toggle(activity, R.id.item_7_switch);
        // Toggling twice should leave this setting as it was, so nothing is asserted for it.
        toggle(activity, R.id.item_7_switch);
        toggle(activity, R.id.item_3_switch);
        assertFalse(settings.isOpenAutoUpdateData());
        toggle(activity, R.id.item_5_switch);
        assertFalse(settings.isOpenPhoneCamera());

        // The NFC state is restored through the manager, not through the screen, so the screen has
        // not seen the change yet.
        if (wasOn) {
            settings.openNFCCharging();
        } else {
            settings.closeNFCCharging();
        }
        // Pause and resume must reread the manager: the background must match the restored state,
        // not the state drawn by the last click.
        controller.pause().resume();
        assertEquals(wasOn ? R.drawable.setting_item_on : R.drawable.setting_item_off,
                shadowOf(nfc.getBackground()).getCreatedFromResId());
    }

    @Test
    public void deviceAndAlarmRowsOpenTheirScreensAndLogoutClearsTheProfile() {
        Top top = Robolectric.buildActivity(Top.class).setup().get();
        ProfilePreference profile = ProfilePreference.getInstance(top);
        // The profile is filled first so that logout has something to clear.
        profile.saveToken("token");
        profile.saveName("Ann");
        ACT_Setting activity = Robolectric.buildActivity(ACT_Setting.class).setup().get();
        activity.onClick_MyDevice(null);
        assertEquals(MyDeviceSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onClick_Alarm(null);
        assertEquals(MyClockSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.setting_logout).performClick();
        assertNull(profile.getToken());
        assertNull(profile.getName());
        assertTrue(activity.isFinishing());
        // Logout must also finish the earlier activity, not only the settings screen.
        assertTrue(top.isFinishing());
        // After logout, the next screen started must be login.
        assertEquals(ACT_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
