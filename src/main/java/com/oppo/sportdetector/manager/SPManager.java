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

    private final SharedPreferences mSettingSp;

    public static synchronized SPManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SPManager(context);
        }
        return mInstance;
    }

    private SPManager(Context context) {
        mSettingSp = context.getApplicationContext().getSharedPreferences(SETTING_SP_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSettingSp() {
        return mSettingSp;
    }
}
