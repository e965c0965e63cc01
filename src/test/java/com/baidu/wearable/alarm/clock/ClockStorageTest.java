/*
 * Stores two clocks and reads them back through ClockManager and ClockStorage, whose listener is
 * called on the main looper rather than during the read call. It checks the order of the results
 * and that a one-off clock from an earlier day reads as expired until it is switched off.
 */
package com.baidu.wearable.alarm.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = Database.getDb(context);
    private List<Clock> clocks;

    /**
     * The listener only saves the result in the field, so each read must be followed by idling the
     * main looper before the field is looked at.
     */
    private final ClockStorage.SelectClockListener listener = new ClockStorage.SelectClockListener() {
        @Override
        public void onResult(List<Clock> result) {
            clocks = result;
        }
    };

    @Test
    public void clocksAreStoredAndReadBackByTimeOfDay() {
        // Clock times are in seconds; this is two days before now.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
        // A weekday value of 0 marks this 9:30 clock as a one-off, unlike the next one with its
        // non-zero mask.
        ClockStorage.insertClock(db, new Clock(0, 9, 30, 0, true, twoDaysAgo));
        ClockStorage.insertClock(db, new Clock(0, 6, 45, 0x1f, true, twoDaysAgo));

        ClockManager.getClockFromDb(context, listener);
        // Nothing is delivered until the main looper runs.
        assertNull(clocks);
        shadowOf(Looper.getMainLooper()).idle();

        // The results are ordered by time of day, so the 6:45 clock comes before the 9:30 one,
        // whatever the order of insertion.
        assertEquals(2, clocks.size());
        Clock weekdays = clocks.get(0);
        Clock once = clocks.get(1);
        assertEquals(45, weekdays.getMinute());
        assertEquals(0x1f, weekdays.getWeekdays());
        assertFalse(weekdays.isExpire());
        // Rang once, two days ago: expired; switched off and written back, it stays off.
        assertTrue(once.isExpire());
        once.setOn(false);
        // The update takes a null listener when the caller doesn't need a callback.
        ClockStorage.updateClock(db, once, null);
        ClockStorage.selectClock(db, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clocks.get(1).isOn());
        // A one-off clock that is off no longer counts as expired.
        assertFalse(clocks.get(1).isExpire());
    }
}
