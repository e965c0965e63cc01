/*
 * Stores sport data per 15-minute slot and keeps one summary row per day that holds the sums of
 * that day's slots. insertSportDetails writes the slots, gathers the days they touch, sums each
 * day again through sumDay and replaces the summaries, all in one transaction, so a day's summary
 * matches its slots. The dirty flag marks slots stored from the phone until clearSportDetailDirty
 * marks them as uploaded. Range queries take seconds and treat the end as exclusive.
 */
package com.baidu.wearable.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.wearable.database.Database.SportDetailEnum;
import com.baidu.wearable.database.Database.SportSummaryEnum;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sport slots (15 minutes each, keyed by their start in seconds) and daily summaries. Storing slots
 * sums their days again into the summaries.
 */
public class SportDao {
    private static final String TAG = SportDao.class.getSimpleName();

    /**
     * Seconds in one day, 86400, the width of the range sumDay reads.
     */
    private static final long DAY_S = 24 * 60 * 60;

    /** Slots with startS <= timestamp < endS, oldest first. */
    public static List<SportDetail> selectSportDetail(SQLiteDatabase db, long startS, long endS) {
        LogUtil.d(TAG, Database.getName() + " selectSportDetail startTime:" + startS + ", endTime:" + endS);
        return readDetails(db.query(Database.TABLE_SPORT_DETAIL, null,
                SportDetailEnum.timestamp + ">=? AND " + SportDetailEnum.timestamp + "<?",
                new String[]{String.valueOf(startS), String.valueOf(endS)}, null, null,
                SportDetailEnum.timestamp + " ASC"));
    }

    /** Slots stored but not yet uploaded, oldest first. */
    public static List<SportDetail> selectDirtySportDetail(SQLiteDatabase db) {
        return readDetails(db.query(Database.TABLE_SPORT_DETAIL, null, SportDetailEnum.dirty + "=1",
                null, null, null, SportDetailEnum.timestamp + " ASC"));
    }

