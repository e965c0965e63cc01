/*
 * Reads the sleep logs in a time range through SleepDao and drops logs shorter than MIN_SLEEP_S.
 * For each end date it keeps only the longest log, then loads that log's events into a Sleep. The
 * database work runs on the calling thread, and only the listener call is posted to the main
 * looper. The answer therefore always arrives after getSleeps returns, even on the main thread.
 * Dates keep the order in which their first qualifying log came from SleepDao.
 */
package com.baidu.wearable.sleep;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the nights from the stored sleep logs and events. A night belongs to the day it ends on;
 * each day gets its longest night of at least a minute. The answer always comes later, on the main
 * thread, whatever thread asks.
 */
public class SleepController {
    private static final String TAG = SleepController.class.getSimpleName();

    /**
     * A log shorter than 60 s, such as one of 59 s, never becomes a night.
     */
    private static final long MIN_SLEEP_S = 60;

    /**
     * One handler bound to the main looper, shared by every call and created when the class loads.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface SleepListener {
        void onReceive(List<Sleep> sleeps);
    }

    public interface SleepDetailListener {
        void onReceive(List<SleepDetail> details);
    }

    /** The nights of the days in [startS, endS), by date. */
    public static void getSleeps(Context context, long startS, long endS, final SleepListener listener) {
        final List<Sleep> sleeps = loadSleeps(Database.getDb(context), startS, endS);
        LogUtil.d(TAG, "getSleeps " + startS + "-" + endS + ": " + sleeps.size());
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceive(sleeps);
            }
        });
    }

    /** The nights of today and the days before it. */
    public static void getMaxSleepSomeDays(Context context, int days, SleepListener listener) {
        // Example: with days 7, endS is tomorrow's local midnight and the start is midnight seven
        // days before today. That range spans today and the seven days before it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long endS = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_MONTH, -(days + 1));
        getSleeps(context, calendar.getTimeInMillis() / 1000, endS, listener);
    }

    private static List<Sleep> loadSleeps(SQLiteDatabase db, long startS, long endS) {
        Map<String, SleepDuration> longest = new LinkedHashMap<>();
        for (SleepDuration duration : SleepDao.selectSleepDurations(db, startS, endS)) {
            if (duration.getTotalTime() < MIN_SLEEP_S) {
                continue;
            }
            // The day comes from the log's end, so a night from 23:00 Monday to 07:00 Tuesday
            // belongs to Tuesday. TimeUtil.getDate is given milliseconds.
            String date = TimeUtil.getDate(duration.getEndTime() * 1000);
            SleepDuration kept = longest.get(date);
            // Only a strictly longer log replaces the kept one, so of two equal logs on a date the
            // first one read wins.
            if (kept == null || duration.getTotalTime() > kept.getTotalTime()) {
                longest.put(date, duration);
            }
        }
        List<Sleep> sleeps = new ArrayList<>();
        for (Map.Entry<String, SleepDuration> entry : longest.entrySet()) {
            SleepDuration duration = entry.getValue();
            // Events are fetched separately for each kept log, bounded by that log's start and end
            // times.
            sleeps.add(new Sleep(entry.getKey(), duration,
                    SleepDao.selectSleepDetails(db, duration.getStartTime(), duration.getEndTime())));
        }
        return sleeps;
    }
}
