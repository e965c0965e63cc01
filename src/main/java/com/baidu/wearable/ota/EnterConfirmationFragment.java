/*
 * Shows a yes/no dialog whose message is the new firmware's change log. Yes starts DfuActivity
 * with the bracelet's address as an extra; No only dismisses the dialog. The fields that
 * onCreateDialog reads are set only by getInstance, so the fragment must be built through it. The
 * owner hears onDestory whenever the fragment is destroyed, whichever button closed it.
 */
package com.baidu.wearable.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.wearable.ui.activities.DfuActivity;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * Asks whether to update the bracelet's firmware now, showing the new version's change log.
 * Yes opens DfuActivity for the bracelet's address.
 */
public class EnterConfirmationFragment extends DialogFragment {
    private static final String TAG = "EnterConfirmationFragment";

    public interface EnterConfirmationFragmentCallbacks {
        /** The dialog has gone. */
        void onDestory();
    }

    private Activity mActivity;
    private String mDeviceAddress;
    private String mChangeLog;
    private EnterConfirmationFragmentCallbacks mCallbacks;

    /**
     * Stores everything in plain fields that onCreateDialog and onDestroy read later. The
     * callbacks may be null, in which case destruction is not reported to anyone.
     */
    public static EnterConfirmationFragment getInstance(Activity activity, String deviceAddress,
            String changeLog, EnterConfirmationFragmentCallbacks callbacks) {
        EnterConfirmationFragment fragment = new EnterConfirmationFragment();
        fragment.mActivity = activity;
        fragment.mDeviceAddress = deviceAddress;
        fragment.mChangeLog = changeLog;
        fragment.mCallbacks = callbacks;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The change log is shown verbatim as the message. The negative button has no listener, so
        // No just closes the dialog.
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.dfu_enter_confirmation_dialog_title)
                .setMessage(mChangeLog)
                .setPositiveButton(R.string.dfu_enter_confirmation_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "enter dfu for " + mDeviceAddress);
                        // The address travels as the DEVICE_ADDRESS_EXTRA extra. Starting
                        // DfuActivity does not finish the caller's activity.
                        Intent intent = new Intent(mActivity, DfuActivity.class);
                        intent.putExtra(DfuActivity.DEVICE_ADDRESS_EXTRA, mDeviceAddress);
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dfu_enter_confirmation_no, null)
                .create();
    }

    @Override
    public void onDestroy() {
        // The callback fires after the framework's own teardown and on every destruction, whether
        // after Yes, No or a dismissal.
        super.onDestroy();
        if (mCallbacks != null) {
            mCallbacks.onDestory();
        }
    }
}