    /**
     * Stores the slots (a slot with the same start is replaced) and sums their days into the
     * summaries. dirty marks them for upload; slots that came from the server are not.
     */
    public static void insertSportDetails(SQLiteDatabase db, List<SportDetail> details, boolean dirty) {
        // A TreeSet keeps each day once and in order, so 96 slots of one day cause a single sumDay
        // call, not 96.
        Set<Long> days = new TreeSet<>();
        // The slots and the recomputed summaries commit together; if any step throws, both are
        // rolled back.
        db.beginTransaction();
        try {
            for (SportDetail detail : details) {
                ContentValues values = new ContentValues();
                values.put(SportDetailEnum.timestamp.name(), detail.getTimestampS());
                values.put(SportDetailEnum.steps.name(), detail.getSteps());
                values.put(SportDetailEnum.calories.name(), detail.getCalories());
                values.put(SportDetailEnum.distance.name(), detail.getDistance());
                values.put(SportDetailEnum.dirty.name(), dirty ? 1 : 0);
                db.insertWithOnConflict(Database.TABLE_SPORT_DETAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // The slot's seconds are turned to milliseconds for TimeUtil and the resulting day
                // start back to seconds, which is the key sumDay and the summary table use.
                days.add(TimeUtil.getTimestamp(TimeUtil.getDate(detail.getTimestampS() * 1000)) / 1000);
            }
            List<SportSummary> summaries = new ArrayList<>();
            // Runs after all slots of the batch are inserted, so each sum also counts slots stored
            // earlier for that day, not only this batch.
            for (long dayS : days) {
                summaries.add(sumDay(db, dayS));
            }
            // Called inside the open transaction, so its inserts join this commit.
            insertSportSummaries(db, summaries);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtil.d(TAG, Database.getName() + " insertSportDetails count:" + details.size() + ", dirty:" + dirty);
    }

    /** Marks the uploaded slots as sent. */
    public static void clearSportDetailDirty(SQLiteDatabase db, List<SportDetail> details) {
        ContentValues values = new ContentValues();
        values.put(SportDetailEnum.dirty.name(), 0);
        // A transaction here lets all the updates commit at once; an exception rolls every one
        // back, so the rows stay dirty and are uploaded again.
        db.beginTransaction();
        try {
            for (SportDetail detail : details) {
                // Matches on the slot's start, the key the slot was stored under.
                db.update(Database.TABLE_SPORT_DETAIL, values, SportDetailEnum.timestamp + "=?",
                        new String[]{String.valueOf(detail.getTimestampS())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the days' sums (a day already stored is replaced). */
    public static void insertSportSummaries(SQLiteDatabase db, List<SportSummary> summaries) {
        // Has no transaction of its own; called alone, each day commits separately.
        for (SportSummary summary : summaries) {
            ContentValues values = new ContentValues();
            values.put(SportSummaryEnum.date.name(), summary.getDate());
            values.put(SportSummaryEnum.timestamp.name(), summary.getTimestampS());
            values.put(SportSummaryEnum.steps.name(), summary.getSteps());
            values.put(SportSummaryEnum.calories.name(), summary.getCalories());
            values.put(SportSummaryEnum.distance.name(), summary.getDistance());
            // The date column is the summary's key for CONFLICT_REPLACE, so a recomputed day
            // overwrites its old row.
            db.insertWithOnConflict(Database.TABLE_SPORT_SUMMARY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The days whose midnight lies in [startS, endS), by date. */
    public static List<SportSummary> querySportSummary(SQLiteDatabase db, long startS, long endS) {
        LogUtil.d(TAG, Database.getName() + " querySportSummary startTime:" + startS + ", endTime:" + endS);
        // The filter is on the summary's timestamp, so a day counts when its stored midnight is in
        // the range, whatever its slots hold.
        return readSummaries(db.query(Database.TABLE_SPORT_SUMMARY, null,
                SportSummaryEnum.timestamp + ">=? AND " + SportSummaryEnum.timestamp + "<?",
                new String[]{String.valueOf(startS), String.valueOf(endS)}, null, null,
                SportSummaryEnum.timestamp + " ASC"));
    }

    /** The days whose midnight is sinceS or later, by date; never null. */
    public static List<SportSummary> selectSportSummary(SQLiteDatabase db, int sinceS) {
        LogUtil.d(TAG, Database.getName() + " selectSportSummary since:" + sinceS);
        // sinceS is an int but is compared as text bound to the timestamp column, the same way as
        // the other queries.
        return readSummaries(db.query(Database.TABLE_SPORT_SUMMARY, null, SportSummaryEnum.timestamp + ">=?",
                new String[]{String.valueOf(sinceS)}, null, null, SportSummaryEnum.timestamp + " ASC"));
    }

    /**
     * Example: slots of 100, 250 and 0 steps on a day give a summary of 350 steps; a day with no
     * slots left gives zeros rather than no row.
     */
    private static SportSummary sumDay(SQLiteDatabase db, long dayS) {
        int steps = 0;
        float calories = 0;
        float distance = 0;
        // Reads inside the caller's transaction, so it sees the slots inserted just before.
        for (SportDetail detail : selectSportDetail(db, dayS, dayS + DAY_S)) {
            steps += detail.getSteps();
            calories += detail.getCalories();
            distance += detail.getDistance();
        }
        // The summary gets its date from the day's start in milliseconds; its timestamp comes from
        // SportSummary.
        return new SportSummary(TimeUtil.getDate(dayS * 1000), steps, calories, distance);
    }

    private static List<SportDetail> readDetails(Cursor cursor) {
        List<SportDetail> details = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                details.add(new SportDetail(
                        cursor.getLong(cursor.getColumnIndex(SportDetailEnum.timestamp.name())),
                        cursor.getInt(cursor.getColumnIndex(SportDetailEnum.steps.name())),
                        cursor.getFloat(cursor.getColumnIndex(SportDetailEnum.calories.name())),
                        cursor.getFloat(cursor.getColumnIndex(SportDetailEnum.distance.name()))));
            }
        } finally {
            // Closed in finally, so a failing row still releases the cursor.
            cursor.close();
        }
        return details;
    }

    private static List<SportSummary> readSummaries(Cursor cursor) {
        List<SportSummary> summaries = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                summaries.add(new SportSummary(
                        cursor.getString(cursor.getColumnIndex(SportSummaryEnum.date.name())),
                        cursor.getInt(cursor.getColumnIndex(SportSummaryEnum.steps.name())),
                        cursor.getFloat(cursor.getColumnIndex(SportSummaryEnum.calories.name())),
                        cursor.getFloat(cursor.getColumnIndex(SportSummaryEnum.distance.name()))));
            }
        } finally {
            cursor.close();
        }
        return summaries;
    }
}
