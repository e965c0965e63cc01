/*
 * Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat), which can't be had here: the
 * app reports page visits and its channel; this stand-in records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }
}
