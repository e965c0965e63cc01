/*
 * Stand-in for the Tencent QQ SDK's user-profile query (com.tencent.connect.UserInfo), which can't
 * be had here: without a QQ session there is no profile, so the listener hears a cancel.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * The QQ SDK fetches the profile and answers through onComplete or onError instead.
     */
    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
