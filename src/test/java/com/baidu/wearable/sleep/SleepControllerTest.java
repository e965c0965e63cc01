/*
 * Checks that SleepController turns stored sleep durations and state changes into per-day Sleep
 * summaries, and that it answers on the main thread. storeNight writes one day's events into the
 * shared database. Each test then asks the controller for sleeps and idles the main looper so the
 * listener can fire. The results are read from the fields that the listener fills in.
 */
package com.baidu.wearable.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepControllerTest {

    /**
     * Seconds in an hour. Every timestamp in this test is in seconds, not milliseconds.
     */
    private static final long H = 3600;

    /**
     * The controller is given the same application context, so it reads the rows that storeNight
     * writes through this database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = Database.getDb(context);

    /**
     * Stays null until the listener runs, which lets the first test prove that the answer is not
     * delivered synchronously.
     */
    private List<Sleep> received;
    /**
     * Records the looper the callback ran on, so the test can assert that delivery happens on the
     * main thread.
     */
    private Looper answeredOn;

    private final SleepController.SleepListener listener = new SleepController.SleepListener() {
        @Override
        public void onReceive(List<Sleep> sleeps) {
            received = sleeps;
            answeredOn = Looper.myLooper();
        }
    };

    /** A night from 23:00 to 07:00 the next day, ending on the given day. */
    private void storeNight(long dayS) {
        // The day's timestamp is its midnight, so one hour earlier is 23:00 of the previous day.
        long bed = dayS - H;
        // Three durations are stored: the 8-hour night from 23:00 to 07:00, a 30-minute nap at
        // 13:00 and a 30-second log at 20:00. The last argument is true for these rows and for the
        // details.
        SleepDao.insertSleepDurations(db, Arrays.asList(new SleepDuration(bed, dayS + 7 * H),
                new SleepDuration(dayS + 13 * H, dayS + 13 * H + 30 * 60),
                new SleepDuration(dayS + 20 * H, dayS + 20 * H + 30)), true);
        // The states are awake at 23:00, light at 23:30, deep at 01:00, light at 03:00 and awake
        // at 06:30. That gives 2 h of deep sleep (01:00–03:00) and 5 h of light sleep (1.5 h + 3.5
        // h).
        SleepDao.insertSleepDetails(db, Arrays.asList(new SleepDetail(bed, SleepState.AWAKE),
                new SleepDetail(bed + H / 2, SleepState.LIGHT_SLEEP), new SleepDetail(dayS + H, SleepState.DEEP_SLEEP),
                new SleepDetail(dayS + 3 * H, SleepState.LIGHT_SLEEP),
                new SleepDetail(dayS + 6 * H + H / 2, SleepState.AWAKE)), true);
    }

    @Test
    public void buildsTheDaysNightFromStoredEventsOnTheMainThread() {
        // getTimestamp returns milliseconds, so dividing by 1000 gives the day's midnight in
        // seconds.
        long day = TimeUtil.getTimestamp("2026-12-14") / 1000;
        storeNight(day);

        SleepController.getSleeps(context, day, day + 24 * H, listener);
        assertNull(received);
        // The controller's answer is only delivered once the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(Looper.getMainLooper(), answeredOn);
        // The nap and the half-minute log of the same day give way to the night.
        assertEquals(1, received.size());
        Sleep sleep = received.get(0);
        assertEquals("2026-12-14", sleep.getDate());
        assertEquals(2 * H, sleep.getTotalDeepSleepInSeconds());
        assertEquals(5 * H, sleep.getTotalLightSleepInSeconds());
        assertEquals(7 * H, sleep.getTotalSleepInSeconds());
        // Efficiency is 7 h asleep out of 8 h in bed, which is 0.875.
        assertEquals(7.0 / 8, sleep.getSleepEfficiency(), 1e-9);
        // Falling asleep takes 30 minutes, from bed at 23:00 to the first light sleep at 23:30.
        assertEquals(H / 2, sleep.getSleepConsumeInSeconds());
    }

    @Test
    public void someDaysReachBackFromToday() {
        // Converting to a date string and back gives midnight of the current day in seconds.
        long today = TimeUtil.getTimestamp(TimeUtil.getDate(System.currentTimeMillis())) / 1000;
        storeNight(today);
        // The day two days back, as a midnight found through its date string. Its night falls
        // inside the six-day window.
        storeNight(TimeUtil.getTimestamp(TimeUtil.getDate((today - 2 * 24 * H) * 1000)) / 1000);
        // The night eight days back falls outside the six-day window, so it must not be returned.
        storeNight(TimeUtil.getTimestamp(TimeUtil.getDate((today - 8 * 24 * H) * 1000)) / 1000);

        SleepController.getMaxSleepSomeDays(context, 6, listener);
        shadowOf(Looper.getMainLooper()).idle();

        // Only today's night and the one from two days ago are counted. Today's comes second, so
        // the list runs from oldest to newest.
        assertEquals(2, received.size());
        assertEquals(TimeUtil.getDate(today * 1000), received.get(1).getDate());
    }
}
