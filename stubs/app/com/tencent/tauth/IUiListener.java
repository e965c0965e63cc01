/*
 * Stand-in for the Tencent QQ SDK's callback (com.tencent.tauth.IUiListener), which can't be had here.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
