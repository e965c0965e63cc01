/*
 * Forwards to com.baidu.wearable.util.TimeUtil.getDate, formatting a millisecond time for ble
 * code.
 */
package com.baidu.wearable.ble.util;

/** Dates for log lines (the main screen logs the current date with it). */
public class TimeUtil {

    public static String getDate(long ms) {
        return com.baidu.wearable.util.TimeUtil.getDate(ms);
    }
}
