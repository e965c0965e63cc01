/*
 * Replaces org.achartengine.CustomGraphicView of the chart library AChartEngine (a modified
 * GraphicalView in a copy that is not served), written from the callers SportsDetailChartView and
 * SleepDetailChartView: the view that draws a chart, keeps the px positions of its points and
 * tells a listener which point the finger is on.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;

import java.util.ArrayList;
import java.util.List;

public class CustomGraphicView extends View {

    public interface ITouchedPointListener {
        /** The finger left the chart or its plot. */
        void onTouchCancel();

        /** The finger is nearest to the point at this index of the first series. */
        void onTouchedPointChanged(int index);
    }

    private final XYChart mChart;
    private final List<Float> mXFloats = new ArrayList<Float>();
    private final List<Float> mYFloats = new ArrayList<Float>();
    private ITouchedPointListener mTouchedPointListener;
    private int mTouchedIndex = -1;

    public CustomGraphicView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    public void setmTouchedPointListener(ITouchedPointListener listener) {
        mTouchedPointListener = listener;
    }

    /** The px x of each point of the first series, from the view's left edge. */
    public List<Float> getXFloats() {
        return mXFloats;
    }

    /** The px y of each point of the first series, from the view's top edge. */
    public List<Float> getYFloats() {
        return mYFloats;
    }

    /** Draws again with the dataset and renderer as they are now. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.locatePoints(getWidth(), getHeight(), mXFloats, mYFloats);
        mChart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // The positions are taken again, so they fit the data even before the next draw.
            mChart.locatePoints(getWidth(), getHeight(), mXFloats, mYFloats);
            int index = mChart.isInPlot(event.getX(), getWidth()) ? nearestPoint(event.getX()) : -1;
            if (index == -1) {
                cancelTouch();
            } else if (index != mTouchedIndex) {
                mTouchedIndex = index;
                if (mTouchedPointListener != null) {
                    mTouchedPointListener.onTouchedPointChanged(index);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            cancelTouch();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private int nearestPoint(float x) {
        int nearest = -1;
        for (int i = 0; i < mXFloats.size(); i++) {
            if (nearest == -1 || Math.abs(mXFloats.get(i) - x) < Math.abs(mXFloats.get(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    private void cancelTouch() {
        if (mTouchedIndex != -1) {
            mTouchedIndex = -1;
            if (mTouchedPointListener != null) {
                mTouchedPointListener.onTouchCancel();
            }
        }
    }
}
