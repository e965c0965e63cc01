/*
 * A scrolling day page driven entirely by a Bundle. setBundle adopts the bundle FlipActivity
 * passes in and redraws everything. The setters for chart type, targets, totals and sleep write
 * into that same bundle object before redrawing their part. Taps go out through
 * SummaryPageCallback with the page's day index, and chart-type taps update this page first. When
 * a touch is released, the page snaps to the nearer end and reports it through
 * OnScrollToTopOrBottomListener.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.ui.activities.FlipActivity;
import com.baidu.wearable.ui.activities.FlipActivity.SportsSummaryFragment;
import com.baidu.wearable.ui.bean.SportsChartFuncType;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.R;

import java.io.Serializable;

/**
 * One day of the main pager: steps, calories and distance against their targets (the chart type
 * picks the measure shown against its target), previous/next/today, and the day's sleep below.
 * It shows, and writes back into, the shared bundle FlipActivity keeps for its day. Released
 * scrolls snap to the top or the bottom, and the other pages are told so.
 */
public class SportsSummaryPage extends ScrollView implements View.OnClickListener {
    private static final String TAG = "SportsSummaryPage";
    /**
     * Day indexes run 0 to 6 with today at 6, so 5 is yesterday and 0 is six days back. A bundle
     * without an index counts as today.
     */
    private static final int TODAY = 6;

    /**
     * Starts as an empty private bundle so the setters work before setBundle. After setBundle it
     * is the caller's object, not a copy.
     */
    private Bundle mBundle = new Bundle();
    private SummaryPageCallback mPageCallback;
    private OnScrollToTopOrBottomListener mScrollListener;
    /** The sleep shown, so an unchanged one is not drawn again. */
    private Sleep mShownSleep;

