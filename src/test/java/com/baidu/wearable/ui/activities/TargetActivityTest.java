/*
 * Tests the step-target screen and the guided first-run flow. The first test stores a preset: a
 * saved profile and target select one preset, clicking another shows its step count and distance,
 * and finishing stores the new target and broadcasts one profile-change event. The second test
 * finishes without choosing a preset, and the stored target must stay as it was. The third test
 * walks the guide: the profile screen saves gender and height and opens the target screen, and
 * finishing that screen opens device choice and also closes the profile screen.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {

    @Test
    public void aPresetIsStoredAndToldToTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // With this profile and a saved target of 10000, the screen opens with the regular preset
        // selected.
        ProfilePreference.getInstance(app).saveGender(Gender.male);
        ProfilePreference.getInstance(app).saveWeight(70);
        PlanPreference.getInstance(app).saveTargetStep(10000);
        final AtomicInteger told = new AtomicInteger();
        // Counts each profile-change broadcast, so the test can require exactly one per finish.
        BroadcastReceiver flip = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.incrementAndGet();
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(flip, new IntentFilter("com.baidu.wearable.ACTION_PROFILE_CHANGE"));

        TargetActivity activity = Robolectric.buildActivity(TargetActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.regular_image).isSelected());
        activity.findViewById(R.id.strenuous_image).performClick();
        assertTrue(activity.findViewById(R.id.strenuous_image).isSelected());
        // The strenuous preset shows 12000 steps and a distance of 9.0, computed by the screen
        // from the saved profile.
        assertEquals("12000", ((TextView) activity.findViewById(R.id.target_step_textview)).getText().toString());
        assertEquals("9.0", ((TextView) activity.findViewById(R.id.target_distance_textview)).getText().toString());
        activity.findViewById(R.id.target_finish).performClick();
        // The local broadcast is delivered on the main looper, so the count stays at zero until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, PlanPreference.getInstance(app).getTargetStep());
        assertEquals(1, told.get());
        assertTrue(activity.isFinishing());
        // Unregistering stops this receiver from counting broadcasts sent after the test.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(flip);
    }

    @Test
    public void finishingWithoutAPresetKeepsTheTarget() {
        Context app = RuntimeEnvironment.getApplication();
        // A stored target of 7000 matches the easy preset, and finishing without tapping any
        // preset must leave 7000 unchanged.
        PlanPreference.getInstance(app).saveTargetStep(7000);
        TargetActivity activity = Robolectric.buildActivity(TargetActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.easy_image).isSelected());
        activity.findViewById(R.id.target_finish).performClick();
        assertEquals(7000, PlanPreference.getInstance(app).getTargetStep());
    }

    @Test
    public void guideGoesFromProfileThroughTargetToDeviceChoice() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the profile so the guide starts from an incomplete one.
        ProfilePreference.getInstance(app).clear();
        // The from_guide_key extra puts the profile screen into the guided flow, where finishing
        // opens the target screen.
        Intent guide = new Intent(app, ProfileActivity.class).putExtra("from_guide_key", true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, guide).setup().get();
        profile.findViewById(R.id.female_image).performClick();
        ((HorizontalNumberPicker) profile.findViewById(R.id.height_picker)).setValue(158);
        profile.findViewById(R.id.profile_finish).performClick();
        assertEquals(Gender.female, ProfilePreference.getInstance(app).getGender());
        assertEquals(158, ProfilePreference.getInstance(app).getHeight());
        assertTrue(ProfilePreference.getInstance(app).isAvaiable());
        Intent toTarget = shadowOf(profile).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), toTarget.getComponent().getClassName());

        // The intent sent by the profile screen is reused, so the target screen receives whatever
        // guide extras it carries.
        TargetActivity target = Robolectric.buildActivity(TargetActivity.class, toTarget).setup().get();
        target.findViewById(R.id.target_finish).performClick();
        assertEquals(ChooseDeviceActivity.class.getName(),
                shadowOf(target).getNextStartedActivity().getComponent().getClassName());
        // Finishing the target screen also finishes the profile screen that opened it, and clears
        // the static guideProfileActivity reference.
        assertTrue(profile.isFinishing());
        assertNull(ProfileActivity.guideProfileActivity);
    }
}
