/*
 * Draws the value in the middle third and value-1 and value+1 in the outer thirds, hiding a
 * neighbour that would fall outside the range. setMinValue, setMaxValue and setValue keep mValue
 * within [mMinValue, mMaxValue] and redraw. Only touch goes through changeValueByUser, so changes
 * made in code never reach the listener. The gesture state in mDownX, mLastStepX and mDragged is
 * set on ACTION_DOWN and read by the later moves and by the release.
 */
package com.baidu.wearable.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A number picker laid out in a row: the current value in the middle, its neighbours at the
 * sides. Dragging sideways steps through the values (one step per third of the width), a tap on a
 * neighbour picks it; each change made by the user is told to the listener.
 */
public class HorizontalNumberPicker extends View {

    public interface OnValueChangeListener {
        void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal);
    }

    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener mListener;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    /**
     * X where the finger went down; the release uses it to decide which third was tapped.
     */
    private float mDownX;
    /**
     * X that drag steps are counted from. It moves only by whole steps, so distance short of a
     * step carries over into the next move.
     */
    private float mLastStepX;
    /**
     * Set once any move has stepped the value, so the release is then not treated as a tap.
     */
    private boolean mDragged;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Index 0 is textColorPrimary and index 1 is textColorSecondary, read in that order below;
        // black and gray are used when the theme defines neither.
        TypedArray colors = context.obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        mValuePaint.setColor(colors.getColor(0, Color.BLACK));
        mValuePaint.setTextSize(24 * density);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mSidePaint.setColor(colors.getColor(1, Color.GRAY));
        colors.recycle();
        mSidePaint.setTextSize(16 * density);
        mSidePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A minimum above the maximum pulls the maximum up with it, and then the value is clamped
     * again; e.g. range 0..10 with value 3, then setMinValue(5), gives range 5..10 and value 5.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mMaxValue < minValue) {
            mMaxValue = minValue;
        }
        setValue(mValue);
    }

    /**
     * Mirrors setMinValue: range 5..10 with value 8, then setMaxValue(2), gives range 2..2 and
     * value 2.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > maxValue) {
            mMinValue = maxValue;
        }
        setValue(mValue);
    }

    /**
     * Out-of-range input is clamped silently and the listener is not told.
     */
    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(value, mMaxValue));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * The listener hears only real changes, so a drag pushing past either end of the range fires
     * nothing.
     */
    private void changeValueByUser(int value) {
        int old = mValue;
        setValue(value);
        if (old != mValue && mListener != null) {
            mListener.onValueChange(this, old, mValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is twice the centre text size and width is four times the width of four digits;
        // resolveSize keeps both within the parent's limits.
        int height = (int) (mValuePaint.getTextSize() * 2);
        int width = (int) (mValuePaint.measureText("0000") * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float third = getWidth() / 3f;
        // Subtracting the mean of ascent and descent centres the glyphs on the middle line. The
        // smaller side texts reuse this baseline.
        float baseline = getHeight() / 2f - (mValuePaint.ascent() + mValuePaint.descent()) / 2;
        canvas.drawText(String.valueOf(mValue), third * 1.5f, baseline, mValuePaint);
        if (mValue > mMinValue) {
            canvas.drawText(String.valueOf(mValue - 1), third * 0.5f, baseline, mSidePaint);
        }
        if (mValue < mMaxValue) {
            canvas.drawText(String.valueOf(mValue + 1), third * 2.5f, baseline, mSidePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One step is a third of the width, and at least 1 pixel so a zero-width view never
        // divides by zero.
        float step = Math.max(getWidth() / 3f, 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastStepX = mDownX;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A leftward drag gives positive steps, which raise the value. The cast truncates:
                // with step 100, a finger 250 px left of mLastStepX gives 2 steps, mLastStepX
                // moves 200 px left, and 50 px is left for the next move.
                int steps = (int) ((mLastStepX - event.getX()) / step);
                if (steps != 0) {
                    mDragged = true;
                    mLastStepX -= steps * step;
                    changeValueByUser(mValue + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no step counts as a tap. The left third lowers the value, the
                // right third raises it, and the middle third does nothing.
                if (!mDragged) {
                    if (mDownX < step) {
                        changeValueByUser(mValue - 1);
                    } else if (mDownX > 2 * step) {
                        changeValueByUser(mValue + 1);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
