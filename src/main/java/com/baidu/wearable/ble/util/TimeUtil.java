package com.baidu.wearable.ble.util;

/** Dates in the bracelet code's log lines. */
public class TimeUtil {

    public static String getDate(long ms) {
        return com.baidu.wearable.util.TimeUtil.getDate(ms);
    }
}
