/*
 * Stand-in for the Sina Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken),
 * which can't be had here. The app's Weibo sign-in button is empty, so no token is ever made
 * from a real sign-in; this holds the token and user id the app reads and keeps.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String mToken;
    private final String mUid;

    public Oauth2AccessToken(String token, String uid) {
        mToken = token;
        mUid = uid;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"));
    }

    /**
     * Only checks that a token is present, unlike the Weibo SDK, which also treats an expired
     * token as invalid.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }
}
