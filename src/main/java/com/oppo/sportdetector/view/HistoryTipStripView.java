/*
 * Draws a draggable marker that settles in one of three equal columns and tells a listener which
 * one, numbered 0 to 2 from left to right. Drag events move a shared x, and onDraw clamps it,
 * snaps it to the centre of the third that contains the marker's middle, and notifies the listener
 * on each draw. Because x starts at 0, the first draw reports column 0.
 */
package com.oppo.sportdetector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.sportdetector.R;

public class HistoryTipStripView extends View {
    private Paint mPaint;
    private Bitmap mBitmapCon;
    private float mWidth;
    private float mHeight;
    private int mBitmapW;
    /**
     * Marker's left edge, shared between touch handling and drawing.
     */
    private float x;
    private OnSelectListener mListener;
    public HistoryTipStripView(Context context) {
        this(context,null);
    }

    public HistoryTipStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapCon = BitmapFactory.decodeResource(context.getResources(), R.drawable.history_tip_strp);
        mBitmapW = mBitmapCon.getWidth();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth()-getPaddingLeft()-getPaddingRight();
        mHeight = getHeight()-getPaddingTop()-getPaddingBottom();
        // Brings an off-screen drag position back within the view width before choosing a column.
        if(x < 0) {
            x = getPaddingLeft();
        }
        else if(x>getWidth()-mBitmapW) {
            x = getWidth()-mBitmapW;
        }
        // The marker centre decides the column: with no padding, mWidth 600 and a 60 px image, a
        // centre at 450 exceeds 400, so x becomes 600 - 60 - (200 - 60) / 2 = 470.
        if(x + mBitmapW / 2 < mWidth / 3) {
            x = getPaddingLeft() + (mWidth / 3 - mBitmapW ) / 2;
            if(mListener != null) {
                mListener.onSelect(0);
            }
        } else if(x + mBitmapW / 2 > mWidth / 3 * 2 ){
            x = getWidth() - getPaddingRight() - mBitmapW - (mWidth / 3 - mBitmapW ) / 2;
            if(mListener != null) {
                mListener.onSelect(2);
            }
        } else {
            // Middle column: start of the second third plus half the space left beside the image.
            x = getPaddingLeft() + mWidth / 3 + (mWidth / 3 - mBitmapW ) / 2;
            if(mListener != null) {
                mListener.onSelect(1);
            }
        }
        RectF dstC = new RectF(x,getPaddingTop(),x + mBitmapW,getPaddingTop()+mBitmapCon.getHeight());
        canvas.drawBitmap(mBitmapCon,null,dstC,mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getActionMasked();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Places the marker's centre at the touch point; the snap in onDraw means it is
                // drawn only at column positions while dragging.
                x = event.getX() - mBitmapW/2;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps x again on release, using the mWidth stored by the previous draw.
                if(x + mBitmapW / 2 < mWidth / 3) {
                    x = getPaddingLeft() + (mWidth / 3 - mBitmapW ) / 2;
                } else if(x + mBitmapW / 2 > mWidth / 3 * 2 ){
                    x = getWidth() - getPaddingRight() - mBitmapW - (mWidth / 3 - mBitmapW ) / 2;
                } else {
                    x = getPaddingLeft() + mWidth / 3 + (mWidth / 3 - mBitmapW ) / 2;
                }
                invalidate();
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the rest of
        // the gesture.
        return true;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
