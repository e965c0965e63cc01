/*
 * Passes the app database to ClockStorage.selectClock; the query runs on the calling thread and
 * only the answer is posted.
 */
package com.baidu.wearable.alarm.clock;

import android.content.Context;

import com.baidu.wearable.database.Database;

/** The stored clocks for a screen. */
public class ClockManager {

    /** Answers on the main thread. */
    public static void getClockFromDb(Context context, ClockStorage.SelectClockListener listener) {
        ClockStorage.selectClock(Database.getDb(context), listener);
    }
}
