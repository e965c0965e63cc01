/*
 * Draws a ring with a progress arc and a round thumb, and turns touches into progress by their
 * angle around the view's centre. Progress is clamped to the range 0 to mMaxProgress in
 * setProgress, which both drawing and touch handling go through. onDraw works everything out from
 * the current size and bar width, so nothing needs laying out in advance. Colour and size setters
 * take effect only at the next redraw, since they don't invalidate.
 */
package com.quavitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring with a draggable thumb: progress runs clockwise from the top, a full turn being the
 * maximum. Dragging the thumb sets the progress and tells the listener.
 */
public class CircularSeekBar extends View {

    /**
     * Called on every down, move and up, even when the progress hasn't changed.
     */
    public interface OnSeekChangeListener {
        void onProgressChange(CircularSeekBar view, int newProgress);
    }

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();
    private OnSeekChangeListener mListener;
    private int mMaxProgress = 100;
    private int mProgress;
    /**
     * One value in pixels, used as the stroke width, as the inset of the ring from the edge and as
     * the thumb's radius.
     */
    private int mBarWidth = 20;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(Color.WHITE);
        mRingPaint.setColor(Color.LTGRAY);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.GREEN);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The current progress is neither re-clamped here nor redrawn.
     */
    public void setMaxProgress(int max) {
        mMaxProgress = max;
    }

    public void setProgress(int progress) {
        // With a maximum of 100, 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    public void setBackGroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void setRingBackgroundColor(int color) {
        mRingPaint.setColor(color);
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
    }

    public void setBarWidth(int width) {
        mBarWidth = width;
    }

    public void setSeekBarChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the bar width keeps the thumb inside the view: its centre sits on the ring
        // and its radius is mBarWidth, so it reaches exactly min(cx, cy) from the centre.
        float radius = Math.min(cx, cy) - mBarWidth;
        mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRingPaint.setStrokeWidth(mBarWidth);
        mProgressPaint.setStrokeWidth(mBarWidth);
        canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // A maximum of 0 draws no arc instead of dividing by zero. For example, progress 25 of 100
        // sweeps 90 degrees.
        float sweep = mMaxProgress == 0 ? 0 : 360f * mProgress / mMaxProgress;
        // Canvas angles run clockwise from three o'clock, so a start of -90 is twelve o'clock.
        canvas.drawArc(mRingRect, -90, sweep, false, mProgressPaint);
        // The thumb sits at the end of the arc. A sweep of 90 gives 0 radians, which puts it at
        // three o'clock (cx + radius, cy).
        double thumb = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(thumb)), cy + (float) (radius * Math.sin(thumb)),
                mBarWidth, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // atan2 of (dx, upward dy) measures clockwise from the top: a touch straight above
                // gives 0, one to the right 90, and one to the left -90, which the next step turns
                // into 270.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                if (angle < 0) {
                    angle += 360;
                }
                // For example, 270 degrees with a maximum of 100 rounds to 75. Angles just short
                // of 360 round to the maximum.
                setProgress((int) Math.round(angle / 360 * mMaxProgress));
                if (mListener != null) {
                    mListener.onProgressChange(this, mProgress);
                }
                // Consuming the down is what makes the later move and up events come to this view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
