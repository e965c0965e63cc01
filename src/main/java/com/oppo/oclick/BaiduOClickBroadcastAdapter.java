/*
 * Relays two incoming click actions as OCLICK actions. start registers one static receiver
 * instance for the two source actions declared in Constants. onReceive maps each action to its
 * OCLICK counterpart, sets the package_name extra to PACKAGE_NAME_VALUE, and sends an ordered
 * broadcast that only receivers holding PERMISSION_OCLICK get.
 */
package com.oppo.oclick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaiduOClickBroadcastAdapter extends BroadcastReceiver {
    private static final String TAG = "BaiduOClickBroadcastAdapter";
    private static BaiduOClickBroadcastAdapter mInstance = null;

    /**
     * A second start while an instance is registered only logs, so the first registration and its
     * context stay in effect.
     */
    public static void start(Context context) {
        if (mInstance != null) {
            Log.e(TAG, "BaiduOClickBroadcastAdapter has already started.");
            return;
        }
        mInstance = new BaiduOClickBroadcastAdapter();
        context.registerReceiver(mInstance, getInterestedIntentFilter());
    }

    /**
     * Unregisters from the given context, which should be the one passed to start. When nothing
     * was started it only leaves mInstance null.
     */
    public static void stop(Context context) {
        if (mInstance != null) {
            context.unregisterReceiver(mInstance);
        }
        mInstance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent oClickIntent = null;
        if (action.equals(Constants.ACTION_BAIDU_SINGLE_CLICK)) {
            Log.d(TAG, "received ACTION_BAIDU_SINGLE_CLICK");
            oClickIntent = new Intent(Constants.ACTION_OCLICK_SINGLE_CLICK);
        } else if (action.equals(Constants.ACTION_BAIDU_DOUBLE_CLICK)) {
            Log.d(TAG, "received ACTION_BAIDU_DOUBLE_CLICK");
            oClickIntent = new Intent(Constants.ACTION_OCLICK_DOUBLE_CLICK);
        }
        // Actions other than the two mapped ones leave oClickIntent null, and nothing is sent.
        // Sending in order lets a receiver such as OClickRemoteClickWatcher abort delivery once it
        // has handled the click.
        if (oClickIntent != null) {
            Log.d(TAG, "send " + oClickIntent.getAction());
            oClickIntent.putExtra(Constants.PACKAGE_NAME_KEY, Constants.PACKAGE_NAME_VALUE);
            context.sendOrderedBroadcast(oClickIntent, Constants.PERMISSION_OCLICK);
        }
    }

    private static IntentFilter getInterestedIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_BAIDU_SINGLE_CLICK);
        intentFilter.addAction(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        return intentFilter;
    }
}
