/*
 * Logs every error code and shows a short toast only for ERROR_NETWORK_NOT_AVAILABLE; other codes
 * are only logged.
 */
package com.baidu.wearable.util;

import android.content.Context;
import android.widget.Toast;

import com.oppo.wearable.R;

/**
 * Tells the user about a failed fit service call. Called on the main thread by the transports
 * before their listeners' onFailure.
 */
public class ErrorUtil {

    private static final String TAG = "ErrorUtil";

    /** The code transports set when no network was available and nothing was sent. */
    public static final int ERROR_NETWORK_NOT_AVAILABLE = 10000;

    /**
     * The context must be able to show a toast, and 10000 is the only code with a message for the
     * user.
     */
    public static void resolveErrorResponse(Context context, int errCode) {
        LogUtil.e(TAG, "fit service error:" + errCode);
        if (errCode == ERROR_NETWORK_NOT_AVAILABLE) {
            Toast.makeText(context, R.string.load_data_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
