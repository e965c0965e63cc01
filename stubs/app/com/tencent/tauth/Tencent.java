/*
 * Stand-in for the Tencent QQ SDK's entry (com.tencent.tauth.Tencent), which can't be had here:
 * the app's QQ sign-in button is empty, so it has no QQ session.
 */
package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /**
     * Always null here, unlike the QQ SDK, which hands back the instance's token.
     */
    public QQToken getQQToken() {
        return null;
    }
}
