/*
 * Keeps the daily targets in the private preferences file "plan", behind one instance per
 * application context. A local edit goes through saveTargetStep, which derives the kcal and km
 * targets from the steps, stamps mtime and sets dirty until the net sync calls clearDirty. A
 * server copy comes in through saveAllTargetPlan. It overwrites all three targets and mtime
 * without touching dirty, then sends ACTION_PLAN_INIT_CHANGE_INTENT locally so that screens
 * reload.
 */
package com.baidu.wearable.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.util.Constants;
import com.baidu.wearable.util.SportsIndexCalcUtil;

/**
 * The daily targets: steps, kcal and km. A target the user sets marks the plan dirty until the net
 * sync has sent it.
 */
public class PlanPreference {

    private static final String NAME = "plan";

    private static final String KEY_MTIME = "mtime";
    private static final String KEY_DIRTY = "dirty";

    private static PlanPreference sInstance;

    private final Context mContext;
    private final SharedPreferences mPreference;

    /**
     * The application context is kept so the singleton holds no activity. getInstance compares
     * against it to decide when to rebuild.
     */
    private PlanPreference(Context context) {
        mContext = context.getApplicationContext();
        mPreference = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PlanPreference getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PlanPreference(context);
        }
        return sInstance;
    }

    public long getTargetStep() {
        return mPreference.getLong(Constants.KEY_TARGET_STEPS, Constants.DEFAULT_PLAN_STEP);
    }

    public int getTargetCalorie() {
        return mPreference.getInt(Constants.KEY_TARGET_CALORIES, Constants.DEFAULT_PLAN_CALORIE);
    }

    /** In km. */
    public float getTargetDistance() {
        return mPreference.getFloat(Constants.KEY_TARGET_DISTANCES, Constants.DEFAULT_PLAN_DISTANCE);
    }

    /** When the targets last changed, in milliseconds. */
    public long getMTime() {
        return mPreference.getLong(KEY_MTIME, 0);
    }

    /**
     * The user's new step target. The kcal and km targets follow it where the profile allows
     * computing them.
     */
    public void saveTargetStep(long steps) {
        // All writes share one editor and one apply, so a reader never sees the new steps next to
        // old derived targets.
        SharedPreferences.Editor editor = mPreference.edit().putLong(Constants.KEY_TARGET_STEPS, steps);
        // A negative result is taken to mean the value cannot be computed, and the previous
        // calorie target is left in place.
        int calories = SportsIndexCalcUtil.getCaloriesFromSteps(mContext, (int) steps);
        if (calories >= 0) {
            editor.putInt(Constants.KEY_TARGET_CALORIES, calories);
        }
        // Same rule for distance, which is in km here, matching getTargetDistance.
        float distance = SportsIndexCalcUtil.getDistanceFromSteps(mContext, (int) steps);
        if (distance >= 0) {
            editor.putFloat(Constants.KEY_TARGET_DISTANCES, distance);
        }
        // The phone's clock stamps the change, and dirty stays true until clearDirty.
        editor.putLong(KEY_MTIME, System.currentTimeMillis()).putBoolean(KEY_DIRTY, true).apply();
    }

    /** True while a target the user set has not reached the server. */
    public boolean isDirty() {
        return mPreference.getBoolean(KEY_DIRTY, false);
    }

    /** Called by the net sync once the server holds the plan. */
    public void clearDirty() {
        mPreference.edit().putBoolean(KEY_DIRTY, false).apply();
    }

    /** Takes the server's copy (distance in metres there); the screens reload their targets. */
    public void saveAllTargetPlan(Plan plan) {
        // Example: a server plan with distance 8000 and calories 300.7 is stored as 8.0 km and 300
        // kcal, with the server's mtime. The dirty flag is left as it was.
        mPreference.edit().putLong(Constants.KEY_TARGET_STEPS, plan.steps)
                .putInt(Constants.KEY_TARGET_CALORIES, (int) plan.calories)
                .putFloat(Constants.KEY_TARGET_DISTANCES, plan.distance / 1000)
                .putLong(KEY_MTIME, plan._mtime).apply();
        // The broadcast goes out after apply, whose in-memory update is immediate, so receivers
        // that read the targets see the new ones.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.ACTION_PLAN_INIT_CHANGE_INTENT));
    }
}
