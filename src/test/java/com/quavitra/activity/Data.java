/*
 * Writes test readings straight into the app's database through its DAOs, at times given as days
 * back plus a clock time. It then runs the main looper until a condition holds, and reads the
 * values that chart views hold out of their private fields by reflection.
 */
package com.quavitra.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.util.TimeUtil;
import com.baidu.wearable.sleep.Sleep;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the dashboard and history tests store and read: sport slots, days, heart rate, nights. */
final class Data {

    /** Local time daysAgo days back at hour:minute, in seconds. */
    static long at(int daysAgo, int hour, int minute) {
        // Uses the default time zone, and subtracting days rolls across month and year ends. For
        // example, daysAgo 1 at 7:30 gives yesterday 07:30:00, and the result is divided down from
        // milliseconds to seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static SQLiteDatabase db(Context context) {
        return Database.getDb(context);
    }

    /** One 15-minute slot; the day's summary is summed from the slots. */
    static void sport(Context context, int daysAgo, int hour, int minute, int steps, float calories, float metres) {
        SportDao.insertSportDetails(db(context), Arrays.asList(
                new SportDetail(at(daysAgo, hour, minute), steps, calories, metres)), false);
    }

    static void heartRate(Context context, long timeS, int bpm) {
        // timeS goes to the Heartrate in seconds and, multiplied by 1000, to TimeUtil.getDate in
        // milliseconds.
        HeartrateDao.insertHeartrateDetail(db(context), new Heartrate(TimeUtil.getDate(timeS * 1000), bpm, timeS));
    }

    /** A night from startS to endS: light, deep from +1 h, light from +4 h, deep from +5 h. */
    static void night(Context context, long startS, long endS) {
        // The four state changes are placed by offset from startS alone; endS bounds only the
        // duration row. For example, startS at 22:00 gives light 22:00, deep 23:00, light 02:00,
        // deep 03:00.
        SleepDao.insertSleepDurations(db(context), Arrays.asList(new SleepDuration(startS, endS)), false);
        SleepDao.insertSleepDetails(db(context), Arrays.asList(
                new SleepDetail(startS, SleepState.LIGHT_SLEEP),
                new SleepDetail(startS + 3600, SleepState.DEEP_SLEEP),
                new SleepDetail(startS + 4 * 3600, SleepState.LIGHT_SLEEP),
                new SleepDetail(startS + 5 * 3600, SleepState.DEEP_SLEEP)), false);
    }

    /** Runs the main looper until the condition holds (work also comes from other threads). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // No extra text is added on timeout.
        until(done, () -> "");
    }

    static void until(BooleanSupplier done, java.util.function.Supplier<String> state) throws InterruptedException {
        // Allows 20 s of wall time; each round advances the main looper by 100 ms of its own
        // clock, then sleeps 10 ms so other threads can post their work.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turned true on the last
        // round still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out; " + state.get());
        }
    }

    /** The bar heights (0..1 of the scale) a chart holds, by slot. */
    @SuppressWarnings("unchecked")
    static Map<Integer, Float> bars(View chart) throws Exception {
        // The cast is unchecked; a field of another type fails only where its values are used.
        return (Map<Integer, Float>) values(chart.findViewById(com.oppo.wearable.R.id.add_bitmap_view));
    }

    /** The nights the sleep week/month chart holds, by slot (null where there is none). */
    @SuppressWarnings("unchecked")
    static Map<Integer, Sleep> nights(View widget) throws Exception {
        return (Map<Integer, Sleep>) values(widget.findViewById(com.oppo.wearable.R.id.sleepweekhistoryview));
    }

    private static Object values(View view) throws Exception {
        // getDeclaredField sees only the view's own runtime class, so the field must be declared
        // there and not in a superclass, or NoSuchFieldException is thrown.
        Field values = view.getClass().getDeclaredField("values");
        values.setAccessible(true);
        return values.get(view);
    }
}
