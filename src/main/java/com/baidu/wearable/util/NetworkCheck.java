/*
 * Reads the active network from ConnectivityManager and answers true only when there is one and it
 * reports connected.
 */
package com.baidu.wearable.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a connected network, checked by the transports before each request.
 */
public class NetworkCheck {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
