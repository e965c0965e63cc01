/*
 * Keeps the sleep data in three tables: timed sleep events, sleep logs with a start and an end,
 * and mode switches. Writers store rows keyed by time, so storing the same key again overwrites
 * the row. Readers turn query cursors into lists through readDetails and readDurations. The dirty
 * flag tracks uploads: rows stored from the phone are selected by the selectDirty methods, sent,
 * and then cleared by the clear methods, which find rows by the same key used when storing.
 */
package com.baidu.wearable.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.wearable.database.Database.SleepDetailEnum;
import com.baidu.wearable.database.Database.SleepDurationEnum;
import com.baidu.wearable.database.Database.SleepSettingEnum;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep events (keyed by their time), sleep logs (keyed by their start) and the bracelet's mode
 * switches, all in seconds. Storing a row with a stored key replaces it.
 */
public class SleepDao {
    private static final String TAG = SleepDao.class.getSimpleName();

    /** dirty marks the events for upload; events that came from the server are not. */
    public static void insertSleepDetails(SQLiteDatabase db, List<SleepDetail> details, boolean dirty) {
        // One transaction around the whole loop makes the batch all or nothing: if one insert
        // throws, endTransaction runs without setTransactionSuccessful and every row of the batch
        // is rolled back.
        db.beginTransaction();
        try {
            for (SleepDetail detail : details) {
                ContentValues values = new ContentValues();
                // The timestamp is the key that CONFLICT_REPLACE matches on, so a second event at
                // the same second replaces the first rather than adding a row.
                values.put(SleepDetailEnum.timestamp.name(), detail.getTimestampS());
                values.put(SleepDetailEnum.state.name(), detail.getState().value());
                // Stored as 1 or 0 because selectDirtySleepDetails filters on dirty=1.
                values.put(SleepDetailEnum.dirty.name(), dirty ? 1 : 0);
                db.insertWithOnConflict(Database.TABLE_SLEEP_DETAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Logged only after endTransaction, so it also runs when the batch rolled back without
        // throwing.
        LogUtil.d(TAG, Database.getName() + " insertSleepDetails count:" + details.size() + ", dirty:" + dirty);
    }

    /** dirty marks the logs for upload; logs that came from the server are not. */
    public static void insertSleepDurations(SQLiteDatabase db, List<SleepDuration> durations, boolean dirty) {
        db.beginTransaction();
        try {
            for (SleepDuration duration : durations) {
                ContentValues values = new ContentValues();
                values.put(SleepDurationEnum.start_time.name(), duration.getStartTime());
                values.put(SleepDurationEnum.end_time.name(), duration.getEndTime());
                values.put(SleepDurationEnum.dirty.name(), dirty ? 1 : 0);
                db.insertWithOnConflict(Database.TABLE_SLEEP_DURATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtil.d(TAG, Database.getName() + " insertSleepDurations count:" + durations.size() + ", dirty:" + dirty);
    }

    /**
     * Runs without its own transaction, so each row is committed alone unless the caller holds
     * one; the state is stored as the enum's ordinal.
     */
    public static void insertSleepSettings(SQLiteDatabase db, List<SleepSettingDetail> settings) {
        for (SleepSettingDetail setting : settings) {
            ContentValues values = new ContentValues();
            values.put(SleepSettingEnum.timestamp.name(), setting.getTimestampS());
            values.put(SleepSettingEnum.state.name(), setting.getState().ordinal());
            db.insertWithOnConflict(Database.TABLE_SLEEP_SETTING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Events with startS <= timestamp < endS, oldest first. */
    public static List<SleepDetail> selectSleepDetails(SQLiteDatabase db, long startS, long endS) {
        // The end is exclusive, so ranges that meet do not overlap: with startS 1000 and endS
        // 2000, an event at 2000 falls only in the next range [2000, 3000).
        return readDetails(db.query(Database.TABLE_SLEEP_DETAIL, null,
                SleepDetailEnum.timestamp + ">=? AND " + SleepDetailEnum.timestamp + "<?",
                new String[]{String.valueOf(startS), String.valueOf(endS)}, null, null,
                SleepDetailEnum.timestamp + " ASC"));
    }

    /** Logs that end at startS or later and before endS, oldest first. */
    public static List<SleepDuration> selectSleepDurations(SQLiteDatabase db, long startS, long endS) {
        // The filter is on end_time, so a log from 500 to 1500 is returned for [1000, 2000) even
        // though it starts earlier, and a log ending exactly at 2000 is not.
        return readDurations(db.query(Database.TABLE_SLEEP_DURATION, null,
                SleepDurationEnum.end_time + ">=? AND " + SleepDurationEnum.end_time + "<?",
                new String[]{String.valueOf(startS), String.valueOf(endS)}, null, null,
                SleepDurationEnum.start_time + " ASC"));
    }

    public static List<SleepDetail> selectDirtySleepDetails(SQLiteDatabase db) {
        return readDetails(db.query(Database.TABLE_SLEEP_DETAIL, null, SleepDetailEnum.dirty + "=1",
                null, null, null, SleepDetailEnum.timestamp + " ASC"));
    }

    public static List<SleepDuration> selectDirtySleepDurations(SQLiteDatabase db) {
        return readDurations(db.query(Database.TABLE_SLEEP_DURATION, null, SleepDurationEnum.dirty + "=1",
                null, null, null, SleepDurationEnum.start_time + " ASC"));
    }

    /** Marks the uploaded events as sent. */
    public static void clearSleepDetailDirty(SQLiteDatabase db, List<SleepDetail> details) {
        // One ContentValues serves every update, since only the dirty column changes.
        ContentValues values = new ContentValues();
        values.put(SleepDetailEnum.dirty.name(), 0);
        for (SleepDetail detail : details) {
            // Matches on timestamp alone, the same key insertSleepDetails stores under.
            db.update(Database.TABLE_SLEEP_DETAIL, values, SleepDetailEnum.timestamp + "=?",
                    new String[]{String.valueOf(detail.getTimestampS())});
        }
    }

    /** Marks the uploaded logs as sent. */
    public static void clearSleepDurationDirty(SQLiteDatabase db, List<SleepDuration> durations) {
        ContentValues values = new ContentValues();
        values.put(SleepDurationEnum.dirty.name(), 0);
        for (SleepDuration duration : durations) {
            // Matches on start_time, the key logs are stored under; each update commits alone
            // because no transaction is opened.
            db.update(Database.TABLE_SLEEP_DURATION, values, SleepDurationEnum.start_time + "=?",
                    new String[]{String.valueOf(duration.getStartTime())});
        }
    }

    private static List<SleepDetail> readDetails(Cursor cursor) {
        List<SleepDetail> details = new ArrayList<>();
        try {
            // The finally block closes the cursor even when building an event throws partway, so
            // no cursor is left open.
            while (cursor.moveToNext()) {
                // The column index is looked up by name on every row, so the columns may come in
                // any order.
                details.add(new SleepDetail(cursor.getLong(cursor.getColumnIndex(SleepDetailEnum.timestamp.name())),
                        SleepState.valueOf(cursor.getInt(cursor.getColumnIndex(SleepDetailEnum.state.name())))));
            }
        } finally {
            cursor.close();
        }
        return details;
    }

    private static List<SleepDuration> readDurations(Cursor cursor) {
        List<SleepDuration> durations = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                durations.add(new SleepDuration(cursor.getLong(cursor.getColumnIndex(SleepDurationEnum.start_time.name())),
                        cursor.getLong(cursor.getColumnIndex(SleepDurationEnum.end_time.name()))));
            }
        } finally {
            cursor.close();
        }
        return durations;
    }
}
