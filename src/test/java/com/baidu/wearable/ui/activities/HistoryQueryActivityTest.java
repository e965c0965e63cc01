/*
 * Checks the history flow. HistoryQueryActivity turns the picked year, month and day into a
 * dd-MM-yyyy extra, and HistoryDayInfoActivity reads the seeded sport and sleep rows for that day
 * and shows the derived totals. A date after today is refused with a toast, and the screen
 * finishes.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryQueryActivityTest {

    /**
     * Reads the current text of a view on the day-info screen.
     */
    private static String text(HistoryDayInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPickedDayShowsItsSportAndSleep() {
        // Local midnight three days ago. Its value in seconds is the reference for the sleep rows.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnightS = day.getTimeInMillis() / 1000;

        HistoryQueryActivity query = Robolectric.buildActivity(HistoryQueryActivity.class).setup().get();
        ((HorizontalNumberPicker) query.findViewById(R.id.birth_year_picker)).setValue(day.get(Calendar.YEAR));
        ((HorizontalNumberPicker) query.findViewById(R.id.birth_month_picker)).setValue(day.get(Calendar.MONTH) + 1);
        ((HorizontalNumberPicker) query.findViewById(R.id.birth_day_picker)).setValue(day.get(Calendar.DAY_OF_MONTH));
        query.findViewById(R.id.launch_product_query).performClick();
        Intent show = shadowOf(query).getNextStartedActivity();
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
        // The extra uses dd-MM-yyyy, while the summary row below is keyed by yyyy-MM-dd.
        assertEquals(date, show.getStringExtra(HistoryDayInfoActivity.KEY_DATA_QUERY));

        // 8000 steps, calories 321.6 shown as "321", and distance 5550 shown as "5.6".
        SportDao.insertSportSummaries(Database.getDb(query), Collections.singletonList(new SportSummary(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), 8000, 321.6f, 5550f)));
        // Sleep starts one hour before the picked day's midnight and lasts 8 h, yet it is expected
        // under the picked day.
        long sleepStartS = midnightS - 3600;
        SleepDao.insertSleepDurations(Database.getDb(query),
                Collections.singletonList(new SleepDuration(sleepStartS, sleepStartS + 8 * 3600)), false);
        // Awake for the first 30 min, then light sleep, then deep sleep from +3 h. This gives 8 h
        // − 0:30 = "7:30" asleep, 7.5 / 8 = 93.75% shown as "93%", and "0:30" to fall asleep.
        SleepDao.insertSleepDetails(Database.getDb(query), Arrays.asList(
                new SleepDetail(sleepStartS, SleepState.AWAKE),
                new SleepDetail(sleepStartS + 1800, SleepState.LIGHT_SLEEP),
                new SleepDetail(sleepStartS + 3 * 3600, SleepState.DEEP_SLEEP)), false);

        HistoryDayInfoActivity info = Robolectric.buildActivity(HistoryDayInfoActivity.class, show).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, text(info, R.id.query_day_tv));
        assertEquals("8000", text(info, R.id.step_tv_));
        assertEquals("321", text(info, R.id.calories_tv_));
        assertEquals("5.6", text(info, R.id.distance_tv_));
        assertEquals("7:30", text(info, R.id.total_sleep_tv_));
        assertEquals("93%", text(info, R.id.sleep_efficiency_tv_));
        assertEquals("0:30", text(info, R.id.sleep_consuming_tv_));
    }

    @Test
    public void aDayAfterTodayIsRefused() {
        Calendar tomorrow = Calendar.getInstance();
        // The date is tomorrow, which is after today.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Intent show = new Intent().putExtra(HistoryDayInfoActivity.KEY_DATA_QUERY,
                new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(tomorrow.getTime()));
        HistoryDayInfoActivity info = Robolectric.buildActivity(HistoryDayInfoActivity.class, show).setup().get();
        assertEquals(info.getString(R.string.can_query_month_data), ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
    }
}
