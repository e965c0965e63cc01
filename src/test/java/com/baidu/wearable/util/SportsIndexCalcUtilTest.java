/*
 * Checks the step-based distance and calorie estimates against the profile's gender and weight,
 * including the -1 returned when a needed value is missing.
 */
package com.baidu.wearable.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportsIndexCalcUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ProfilePreference profile = ProfilePreference.getInstance(context);

    @Test
    public void distanceAndCaloriesFollowGenderAndWeight() {
        profile.saveGender(Gender.male);
        profile.saveWeight(70);
        // A male's 10000 steps give 7.5 km and a female's give 6.5 km, so distance depends on
        // gender only.
        assertEquals(7.5f, SportsIndexCalcUtil.getDistanceFromSteps(context, 10000), 1e-4f);
        assertEquals((int) (70 * 7.5f * SportsIndexCalcUtil.getCaloriesPerKmKg()),
                SportsIndexCalcUtil.getCaloriesFromSteps(context, 10000));
        // 70 kg × 7.5 km = 525, which the per-km-kg factor cuts to 382 after truncation; for a 50
        // kg female, 50 × 6.5 = 325 gives 236.
        assertEquals(382, SportsIndexCalcUtil.getCaloriesFromSteps(context, 10000));

        profile.saveGender(Gender.female);
        profile.saveWeight(50);
        assertEquals(6.5f, SportsIndexCalcUtil.getDistanceFromSteps(context, 10000), 1e-4f);
        assertEquals(236, SportsIndexCalcUtil.getCaloriesFromSteps(context, 10000));
    }

    @Test
    public void minusOneWhereTheProfileLacksGenderOrWeight() {
        // Only the weight is saved here, so with no gender both results are -1.
        profile.saveWeight(70);
        assertEquals(-1f, SportsIndexCalcUtil.getDistanceFromSteps(context, 10000), 0f);
        assertEquals(-1, SportsIndexCalcUtil.getCaloriesFromSteps(context, 10000));

        profile.saveGender(Gender.male);
        profile.saveWeight(0);
        // Distance needs no weight, so a zero weight only makes the calories -1; zero steps do so
        // too.
        assertEquals(7.5f, SportsIndexCalcUtil.getDistanceFromSteps(context, 10000), 1e-4f);
        assertEquals(-1, SportsIndexCalcUtil.getCaloriesFromSteps(context, 10000));
        profile.saveWeight(70);
        assertEquals(-1, SportsIndexCalcUtil.getCaloriesFromSteps(context, 0));
    }
}
