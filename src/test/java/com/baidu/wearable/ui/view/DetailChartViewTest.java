/*
 * Tests the sports and sleep detail charts hosted in layout_chart_view, which provides the chart
 * frame, the floating tip box and the dotted line. Each chart produces a CustomGraphicView. show()
 * attaches it, lays it out and draws it onto a recording canvas, so the drawn circles and texts
 * can be checked against the point coordinates the view exposes. touch() sends events at a point's
 * x position, and the tip box and dotted line shared by both charts are then checked for position,
 * visibility and text.
 */
package com.baidu.wearable.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wearable.ui.bean.ChartDateType;
import com.baidu.wearable.ui.bean.SleepChartFuncType;
import com.baidu.wearable.ui.bean.SportsChartFuncType;
import com.baidu.wearable.ui.widget.ChartBoxTipView;
import com.oppo.wearable.R;

import org.achartengine.CustomGraphicView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The detail charts as a detail screen holds them: layout_chart_view with the chart in its frame. */
@RunWith(RobolectricTestRunner.class)
public class DetailChartViewTest {
    /**
     * Expected dot colour for points at or above the target.
     */
    private static final int ORANGE = 0xffea6700;
    /**
     * Expected dot colour for points below the target.
     */
    private static final int GREEN = 0xff03b171;

    private Activity mActivity;
    private FrameLayout mFrame;
    private ChartBoxTipView mTip;
    private ImageView mDottedLine;

    @Before
    public void setUp() {
        // A plain Activity is enough to host the layout, and every test starts from a fresh one.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mActivity.setContentView(R.layout.layout_chart_view);
        mFrame = (FrameLayout) mActivity.findViewById(R.id.framelayout_day_detail_chart);
        mTip = (ChartBoxTipView) mActivity.findViewById(R.id.chart_moving_box_tip);
        mDottedLine = (ImageView) mActivity.findViewById(R.id.dotted_line);
    }

    @Test
    public void sportsDayChartDrawsTheValuesAndATouchShowsThePointsTip() {
        double[] steps = new double[24];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 1000 + 500 * i; // 1000 .. 12500, the target 10000 is reached from hour 18
        }
        SportsDetailChartView chart = new SportsDetailChartView(mActivity, mTip, mDottedLine);
        CustomGraphicView view = (CustomGraphicView) chart.execute(SportsChartFuncType.STEP,
                Arrays.asList(steps), 10000, 0);
        ShadowCanvas canvas = show(view);

        List<Float> xs = view.getXFloats();
        List<Float> ys = view.getYFloats();
        assertEquals(24, xs.size());
        for (int i = 0; i < steps.length; i++) {
            // Heights above the first point grow with the value; every point has a dot in the
            // colour of its side of the target.
            assertEquals((steps[i] - steps[0]) / (steps[23] - steps[0]),
                    (ys.get(0) - ys.get(i)) / (ys.get(0) - ys.get(23)), 1e-3);
            // The comparison is >=, so hour 18, whose value equals the target exactly, must be
            // orange.
            assertEquals(steps[i] >= 10000 ? ORANGE : GREEN, circleColorAt(canvas, xs.get(i), ys.get(i)));
        }
        assertTrue(xs.get(0) < xs.get(23));
        List<String> texts = texts(canvas);
        assertTrue(texts.containsAll(Arrays.asList("10000", "00:00", "6:00", "12:00", "18:00")));

        touch(view, MotionEvent.ACTION_DOWN, xs.get(18));
        assertTip("18:00", "10000");
        idle();
        // The box is centred by the width it was last laid out with (texts of the same length).
        touch(view, MotionEvent.ACTION_MOVE, xs.get(20) + 2);
        assertTip("20:00", "11000");
        idle();
        // Centred over the point, with the dotted line hanging from it to 15 px above the point.
        assertEquals(xs.get(20), mTip.getLeft() + mTip.getWidth() / 2f, 1);
        ViewGroup.MarginLayoutParams line = (ViewGroup.MarginLayoutParams) mDottedLine.getLayoutParams();
        // The line's left margin is the point's x, truncated to an int, minus 3.
        assertEquals((int) (float) xs.get(20) - 3, line.leftMargin);
        assertEquals(View.VISIBLE, mDottedLine.getVisibility());
        assertEquals(ys.get(20) - 15, mDottedLine.getBottom(), 1);
        // The touched point is drawn as a ring.
        canvas = show(view);
        // There is one dot per point, 24 in all, so any circle beyond 24 is the extra ring drawn
        // around the touched point.
        assertTrue(canvas.getCirclePaintHistoryCount() > 24);

