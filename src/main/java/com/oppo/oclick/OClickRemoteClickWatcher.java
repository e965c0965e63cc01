/*
 * Delivers OCLICK single and double clicks to one OClickCallback held in static state. startWatch
 * stores the callback and registers a single receiver instance, and stopWatch unregisters it and
 * clears both. onReceive forwards matching clicks, then aborts the ordered broadcast so
 * lower-priority receivers do not also act on them. The debug flag only gates the lifecycle logs.
 */
package com.oppo.oclick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.oppo.oclick.FindPhone.FindPhoneUtils;

public class OClickRemoteClickWatcher extends BroadcastReceiver {
    private static final String TAG = "OClickRemoteClickWatcher";
    private static boolean debug = false;
    private static OClickCallback mClickCallback = null;
    private static OClickRemoteClickWatcher mOClickWatcher = null;

    public interface OClickCallback {
        void handleDoubleClick();

        void handleSingleClick();
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    /**
     * Returns false without registering when a watcher is already running or cb is null. The
     * permission argument means only broadcasters holding PERMISSION_OCLICK are delivered here.
     */
    public static boolean startWatch(Context context, OClickCallback cb) {
        if (mOClickWatcher != null) {
            if (debug) {
                Log.e(TAG, "watcher is already running.");
            }
            return false;
        } else if (cb == null) {
            if (debug) {
                Log.e(TAG, "callback cannot be null.");
            }
            return false;
        } else {
            mClickCallback = cb;
            mOClickWatcher = new OClickRemoteClickWatcher();
            context.registerReceiver(mOClickWatcher, getInterestedIntentFilter(), Constants.PERMISSION_OCLICK, null);
            if (debug) {
                Log.e(TAG, "OClick watch started.");
            }
            return true;
        }
    }

    /**
     * Works like the other startWatch but takes its callback from FindPhoneUtils. onReceive
     * handles nothing while that callback is null.
     */
    public static boolean startWatch(Context context) {
        if (mOClickWatcher != null) {
            if (debug) {
                Log.e(TAG, "watcher is already running.");
            }
            return false;
        }
        FindPhoneUtils utils = FindPhoneUtils.getInstance(context);
        mClickCallback = utils.getFindPhoneCallback();
        mOClickWatcher = new OClickRemoteClickWatcher();
        context.registerReceiver(mOClickWatcher, getInterestedIntentFilter(), Constants.PERMISSION_OCLICK, null);
        if (debug) {
            Log.e(TAG, "OClick watch started.");
        }
        return true;
    }

    public static void stopWatch(Context context) {
        if (mOClickWatcher != null) {
            context.unregisterReceiver(mOClickWatcher);
            mOClickWatcher = null;
            mClickCallback = null;
            if (debug) {
                Log.e(TAG, "OClick watch stoped.");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isEventBeenHandled = false;
        String packageName = intent.getStringExtra(Constants.PACKAGE_NAME_KEY);
        // Intents whose package_name is not PACKAGE_NAME_VALUE, the value the adapter adds, are
        // dropped. This warning is logged whatever the debug setting.
        if (packageName == null || !packageName.equals(Constants.PACKAGE_NAME_VALUE)) {
            Log.w(TAG, "---> it is not oband broadcast, ignore...");
            return;
        }
        if (mClickCallback != null) {
            if (action.equals(Constants.ACTION_OCLICK_SINGLE_CLICK)) {
                mClickCallback.handleSingleClick();
                isEventBeenHandled = true;
            } else if (action.equals(Constants.ACTION_OCLICK_DOUBLE_CLICK)) {
                mClickCallback.handleDoubleClick();
                isEventBeenHandled = true;
            }
        }
        // abortBroadcast ends an ordered broadcast, so receivers ranked after this one never see a
        // click that was handled here. An unmatched action or a null callback lets the broadcast
        // continue.
        if (isEventBeenHandled) {
            abortBroadcast();
        }
    }

    private void setClickCallback(OClickCallback cb) {
        mClickCallback = cb;
    }

    private static IntentFilter getInterestedIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_OCLICK_SINGLE_CLICK);
        intentFilter.addAction(Constants.ACTION_OCLICK_DOUBLE_CLICK);
        // SYSTEM_LOW_PRIORITY ranks this receiver after those with higher priority, which get the
        // ordered broadcast first.
        intentFilter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
        return intentFilter;
    }
}
