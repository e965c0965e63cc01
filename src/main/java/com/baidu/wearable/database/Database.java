/*
 * Declares the schema of one SQLite file and shares a single open handle to it. The enums name
 * each table's columns, Helper creates all seven tables the first time the file is opened, and
 * getDb opens or reopens the shared handle. Column names come from the enum constant names, so
 * renaming a constant changes the column only in newly created files.
 */
package com.baidu.wearable.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.wearable.util.LogUtil;

/**
 * The app's one database: heart rate, 15-minute sport slots, daily sport summaries, sleep events,
 * sleep logs, sleep settings and clocks. Times are in seconds. Rows that the net sync still has to
 * upload carry dirty = 1.
 */
public class Database {

    private static final String TAG = "Database";

    private static final String NAME = "wearable.db";
    /**
     * SQLiteOpenHelper runs onCreate only for a file with no version yet; raising this number runs
     * onUpgrade instead, which here leaves the existing tables unchanged.
     */
    private static final int VERSION = 1;

    static final String TABLE_HEARTRATE = "Heartrate";
    static final String TABLE_SPORT_DETAIL = "SportDetail";
    static final String TABLE_SPORT_SUMMARY = "SportSummary";
    static final String TABLE_SLEEP_DETAIL = "SleepDetail";
    static final String TABLE_SLEEP_DURATION = "SleepDuration";
    static final String TABLE_SLEEP_SETTING = "SleepSetting";
    public static final String TABLE_CLOCK = "Clock";

    /**
     * Public, unlike most of the other column enums, so code outside this package can name
     * heart-rate columns.
     */
    public enum HeartrateEnum {
        date, heartrate, timestamp
    }

    /** One 15-minute slot; timestamp is the slot start, distance in metres. */
    enum SportDetailEnum {
        timestamp, steps, calories, distance, dirty
    }

    /** One day; date is local "yyyy-MM-dd", timestamp its midnight. */
    enum SportSummaryEnum {
        date, timestamp, steps, calories, distance
    }

    enum SleepDetailEnum {
        timestamp, state, dirty
    }

    enum SleepDurationEnum {
        start_time, end_time, dirty
    }

    enum SleepSettingEnum {
        timestamp, state
    }

    /** weekdays is a mask, bit 0 Monday to bit 6 Sunday (0 rings once); on_time when it was switched on, s. */
    public enum ClockEnum {
        id, hour, minute, weekdays, is_on, on_time
    }

    private static Context sContext;
    private static SQLiteDatabase sDb;

    /**
     * The open database, created on first use and shared by every caller and thread of the
     * application (a test run starts a new one).
     */
    public static synchronized SQLiteDatabase getDb(Context context) {
        // Reopens when there is no handle yet, it was closed, or a different application context
        // is passed; the old handle is closed first, and so is any copy a caller kept from before.
        if (sDb == null || !sDb.isOpen() || sContext != context.getApplicationContext()) {
            if (sDb != null) {
                sDb.close();
            }
            // Stores the application context, so the check above compares application contexts and
            // the caller's own context is not kept.
            sContext = context.getApplicationContext();
            // getWritableDatabase creates the file and runs Helper.onCreate on first open.
            sDb = new Helper(sContext).getWritableDatabase();
        }
        return sDb;
    }

    public static String getName() {
        return NAME;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d(TAG, "create " + NAME);
            // No primary key, so two readings with the same timestamp are both kept.
            db.execSQL("CREATE TABLE " + TABLE_HEARTRATE + " (" + HeartrateEnum.date + " TEXT, "
                    + HeartrateEnum.heartrate + " INTEGER, " + HeartrateEnum.timestamp + " INTEGER)");
            // The slot start is the primary key: one row per 15-minute slot, and SQLite rejects a
            // plain second insert for the same slot.
            db.execSQL("CREATE TABLE " + TABLE_SPORT_DETAIL + " (" + SportDetailEnum.timestamp + " INTEGER PRIMARY KEY, "
                    + SportDetailEnum.steps + " INTEGER, " + SportDetailEnum.calories + " REAL, "
                    + SportDetailEnum.distance + " REAL, "
                    + SportDetailEnum.dirty + " INTEGER)");
            // One row per local day, keyed on the date text rather than the midnight timestamp.
            db.execSQL("CREATE TABLE " + TABLE_SPORT_SUMMARY + " (" + SportSummaryEnum.date + " TEXT PRIMARY KEY, "
                    + SportSummaryEnum.timestamp + " INTEGER, " + SportSummaryEnum.steps + " INTEGER, "
                    + SportSummaryEnum.calories + " REAL, " + SportSummaryEnum.distance + " REAL)");
            db.execSQL("CREATE TABLE " + TABLE_SLEEP_DETAIL + " (" + SleepDetailEnum.timestamp + " INTEGER PRIMARY KEY, "
                    + SleepDetailEnum.state + " INTEGER, " + SleepDetailEnum.dirty + " INTEGER)");
            // Keyed on start_time, so two sleep logs cannot begin at the same second.
            db.execSQL("CREATE TABLE " + TABLE_SLEEP_DURATION + " (" + SleepDurationEnum.start_time + " INTEGER PRIMARY KEY, "
                    + SleepDurationEnum.end_time + " INTEGER, " + SleepDurationEnum.dirty + " INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_SLEEP_SETTING + " (" + SleepSettingEnum.timestamp + " INTEGER PRIMARY KEY, "
                    + SleepSettingEnum.state + " INTEGER)");
            // An INTEGER PRIMARY KEY is SQLite's rowid, so a clock inserted without an id gets a
            // fresh one; SQLite has no boolean type, so is_on is stored as an integer.
            db.execSQL("CREATE TABLE " + TABLE_CLOCK + " (" + ClockEnum.id + " INTEGER PRIMARY KEY, "
                    + ClockEnum.hour + " INTEGER, " + ClockEnum.minute + " INTEGER, " + ClockEnum.weekdays + " INTEGER, "
                    + ClockEnum.is_on + " INTEGER, " + ClockEnum.on_time + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
