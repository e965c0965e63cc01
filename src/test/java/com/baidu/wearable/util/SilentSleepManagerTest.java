/*
 * Drives the sleep manager with sleep settings from the bracelet and checks the phone's ringer and
 * the notice with id 1000. Each test first clears the manager's kept instance and sets the ringer
 * to normal. It then turns the silent-sleep switch in AlarmPreference on or off before getting the
 * manager. settingFromBracelet hands over one setting and advances the main looper, so every
 * assertion sees the state after the manager's posted work.
 */
package com.baidu.wearable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sleep.SleepSettingState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SilentSleepManagerTest {

    private Application mApp;
    private AudioManager mAudio;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // The manager keeps the first context it is given; each test's application starts a new one.
        Field self = SilentSleepManager.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting from the normal ringer means a silent ringer can only come from the manager,
        // and it is the mode the sports setting must bring back.
        mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * ageS is how many seconds before now the setting was made; the timestamp is in whole seconds
     * since the epoch, e.g. ageS 60 gives now / 1000 − 60.
     */
    private static void settingFromBracelet(SilentSleepManager manager, long ageS, SleepSettingState state) {
        manager.onSleepSettingsComing(Collections.singletonList(
                new SleepSettingDetail(System.currentTimeMillis() / 1000 - ageS, state)));
        // Advances 3.1 s of main-looper time, so work the manager posts with a delay up to that
        // length has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    @Test
    public void sleepModeSilencesTheRingerWithANoticeAndSportModeRestoresIt() {
        AlarmPreference.getInstance(mApp).setSilentSleepState(true);
        SilentSleepManager manager = SilentSleepManager.getInstance(mApp);
        settingFromBracelet(manager, 60, SleepSettingState.SLEEP_MODE);
        assertTrue(manager.isInSleepState());
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        assertNotNull(shadowOf(mNotifications).getNotification(1000));
        // A second sleep setting while the ringer is silenced still leaves the ringer to restore.
        settingFromBracelet(manager, 30, SleepSettingState.SLEEP_MODE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());

        settingFromBracelet(manager, 10, SleepSettingState.SPORTS_MODE);
        assertFalse(manager.isInSleepState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertNull(shadowOf(mNotifications).getNotification(1000));
    }

    @Test
    public void theSwitchOffOrAnOldSettingLeavesTheRinger() {
        AlarmPreference.getInstance(mApp).setSilentSleepState(false);
        SilentSleepManager manager = SilentSleepManager.getInstance(mApp);
        // A setting nine hours old is not taken up: the manager stays out of the sleep state.
        settingFromBracelet(manager, 9 * 3600, SleepSettingState.SLEEP_MODE);
        assertFalse(manager.isInSleepState());
        // With the switch off, a recent sleep setting still enters the sleep state and posts the
        // notice, but the ringer stays normal.
        settingFromBracelet(manager, 60, SleepSettingState.SLEEP_MODE);
        assertTrue(manager.isInSleepState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertNotNull(shadowOf(mNotifications).getNotification(1000));
        settingFromBracelet(manager, 10, SleepSettingState.SPORTS_MODE);
    }
}