    public SportsSummaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);
        findViewById(R.id.toToday).setOnClickListener(this);
        findViewById(R.id.port_btn_title_steps).setOnClickListener(this);
        findViewById(R.id.port_btn_title_calories).setOnClickListener(this);
        findViewById(R.id.port_btn_title_miles).setOnClickListener(this);
        findViewById(R.id.target_tv).setOnClickListener(this);
    }

    public void setPageCallback(SummaryPageCallback callback) {
        mPageCallback = callback;
    }

    public void setOnScrollChangedListener(OnScrollToTopOrBottomListener listener) {
        mScrollListener = listener;
    }

    /**
     * Clearing mShownSleep first makes updateViews redraw the sleep even when the new bundle holds
     * the same object.
     */
    public void setBundle(Bundle bundle) {
        mBundle = bundle;
        mShownSleep = null;
        updateViews();
    }

    public void forceUpdatetViews(Bundle bundle) {
        setBundle(bundle);
    }

    public void setChartType(SportsChartFuncType type) {
        // Stored as the ordinal, which getChartType turns back into a constant by indexing
        // values().
        mBundle.putInt(SportsSummaryFragment.Key_ChartType, type.ordinal());
        updateSportsViews();
    }

    /**
     * The three targets go in as long, int and float, and updateSportsViews must read each one
     * with the matching getter. A Bundle getter of the wrong type returns the default.
     */
    public void setTargetValue(int steps, int calories, float distanceKm) {
        mBundle.putLong(SportsSummaryFragment.Key_Target_Steps, steps);
        mBundle.putInt(SportsSummaryFragment.Key_Target_Calories, calories);
        mBundle.putFloat(SportsSummaryFragment.Key_Target_Distance, distanceKm);
        updateSportsViews();
    }

    /** New totals of the day, from the phone's pedometer or the bracelet; distance in metres. */
    public void updateSportsData(int steps, float calories, float distanceM, FlipActivity.PairDevice device) {
        LogUtil.d(TAG, "updateSportsData from " + device + ": " + steps);
        mBundle.putInt(SportsSummaryFragment.Key_Steps, steps);
        mBundle.putFloat(SportsSummaryFragment.Key_Calories, calories);
        // Distance is stored in metres and only converted to kilometres for display.
        mBundle.putFloat(SportsSummaryFragment.Key_Distance, distanceM);
        updateSportsViews();
    }

    /** The day's sleep, or null for none. */
    public void setSleep(Sleep sleep) {
        mBundle.putSerializable(SportsSummaryFragment.Key_Sleep, sleep);
        // The identity check skips redrawing the same Sleep object. Null always redraws, so the
        // dashes appear, and a different object with equal values also redraws. The bundle is
        // updated either way.
        if (sleep != mShownSleep || sleep == null) {
            mShownSleep = sleep;
            getSleepLayout().setSleep(sleep);
        }
    }

    /** Draws the sleep even when it is the one already shown. */
    public void forceSetSleep(Sleep sleep) {
        mShownSleep = null;
        setSleep(sleep);
    }

    public CharSequence getSignTitle() {
        return ((TextView) findViewById(R.id.textview_date)).getText();
    }

    public CharSequence getSignSteps() {
        return ((TextView) findViewById(R.id.text_steps)).getText();
    }

    public CharSequence getSignCalories() {
        return ((TextView) findViewById(R.id.text_calories)).getText();
    }

    public CharSequence getSignDistance() {
        return ((TextView) findViewById(R.id.text_distances)).getText();
    }

    public LinearLayout getContentLayout() {
        return (LinearLayout) findViewById(R.id.contentLayout);
    }

    /** Scrolls to the bottom or the top, without telling the other pages. */
    public void snapToTopBottom(boolean bottom) {
        // Moves at once, not smoothly as the snap after a touch does.
        scrollTo(0, bottom ? getMaxScroll() : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view handles the gesture first; the snap is applied afterwards, on release or
        // cancel.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Past halfway goes to the bottom. With a maximum scroll of 400, a release at 201
            // snaps down and one at 200 snaps up. A child shorter than the page gives a maximum of
            // 0, so the page always goes to the top.
            boolean bottom = getScrollY() * 2 > getMaxScroll();
            smoothScrollTo(0, bottom ? getMaxScroll() : 0);
            if (mScrollListener != null) {
                // The listener is told on every release, even when the page was already at that
                // end.
                mScrollListener.OnScrollToTopOrBottom(getIndex(), bottom);
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Without a callback every tap is ignored, including the chart-type buttons, which would
        // otherwise also change this page.
        if (mPageCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_btn_left:
                mPageCallback.onPrevious(getIndex());
                break;
            case R.id.title_btn_right:
                mPageCallback.onNext(getIndex());
                break;
            case R.id.toToday:
                mPageCallback.toToday();
                break;
            case R.id.port_btn_title_steps:
                changeChartType(SportsChartFuncType.STEP);
                break;
            case R.id.port_btn_title_calories:
                changeChartType(SportsChartFuncType.CALORIE);
                break;
            case R.id.port_btn_title_miles:
                changeChartType(SportsChartFuncType.DISTANCE);
                break;
            case R.id.target_tv:
                // Passes the chart type currently stored in the bundle.
                mPageCallback.onSetTarget(getChartType());
                break;
            default:
                break;
        }
    }

    private void changeChartType(SportsChartFuncType type) {
        // The page updates its own bundle and views before the activity is told, so the new type
        // is already shown when the callback runs.
        setChartType(type);
        mPageCallback.onChangeChartType(type);
    }

    private int getMaxScroll() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    private int getIndex() {
        return mBundle.getInt(SportsSummaryFragment.Key_Index, TODAY);
    }

    private SportsChartFuncType getChartType() {
        // A missing key gives 0, which is STEP.
        return SportsChartFuncType.values()[mBundle.getInt(SportsSummaryFragment.Key_ChartType, 0)];
    }

    private SleepLayout getSleepLayout() {
        return (SleepLayout) findViewById(R.id.relativelayout_sleep_all);
    }

    private void updateViews() {
        int index = getIndex();
        TextView date = (TextView) findViewById(R.id.textview_date);
        // Today and yesterday get words. Older days are dated by subtracting whole 24-hour steps
        // from now, so index 4 is two days ago at the current time of day.
        if (index == TODAY) {
            date.setText(R.string.today);
        } else if (index == TODAY - 1) {
            date.setText(R.string.yesterday);
        } else {
            date.setText(TimeUtil.getDate(System.currentTimeMillis() - (TODAY - index) * 24L * 3600 * 1000));
        }
        // The left button is disabled on the oldest page, index 0. The right button is disabled
        // and the today button hidden on today's page.
        findViewById(R.id.title_btn_left).setEnabled(index > 0);
        findViewById(R.id.title_btn_right).setEnabled(index < TODAY);
        findViewById(R.id.toToday).setVisibility(index < TODAY ? View.VISIBLE : View.INVISIBLE);
        updateSportsViews();
        Serializable sleep = mBundle.getSerializable(SportsSummaryFragment.Key_Sleep);
        // Anything in the sleep slot that is not a Sleep is shown as none.
        setSleep(sleep instanceof Sleep ? (Sleep) sleep : null);
    }

    private void updateSportsViews() {
        int steps = mBundle.getInt(SportsSummaryFragment.Key_Steps, 0);
        float calories = mBundle.getFloat(SportsSummaryFragment.Key_Calories, 0);
        // Metres in the bundle become kilometres, so 1500 m shows 1.50.
        float distanceKm = mBundle.getFloat(SportsSummaryFragment.Key_Distance, 0) / 1000;
        ((TextView) findViewById(R.id.text_steps)).setText(String.valueOf(steps));
        ((TextView) findViewById(R.id.text_calories)).setText(String.valueOf(Math.round(calories)));
        ((TextView) findViewById(R.id.text_distances)).setText(String.format("%.2f", distanceKm));

        SportsChartFuncType type = getChartType();
        findViewById(R.id.port_btn_title_steps).setSelected(type == SportsChartFuncType.STEP);
        findViewById(R.id.port_btn_title_calories).setSelected(type == SportsChartFuncType.CALORIE);
        findViewById(R.id.port_btn_title_miles).setSelected(type == SportsChartFuncType.DISTANCE);
        // The value and the target come from the measure the chart type picks. Progress is the
        // value as a percent of the target, capped at 100, and 0 when there is no target. For
        // example, 6000 of 8000 steps gives 75, and 7999 of 8000 truncates to 99.
        double value;
        double target;
        // Step and calorie targets show as whole numbers; the distance target shows with two
        // decimals in km.
        String targetText;
        String unit;
        if (type == SportsChartFuncType.CALORIE) {
            value = calories;
            target = mBundle.getInt(SportsSummaryFragment.Key_Target_Calories, 0);
            targetText = String.valueOf((int) target);
            unit = getContext().getString(R.string.calorie_unit);
        } else if (type == SportsChartFuncType.DISTANCE) {
            value = distanceKm;
            target = mBundle.getFloat(SportsSummaryFragment.Key_Target_Distance, 0);
            targetText = String.format("%.2f", target);
            unit = getContext().getString(R.string.km);
        } else {
            value = steps;
            // Read as a long, to match the putLong in setTargetValue.
            target = mBundle.getLong(SportsSummaryFragment.Key_Target_Steps, 0);
            targetText = String.valueOf((long) target);
            unit = getContext().getString(R.string.steps);
        }
        ((TextView) findViewById(R.id.target_tv)).setText(
                getContext().getString(R.string.str_chart_sport_target) + " " + targetText + " " + unit);
        ((ProgressBar) findViewById(R.id.center_progress)).setProgress(
                target > 0 ? (int) Math.min(100, value * 100 / target) : 0);
    }

    /**
     * What a page asks of its activity.
     */
    public interface SummaryPageCallback {
        /**
         * The callbacks receive the page's own day index, so the activity can move relative to it.
         */
        void onPrevious(int dayIndex);

        void onNext(int dayIndex);

        void onChangeChartType(SportsChartFuncType type);

        void onSetTarget(SportsChartFuncType type);

        void toToday();

        void operationOnConn(int operation);
    }

    /**
     * Told when a page's scroll has snapped to the top or the bottom.
     */
    public interface OnScrollToTopOrBottomListener {
        /**
         * bottom is true when the page snapped to its bottom; currentIndex is the reporting page's
         * day index.
         */
        void OnScrollToTopOrBottom(int currentIndex, boolean bottom);
    }
}
