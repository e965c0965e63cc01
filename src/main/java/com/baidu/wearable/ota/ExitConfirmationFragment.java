/*
 * Shows the leave-the-update dialog over the update screen. Yes closes the DFUManager given to
 * getInstance and then finishes the activity. No has no listener, so it only dismisses the dialog
 * and the transfer goes on. Both fields are set only by getInstance and are read when Yes is
 * pressed.
 */
package com.baidu.wearable.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * Asks whether to leave a firmware update that is under way. Yes stops the transfer and closes
 * the update screen; No goes on with the update.
 */
public class ExitConfirmationFragment extends DialogFragment {
    private static final String TAG = "ExitConfirmationFragment";

    private Activity mActivity;
    private DFUManager mDFUManager;

    /**
     * Both arguments are needed, because the Yes handler uses the manager and the activity without
     * null checks.
     */
    public static ExitConfirmationFragment getInstance(Activity activity, DFUManager dfuManager) {
        ExitConfirmationFragment fragment = new ExitConfirmationFragment();
        fragment.mActivity = activity;
        fragment.mDFUManager = dfuManager;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.dfu_exit_confirmation_dialog_title)
                .setMessage(R.string.dfu_exit_confirmation_dialog_exit_message)
                .setPositiveButton(R.string.dfu_exit_confirmation_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "leave the update");
                        // The manager is closed before the activity finishes, so the transfer is
                        // stopped before the screen goes away.
                        mDFUManager.close();
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.dfu_exit_confirmation_no, null)
                .create();
    }
}
