/*
 * Saves and restores the Weibo token and user id through one private preferences file, so
 * readAccessToken rebuilds whatever writeAccessToken last stored.
 */
package com.quavitra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token (token and user id) in the app's preferences.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_UID = "uid";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_TOKEN, token.getToken());
        editor.putString(KEY_UID, token.getUid());
        // apply writes to disk in the background, but a read made right after already sees the new
        // values in memory.
        editor.apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // With nothing saved, both fields come back as empty strings, so a token object is always
        // returned, never null.
        return new Oauth2AccessToken(pref.getString(KEY_TOKEN, ""), pref.getString(KEY_UID, ""));
    }
}
