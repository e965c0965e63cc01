/*
 * Stand-in for the Baidu account (SAPI) SDK's account manager, which can't be had here: an account is
 * signed in on this phone by name alone (no server, no password) and kept in SharedPreferences.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class BDAccountManager {
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_DISPLAY_NAME = "key_display_name";

    private static final String PREFS = "bd_account";
    private final SharedPreferences mPrefs;

    private BDAccountManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The state lives in the preferences, so every instance is the same account. */
    public static BDAccountManager getInstance(Context context) {
        return new BDAccountManager(context);
    }

    /** Signs the account in; the display name may be empty. */
    public void login(String userName, String displayName) {
        mPrefs.edit().putString(KEY_USERNAME, userName).putString(KEY_DISPLAY_NAME, displayName).commit();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(mPrefs.getString(KEY_USERNAME, null));
    }

    /** The signed-in account's value for key (key_username, key_display_name), or null. */
    public String getUserData(String key) {
        return mPrefs.getString(key, null);
    }
}
