/*
 * Checks the dirty flag on the profile and plan preferences. Values the user saves mark them
 * dirty, while values taken from a server object leave them clean. The plan test also derives
 * calorie and distance targets from the step target and the profile. It then checks that applying
 * a server plan broadcasts exactly one local reload intent.
 */
package com.baidu.wearable.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.profile.Profile;
import com.baidu.wearable.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userChangesMakeTheProfileDirtyAndTheServerCopyDoesNot() {
        ProfilePreference profile = ProfilePreference.getInstance(context);
        assertFalse(profile.isDirty());
        // isAvaiable is spelled as in the class; it starts false on an empty profile.
        assertFalse(profile.isAvaiable());

        profile.saveBirth(1990, 3, 4);
        profile.saveHeight(180);
        profile.saveWeight(75);
        assertTrue(profile.isDirty());
        assertTrue(profile.isAvaiable());
        // Each user save stamps a modification time.
        assertTrue(profile.getMTime() > 0);
        // Cleared so the server save below can be seen to leave it unset.
        profile.clearDirty();

        Profile server = new Profile();
        server.height = 170;
        server.weight = 60;
        server.gender = Gender.female;
        server._mtime = 42;
        profile.saveAllProfileInfo(server);
        assertFalse(profile.isDirty());
        assertEquals(Gender.female, profile.getGender());
        // The server's _mtime is stored as given, not replaced by a local time.
        assertEquals(42, profile.getMTime());
        // After the server profile replaces the stored values, isAvaiable is false again, even
        // though height and weight are set.
        assertFalse(profile.isAvaiable());
    }

    @Test
    public void aStepTargetIsDirtyAndTheServerPlanReloadsTheScreens() {
        // Gender and weight feed the calorie target derived from the step target.
        ProfilePreference.getInstance(context).saveGender(Gender.male);
        ProfilePreference.getInstance(context).saveWeight(70);
        PlanPreference plan = PlanPreference.getInstance(context);
        // Until a target is saved, the default step count applies.
        assertEquals(Constants.DEFAULT_PLAN_STEP, plan.getTargetStep());

        plan.saveTargetStep(10000);
        assertTrue(plan.isDirty());
        // For 10000 steps with a 70 kg male profile, the calorie target comes out at 382 and the
        // distance at 7.5.
        assertEquals(382, plan.getTargetCalorie());
        assertEquals(7.5f, plan.getTargetDistance(), 1e-4f);

        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(Constants.ACTION_PLAN_INIT_CHANGE_INTENT));
        // Cleared before the server plan is applied, so the assertion below shows that saving it
        // does not set the flag.
        plan.clearDirty();
        Plan server = new Plan();
        server.steps = 12000;
        server.calories = 450;
        server.distance = 9000;
        plan.saveAllTargetPlan(server);
        // Local broadcasts are delivered on the main looper, so it is idled before the actions are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(plan.isDirty());
        assertEquals(12000, plan.getTargetStep());
        // The server distance of 9000 reads back as 9, so the stored distance is divided by 1000.
        assertEquals(9f, plan.getTargetDistance(), 1e-4f);
        // Exactly one reload intent was sent for the server plan.
        assertEquals(Arrays.asList(Constants.ACTION_PLAN_INIT_CHANGE_INTENT), actions);
    }
}
