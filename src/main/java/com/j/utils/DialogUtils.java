/*
 * Holds at most one ProgressDialog at a time. showProgress dismisses any dialog still showing
 * before making a new one, and dismissProgress closes whichever is current.
 */
package com.j.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The waiting dialog shown while a request runs.
 */
public class DialogUtils {

    private final Context mContext;
    private ProgressDialog mProgress;

    public DialogUtils(Context context) {
        mContext = context;
    }

    /** Shows the message; back cancels it and calls the listener. */
    public void showProgress(String msg, DialogInterface.OnCancelListener listener) {
        dismissProgress();
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage(msg);
        mProgress.setCancelable(true);
        mProgress.setOnCancelListener(listener);
        mProgress.show();
    }

    public void showProgress(String msg) {
        showProgress(msg, null);
    }

    /**
     * Does nothing when no dialog was made or it is already closed. mProgress is kept, not
     * cleared.
     */
    public void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
