/*
 * Checks that SettingManager keeps its first-start tag, its calling-notify switch and its repulse
 * count, with each test starting from a fresh instance.
 */
package com.oppo.sportdetector.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheEarlierApplication() throws Exception {
        // SettingManager keeps the first context it got; each test has a new application.
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void switchesAreKeptInTheSettingsPreferences() {
        SettingManager manager = SettingManager.getInstance(context);
        // A fresh application has no first-start tag, so the tip is due until initFirstStartTag
        // stores it.
        assertTrue(manager.isNeedShowTip());
        manager.initFirstStartTag();
        assertFalse(manager.isNeedShowTip());

        assertFalse(manager.isOpenCallingNotify());
        manager.openCallingNotify();
        // Reading SPManager's settings preferences directly shows the switch is kept under
        // key_calling_notify.
        assertTrue(SPManager.getInstance(context).getSettingSp().getBoolean("key_calling_notify", false));
        manager.closeCallingNotify();
        assertFalse(manager.isOpenCallingNotify());
    }

    @Test
    public void theThirdRepulseIsCounted() {
        SettingManager manager = SettingManager.getInstance(context);
        // After 0, 1 and 2 adds repulseThridCount is still false; only the third add turns it
        // true.
        for (int i = 0; i < 3; i++) {
            assertFalse(manager.repulseThridCount());
            manager.addRepluseCount();
        }
        assertTrue(manager.repulseThridCount());
    }
}
