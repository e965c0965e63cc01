/*
 * Stores and reads heart-rate samples in the heart-rate table through static helpers, each taking
 * an open SQLiteDatabase from the caller. The insert writes the date, heart-rate number and
 * timestamp. Both reads select rows whose timestamp falls in a half-open window and return them
 * newest first. They map only the heart-rate number and timestamp back into Heartrate objects, so
 * the date of a returned sample is left unset.
 */
package com.baidu.wearable.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartrateDao {
    private static final String TAG = HeartrateDao.class.getSimpleName();

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails; 0 means
     * nothing was attempted because db or heartrate was null.
     */
    public static long insertHeartrateDetail(SQLiteDatabase db, Heartrate heartrate){
        if(db==null||heartrate==null){
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(Database.HeartrateEnum.date.name(), heartrate.getDate());
        values.put(Database.HeartrateEnum.heartrate.name(), heartrate.getHeartrateNumber());
        values.put(Database.HeartrateEnum.timestamp.name(), heartrate.getTimeStamp());
        long res = db.insert(Database.TABLE_HEARTRATE, null, values);
        LogUtil.d(TAG, Database.getName() + " insert heartrate detail, timestamp:" + heartrate.getTimeStamp() +
                ", heartrate:" + heartrate.getHeartrateNumber()+", date:"+heartrate.getDate()+", res:"+res);
        return res;
    }

    public static List<Heartrate> selectHeartrateDetail(SQLiteDatabase db, long startTime, long endTime){
        LogUtil.d(TAG, Database.getName() + " selectSportDetail startTime:" + startTime + ", endTime:" + endTime);
        // The ?1 and ?2 placeholders bind to the first and second entries of selectionArgs; the
        // window includes startTime and excludes endTime, so with start 1000 and end 2000 a row
        // stamped 2000 is left out.
        String selection = "(" + Database.HeartrateEnum.timestamp.name() + ">=?1 AND " +
                Database.HeartrateEnum.timestamp.name() + "<?2)";
        String[] selectionArgs = {String.valueOf(startTime), String.valueOf(endTime)};
        String orderBy = Database.HeartrateEnum.timestamp.name() + " DESC";
        // Stays empty when no row matches, so callers get an empty list rather than null.
        List<Heartrate> values = new ArrayList<>();
        Cursor cursor = db.query(Database.TABLE_HEARTRATE, null, selection,
                selectionArgs, null, null, orderBy);
        // Closing in finally releases the cursor even if reading a row throws.
        try{
            while(cursor.moveToNext()){
                // Column indices are looked up by name, so the table's column order does not
                // matter.
                int heartrateNumber = cursor.getInt(cursor.getColumnIndex(Database.HeartrateEnum.heartrate.name()));
                long timestamp = cursor.getLong(cursor.getColumnIndex(Database.HeartrateEnum.timestamp.name()));
                Heartrate heartrate = new Heartrate();
                heartrate.setHeartrateNumber(heartrateNumber);
                heartrate.setTimeStamp(timestamp);
                values.add(heartrate);
                LogUtil.d(TAG, Database.getName() + " " + "selectHeartrateDetail timestamp:" + timestamp
                        + ", heartrate:" + heartrate);
            }
        }finally{
            cursor.close();
        }

        return values;
    }

    /**
     * Runs the same query as selectHeartrateDetail with a limit of "1"; with the descending order
     * the list holds only the newest sample in the window, or nothing.
     */
    public static List<Heartrate> selectHeartrateDetailLast(SQLiteDatabase db, long startTime, long endTime){
        LogUtil.d(TAG, Database.getName() + " selectSportDetail startTime:" + startTime + ", endTime:" + endTime);
        String selection = "(" + Database.HeartrateEnum.timestamp.name() + ">=?1 AND " +
                Database.HeartrateEnum.timestamp.name() + "<?2)";
        String[] selectionArgs = {String.valueOf(startTime), String.valueOf(endTime)};
        String orderBy = Database.HeartrateEnum.timestamp.name() + " DESC";
        List<Heartrate> values = new ArrayList<>();
        Cursor cursor = db.query(Database.TABLE_HEARTRATE, null, selection,
                selectionArgs, null, null, orderBy, "1");
        try{
            while(cursor.moveToNext()){
                int heartrateNumber = cursor.getInt(cursor.getColumnIndex(Database.HeartrateEnum.heartrate.name()));
                long timestamp = cursor.getLong(cursor.getColumnIndex(Database.HeartrateEnum.timestamp.name()));
                Heartrate heartrate = new Heartrate();
                heartrate.setHeartrateNumber(heartrateNumber);
                heartrate.setTimeStamp(timestamp);
                values.add(heartrate);
                LogUtil.d(TAG, Database.getName() + " " + "selectHeartrateDetail timestamp:" + timestamp
                        + ", heartrate:" + heartrate);
            }
        }finally{
            cursor.close();
        }

        return values;
    }
}
