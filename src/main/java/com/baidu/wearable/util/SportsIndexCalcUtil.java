/*
 * Estimates the distance walked and the calories burned from a step count, using the gender and
 * weight from the user's profile. getCaloriesFromSteps multiplies weight, the distance from
 * getDistanceFromSteps and a calorie rate per km per kg. getCaloriesPerKmKg builds that rate from
 * the two tables and caches it in sCaloriesPerKmKg. Both step methods return -1 when a needed
 * input is missing or not positive.
 */
package com.baidu.wearable.util;

import android.content.Context;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;

public class SportsIndexCalcUtil {

    public static float[] caloriesPerMiles = {57, 68, 80, 85.5f, 91, 102, 114, 125, 142, 156, 170};
    public static int[] pounds = {100, 120, 140, 160, 180, 200, 220, 250, 275, 300};
    public static float Km_Miles = 1.609344f;
    public static float Pounds_Kg = 0.45359236f;
    /**
     * -1 means the rate has not been computed yet. Any negative value makes the next call compute
     * it again.
     */
    public static float sCaloriesPerKmKg = -1;

    public static int getCaloriesFromSteps(Context aContext, int aSteps) {
        int ret = -1;
        if (null != aContext && aSteps > 0) {
            float distance = getDistanceFromSteps(aContext, aSteps);
            if (distance > 0) {
                float caloriesPerKmKg = getCaloriesPerKmKg();
                if (caloriesPerKmKg > 0) {
                    int weight = ProfilePreference.getInstance(aContext).getWeight();
                    if (weight > 0) {
                        // Example: weight 60 with 1.5 km gives (int)(90 * rate). The result is
                        // truncated, not rounded.
                        ret = (int)(weight * distance * caloriesPerKmKg);
                    }
                }
            }
        }
        return ret;
    }

    public static float getDistanceFromSteps(Context aContext, int aSteps) {
        float ret = -1;
        if (null != aContext && aSteps > 0) {
            ProfilePreference profile = ProfilePreference.getInstance(aContext);
            Gender gender = profile.getGender();
            // A gender that is NA, or neither male nor female, leaves the result at -1, and
            // getCaloriesFromSteps then returns -1 too.
            if (Gender.NA != gender) {
                if (Gender.male == gender) {
                    // A male stride of 0.75 m. Example: 2000 steps give 0.75 * 2000 / 1000 = 1.5
                    // km.
                    ret = 0.75f * aSteps / 1000;
                } else if (Gender.female == gender) {
                    ret = 0.65f * aSteps / 1000;
                }
            }
        }
        return ret;
    }

    public static float getCaloriesPerKmKg() {
        if (sCaloriesPerKmKg < 0) {
            float mean = 0;
            // Runs once per pounds entry and pairs it with the caloriesPerMiles entry at the same
            // index. The first pair gives 57 / (100 * 1.609344 * 0.45359236) ≈ 0.78.
            for (int i = 0; i < pounds.length; i++) {
                mean += caloriesPerMiles[i] / (pounds[i] * Km_Miles * Pounds_Kg);
            }
            mean /= pounds.length;
            sCaloriesPerKmKg = mean;
        }
        return sCaloriesPerKmKg;
    }
}
