/*
 * Drives the history screen under Robolectric with sport, heart-rate and sleep records written
 * through Data, then reads back the texts of the title, the circles and the detail rows and the
 * bar values of the charts. Each test opens the screen in one model and waits with Data.until for
 * the figures, which appear only after a load. It moves between day, week and month with onSelect,
 * and to earlier periods with swipes, onChange or onClick_ReturnToday. Every expected number is a
 * sum, mean or ratio of the records written at the start of that test.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.sleep.Sleep;
import com.oppo.wearable.R;
import com.quavitra.util.SlidingHistory;
import com.quavitra.widget.SleepHistoryDetailWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ACT_HistoryTest {

    /**
     * Builds and sets up the activity with the model in the intent extra, then waits until the
     * title has text, so no test reads a figure before the screen has filled in its first period.
     */
    private ACT_History open(int model) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACT_History.class)
                .putExtra(ACT_History.KEY_MODEL, model);
        ACT_History activity = Robolectric.buildActivity(ACT_History.class, intent).setup().get();
        Data.until(() -> text(activity, R.id.act_title_name_tv).length() > 0);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The circle of the shown period: the last one of the row. */
    private static View circle(ACT_History activity) {
        LinearLayout row = activity.findViewById(R.id.ll_center_circle);
        return row.getChildAt(row.getChildCount() - 1);
    }

    private static String circleText(ACT_History activity, int id) {
        return ((TextView) circle(activity).findViewById(id)).getText().toString();
    }

    /**
     * Polls until the shown period's circle shows exactly value; reading at once could see the
     * text of the period shown before.
     */
    private static void waitFor(ACT_History activity, String value) throws Exception {
        Data.until(() -> value.equals(circleText(activity, R.id.value_)));
    }

    @Test
    public void stepsOfDayWeekAndMonthAgainstTheTarget() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A target of 1000 steps a day; the week goal 7000 and the month goal 31000 below are this
        // times 7 and times 31.
        PlanPreference.getInstance(app).saveTargetStep(1000);
        // After the context come days back, hour, minute, steps, calories and a last figure: today
        // sums to 300 + 200 = 500 steps, 30 + 20 = 50 calories and 250 + 150 = 400, which shows as
        // 0.40.
        Data.sport(app, 0, 0, 15, 300, 30, 250);
        Data.sport(app, 0, 9, 0, 200, 20, 150);
        Data.sport(app, 1, 12, 0, 400, 40, 320);
        Data.sport(app, 6, 12, 0, 100, 10, 80);
        Data.sport(app, 7, 12, 0, 700, 70, 560);
        Data.sport(app, 10, 12, 0, 800, 80, 640);

        ACT_History activity = open(ACT_History.MODEL_STEP);
        waitFor(activity, "500");
        assertEquals("Today", text(activity, R.id.act_title_name_tv));
        assertEquals("Goal 1000.0", circleText(activity, R.id.target_tv));
        // 500 of the 1000 target gives Done 50.0%.
        assertEquals("Done 50.0%", circleText(activity, R.id.per_));
        assertEquals("0.40", text(activity, R.id.history_distance_tv));
        assertEquals("0", text(activity, R.id.history_active_time_h_tv));
        assertEquals("30", text(activity, R.id.history_active_time_m_tv));
        Map<Integer, Float> bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        // The day chart scales steps against 2000, so the 300 steps of hour 0 give 0.15 and the
        // 200 of hour 9 give 0.1.
        assertEquals(300 / 2000f, bars.get(0), 1e-4);
        assertEquals(200 / 2000f, bars.get(9), 1e-4);
        // The left button shows the calories of the same day, and back.
        activity.findViewById(R.id.history_left_bottom).performClick();
        waitFor(activity, "50");
        assertEquals("Calories", circleText(activity, R.id.tips_name_tv));
        // Calories scale against 100, so the 30 of hour 0 give 0.3.
        assertEquals(30 / 100f, Data.bars(activity.findViewById(R.id.bitmap_widget)).get(0), 1e-4);
        activity.findViewById(R.id.history_left_bottom).performClick();
        waitFor(activity, "500");

        // The week is the last seven days with today in the last column.
        activity.onSelect(1);
        // Days 0 to 6 back hold 500 + 400 + 100 = 1000 steps, and 1000 / 7000 = 14.3%; the week
        // chart scales against 20000 with six days back in column 0 and today in column 6.
        waitFor(activity, "1000");
        assertEquals("This week", text(activity, R.id.act_title_name_tv));
        assertEquals("Goal 7000.0", circleText(activity, R.id.target_tv));
        assertEquals("Done 14.3%", circleText(activity, R.id.per_));
        bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        assertEquals(500 / 20000f, bars.get(6), 1e-4);
        assertEquals(100 / 20000f, bars.get(0), 1e-4);

        activity.onSelect(2);
        // 2500 is the sum of all six records, 500 + 400 + 100 + 700 + 800; the month chart puts
        // today in column day-of-month minus one.
        waitFor(activity, "2500");
        assertEquals("This month", text(activity, R.id.act_title_name_tv));
        assertEquals("Goal 31000.0", circleText(activity, R.id.target_tv));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(500 / 20000f, Data.bars(activity.findViewById(R.id.bitmap_widget)).get(today - 1), 1e-4);

        // A swipe to the right goes one week back; "today" comes back.
        activity.onSelect(1);
        waitFor(activity, "1000");
        SlidingHistory sliding = activity.findViewById(R.id.sliding_history);
        // One page of the sliding view is 261 dp turned into pixels by the screen density; each
        // gesture below covers 0.7 of it.
        float page = 261 * activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A long swipe to the left on the newest week stays on it.
        sliding.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10 + page * 0.7f, 50, 0));
        sliding.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 50, 0));
        // Down and up share one down time and lie 100 ms apart, so each pair acts as one quick
        // gesture.
        sliding.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        sliding.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + page * 0.7f, 50, 0));
        Data.until(() -> "1 weeks ago".equals(text(activity, R.id.act_title_name_tv)));
        LinearLayout row = activity.findViewById(R.id.ll_center_circle);
        // A week back covers days 7 to 13, so 700 + 800 = 1500, read from the second-to-last
        // circle of the row rather than the last.
        Data.until(() -> "1500".equals(((TextView) row.getChildAt(row.getChildCount() - 2)
                .findViewById(R.id.value_)).getText().toString()));
        // Called with a null view, as no click is needed to reach it.
        activity.onClick_ReturnToday(null);
        Data.until(() -> "This week".equals(text(activity, R.id.act_title_name_tv)));
    }

    @Test
    public void heartRateOfDayAndWeekIncludingTheFirstHourAndDay() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Data.at takes days back, hour and minute: readings today at 00:20 and 10:00 and six days
        // back at 00:30, so the first hour and the first day of the week each hold one.
        Data.heartRate(app, Data.at(0, 0, 20), 60);
        Data.heartRate(app, Data.at(0, 10, 0), 80);
        Data.heartRate(app, Data.at(6, 0, 30), 100);

        ACT_History activity = open(ACT_History.MODEL_STEP);
        activity.findViewById(R.id.history_right_bottom).performClick();
        // The right button switches to heart rate; the day value 70 is the mean of 60 and 80.
        waitFor(activity, "70");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heart_rate_history_widget).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_left).getVisibility());
        Map<Integer, Float> bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        // Heart rate scales against 200: 60 in column 0 gives 0.3 and 80 in column 10 gives 0.4.
        assertEquals(60 / 200f, bars.get(0), 1e-4);
        assertEquals(80 / 200f, bars.get(10), 1e-4);

        activity.onSelect(1);
        // The week value 80 is the mean of all three readings, (60 + 80 + 100) / 3, not of the two
        // day means, which would give 85; column 0 holds 100 from six days back and column 6
        // today's mean 70.
        waitFor(activity, "80");
        bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        assertEquals(100 / 200f, bars.get(0), 1e-4);
        assertEquals(70 / 200f, bars.get(6), 1e-4);
    }

    @Test
    public void sleepOfADayAndTheWeekBars() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Last night 23:00-07:00: 1 h light, 3 h deep, 1 h light, 3 h deep.
        Data.night(app, Data.at(1, 23, 0), Data.at(0, 7, 0));
        // Nights ending two and eight days back: only the first lies in this week, the second in
        // the week before.
        Data.night(app, Data.at(3, 23, 0), Data.at(2, 7, 0));
        Data.night(app, Data.at(9, 23, 0), Data.at(8, 7, 0));

        ACT_History activity = open(ACT_History.MODEL_SLEEP);
        // 8.00h is the 6 h of deep and 2 h of light sleep of the night that ended today.
        Data.until(() -> "8.00h".equals(circleText(activity, R.id.value_)), () -> circleText(activity, R.id.value_));
        assertEquals("Deep sleep 6h 0m", circleText(activity, R.id.per_));
        assertEquals("Light sleep 2h 0m", circleText(activity, R.id.target_tv));
        assertEquals("6", text(activity, R.id.history_deep_time_h_tv));
        assertEquals("2", text(activity, R.id.history_light_time_h_tv));
        assertEquals("3", text(activity, R.id.history_turn_time_s_tv));
        assertEquals("23:00", text(activity, R.id.start_time_tv));
        assertEquals("07:00", text(activity, R.id.end_time_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_detail).getVisibility());
        // The night fills the chart: 600 px for 480 minutes, so deep sleep from +1 h ends at +4 h = 300 px.
        View chart = activity.findViewById(R.id.sleepdaydetailview);
        List<Float> ends = new ArrayList<>();
        chart.layout(0, 0, 600, 90);
        // A Canvas whose drawRect only records each right edge, so the segments are read without
        // pixels; 600 px over 480 minutes is 1.25 px a minute.
        chart.draw(new Canvas(Bitmap.createBitmap(600, 90, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                ends.add(right);
            }
        });
        // Segments end at 60, 240, 300 and 480 minutes: 75, 300, 375 and 600 px.
        assertEquals(Arrays.asList(75f, 300f, 375f, 600f), ends);

        activity.onSelect(1);
        // Two nights fall in the last seven days: 8 + 8 = 16 h.
        Data.until(() -> "16.00h".equals(circleText(activity, R.id.value_)));
        View bars = activity.findViewById(R.id.sleephistorydetailwidget);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // Keys are columns with today in 6: the night ending today sits in 6, the one ending two
        // days back in 4, and yesterday's column has none.
        Map<Integer, Sleep> nights = Data.nights(bars);
        assertEquals(Data.at(0, 7, 0), nights.get(6).getSleepDuration().getEndTime());
        assertEquals(Data.at(2, 7, 0), nights.get(4).getSleepDuration().getEndTime());
        assertNull(nights.get(5));
        // As many labels as the axis has places: the last one shows too.
        ((SleepHistoryDetailWidget) bars).setX(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
        LinearLayout axis = bars.findViewById(R.id.x_ll_x);
        // Child 7 is the eighth place, which must take the eighth label.
        assertEquals("8", ((TextView) axis.getChildAt(7)).getText().toString());

        // A week back: the night of 8 days ago.
        activity.onChange(1);
        Data.until(() -> "1 weeks ago".equals(text(activity, R.id.act_title_name_tv)));
        LinearLayout row = activity.findViewById(R.id.ll_center_circle);
        Data.until(() -> "8.00h".equals(((TextView) row.getChildAt(row.getChildCount() - 2)
                .findViewById(R.id.value_)).getText().toString()));
        // A week back the columns run from 13 to 7 days back, so the night ending 8 days back
        // lands in column 5.
        assertEquals(Data.at(8, 7, 0), Data.nights(bars).get(5).getSleepDuration().getEndTime());
        activity.onSelect(2);
        // The earlier offset is kept when switching to month, so the title names last month.
        Data.until(() -> "Last month".equals(text(activity, R.id.act_title_name_tv)));

        // Yesterday had no night: its day shows none, not a night shown before.
        activity.onSelect(0);
        Data.until(() -> activity.findViewById(R.id.sleep_detail).getVisibility() == View.VISIBLE);
        assertEquals("Yesterday", text(activity, R.id.act_title_name_tv));
        assertEquals("0", text(activity, R.id.history_deep_time_h_tv));

        // This month: each night on the day it ended, the days between empty.
        activity.onChange(0);
        // onChange(0) brings the offset back to the current period before the month is shown.
        activity.onSelect(2);
        Data.until(() -> "24.00h".equals(circleText(activity, R.id.value_)));
        nights = Data.nights(bars);
        // Zero-based column of today in the month chart.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(Data.at(0, 7, 0), nights.get(today).getSleepDuration().getEndTime());
        // Two days back is in this month only from the third day on; before that the night ending
        // then lies in the month before.
        if (today >= 2) {
            assertNull(nights.get(today - 1));
            assertEquals(Data.at(2, 7, 0), nights.get(today - 2).getSleepDuration().getEndTime());
        }
    }
}
