/*
 * Caches one instance per application context. That instance opens the settings SharedPreferences
 * file once and hands the same object to every caller.
 */
package com.oppo.sportdetector.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the app's SharedPreferences files; SettingManager keeps its switches in the settings
 * file.
 */
public class SPManager {

    private static final String SETTING_SP_NAME = "setting";

    private static SPManager mInstance;

    private final Context mContext;
    private final SharedPreferences mSettingSp;

    public static synchronized SPManager getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new SPManager(context);
        }
        return mInstance;
    }

    private SPManager(Context context) {
        // Holding the application context instead of the caller's keeps the static instance from
        // holding an activity.
        mContext = context.getApplicationContext();
        mSettingSp = mContext.getSharedPreferences(SETTING_SP_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSettingSp() {
        return mSettingSp;
    }
}
