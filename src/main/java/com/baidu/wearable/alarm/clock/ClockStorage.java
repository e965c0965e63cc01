/*
 * Maps Clock objects to rows of the clock table and back, through ClockEnum's column names.
 * Queries and writes run synchronously on the caller's thread; only listeners are answered later,
 * posted to the main looper. Insert and update share values(), which leaves out the id.
 */
package com.baidu.wearable.alarm.clock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.Database.ClockEnum;
import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** The clocks in the database. Listeners are answered later, on the main thread. */
public class ClockStorage {
    private static final String TAG = ClockStorage.class.getSimpleName();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface SelectClockListener {
        void onResult(List<Clock> clocks);
    }

    public interface UpdateClockListener {
        void onResult(boolean success);
    }

    /** Every clock, by time of day; an empty list when there is none. */
    public static void selectClock(SQLiteDatabase db, final SelectClockListener listener) {
        final List<Clock> clocks = new ArrayList<>();
        // Sorted by hour, then minute, so 7:05 comes before 7:30 and 9:00.
        Cursor cursor = db.query(Database.TABLE_CLOCK, null, null, null, null, null,
                ClockEnum.hour + " ASC, " + ClockEnum.minute + " ASC");
        try {
            while (cursor.moveToNext()) {
                // is_on is written as 1 or 0 by values(), and any nonzero value reads back as on.
                clocks.add(new Clock(cursor.getLong(cursor.getColumnIndex(ClockEnum.id.name())),
                        cursor.getInt(cursor.getColumnIndex(ClockEnum.hour.name())),
                        cursor.getInt(cursor.getColumnIndex(ClockEnum.minute.name())),
                        cursor.getInt(cursor.getColumnIndex(ClockEnum.weekdays.name())),
                        cursor.getInt(cursor.getColumnIndex(ClockEnum.is_on.name())) != 0,
                        cursor.getLong(cursor.getColumnIndex(ClockEnum.on_time.name()))));
            }
        } finally {
            // Closed before posting, whether or not reading threw.
            cursor.close();
        }
        // The list is complete before posting, so the listener never sees it while it is being
        // filled.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(clocks);
            }
        });
    }

    /** Stores a new clock and gives it its id. */
    public static long insertClock(SQLiteDatabase db, Clock clock) {
        long id = db.insert(Database.TABLE_CLOCK, null, values(clock));
        // SQLiteDatabase.insert returns -1 on failure, and that -1 is then set as the clock's id.
        clock.setId(id);
        LogUtil.d(TAG, Database.getName() + " insertClock id:" + id);
        return id;
    }

    /** Writes the clock back; the listener may be null. */
    public static void updateClock(SQLiteDatabase db, Clock clock, final UpdateClockListener listener) {
        final int rows = db.update(Database.TABLE_CLOCK, values(clock), ClockEnum.id + "=?",
                new String[]{String.valueOf(clock.getId())});
        LogUtil.d(TAG, Database.getName() + " updateClock id:" + clock.getId() + ", rows:" + rows);
        if (listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success means exactly one row matched; 0 means no clock had that id.
                    listener.onResult(rows == 1);
                }
            });
        }
    }

    public static void deleteClock(SQLiteDatabase db, Clock clock) {
        db.delete(Database.TABLE_CLOCK, ClockEnum.id + "=?", new String[]{String.valueOf(clock.getId())});
    }

    private static ContentValues values(Clock clock) {
        // The id column is not written, so an update never changes a row's key and an insert gets
        // a new one.
        ContentValues values = new ContentValues();
        values.put(ClockEnum.hour.name(), clock.getHour());
        values.put(ClockEnum.minute.name(), clock.getMinute());
        values.put(ClockEnum.weekdays.name(), clock.getWeekdays());
        values.put(ClockEnum.is_on.name(), clock.isOn() ? 1 : 0);
        values.put(ClockEnum.on_time.name(), clock.getOnTimeS());
        return values;
    }
}