        touch(view, MotionEvent.ACTION_UP, xs.get(20));
        assertEquals(View.GONE, mTip.getVisibility());
        assertEquals(View.GONE, mDottedLine.getVisibility());
    }

    @Test
    public void sleepChartDrawsTheWeekAndTheMonthTipShowsThePlottedDay() {
        double[] sleep = new double[40];
        for (int i = 0; i < sleep.length; i++) {
            // The value for day i is 6 h plus i minutes, so the last index, 39, gives 21600 + 2340
            // = 23940 s, shown as 6:39.
            sleep[i] = 6 * 3600 + 60 * i; // 6:00, 6:01, ... the newest day is 6:39
        }
        SleepDetailChartView chart = new SleepDetailChartView(mActivity, mTip, mDottedLine);
        CustomGraphicView view = (CustomGraphicView) chart.execute(Arrays.asList(sleep), 0);
        ShadowCanvas canvas = show(view);
        // The week: the last seven days, each value written over its point, no tip on touch.
        assertEquals(7, view.getXFloats().size());
        // The week view plots the last seven values, indices 33 to 39, so 6:33 through 6:39 are
        // drawn along with today's date.
        assertTrue(texts(canvas).containsAll(Arrays.asList("6:33", "6:36", "6:39", today())));
        touch(view, MotionEvent.ACTION_DOWN, view.getXFloats().get(6));
        assertEquals(View.GONE, mTip.getVisibility());
        touch(view, MotionEvent.ACTION_UP, view.getXFloats().get(6));

        chart.updateData(ChartDateType.MONTH, SleepChartFuncType.TOTAL_SLEEP, Arrays.asList(sleep), 28800, 0);
        show(view);
        // The month view plots 31 points, the last 31 of the 40 values (indices 9 to 39).
        assertEquals(31, view.getXFloats().size());
        // The newest point is today's, and the tip shows that day's value.
        touch(view, MotionEvent.ACTION_DOWN, view.getXFloats().get(30));
        assertTip(today(), "6:39");
        touch(view, MotionEvent.ACTION_MOVE, view.getXFloats().get(0));
        // The first month point is dated 30 days back and holds index 9, whose value is 6 h 9 min.
        assertTip(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 30 * 86400000L)), "6:09");
    }

    /**
     * Adds the view to the frame only once, idles so it gets laid out, then draws it into a bitmap
     * of its own size and returns the recording shadow. Layout must give a non-zero size, because
     * createBitmap rejects a width or height of zero.
     */
    private ShadowCanvas show(CustomGraphicView view) {
        if (view.getParent() == null) {
            mFrame.addView(view);
        }
        idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a single event at the given x and the view's vertical middle, dispatches it, and
     * recycles it.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void assertTip(String date, String value) {
        assertEquals(View.VISIBLE, mTip.getVisibility());
        assertEquals(date, ((TextView) mTip.findViewById(R.id.moving_box_date)).getText().toString());
        assertEquals(value, ((TextView) mTip.findViewById(R.id.moving_box_content)).getText().toString());
    }

    /**
     * Returns the paint colour of the first recorded circle whose centre equals the point exactly.
     * Exact float equality works because the chart draws at the same coordinates it exposes. If no
     * circle matches, it fails with the point.
     */
    private static int circleColorAt(ShadowCanvas canvas, float x, float y) {
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            if (circle.centerX == x && circle.centerY == y) {
                return circle.paint.getColor();
            }
        }
        throw new AssertionError("no point drawn at " + x + "," + y);
    }

    /**
     * All drawn strings in drawing order; the assertions check membership, so the order does not
     * matter.
     */
    private static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * Today's date in the MM-dd form that the sleep chart uses for its labels and tips.
     */
    private static String today() {
        return new SimpleDateFormat("MM-dd").format(new Date());
    }
}
