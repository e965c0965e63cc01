/*
 * Lays children side by side, each as wide as the layout, and scrolls to show one of them, tracked
 * in mCurrentPage. A gesture is taken from the children once it moves more than a tenth of the
 * width, and the page is chosen on release. snapToPage starts a Scroller animation that
 * computeScroll plays frame by frame.
 */
package com.j.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal paging layout: each child is one full-width page. A swipe moves to the next or the
 * previous page; after each page change the listener hears OnViewChange(page). A swipe past the
 * last page asks the listener ifStartLogin(childCount).
 */
public class TipLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int position);

        boolean ifStartLogin(int position);
    }

    private final Scroller mScroller;
    private OnViewChangeListener mListener;
    /**
     * Index of the page shown; it starts at 0 and is changed only by snapToPage.
     */
    private int mCurrentPage;
    private float mDownX;

    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the layout's own specs, so each is measured at the full page size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width, so with width 480 page 2 lies at x 960..1440
            // and a scroll to 960 shows it.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        }
        // Taps and small moves stay with the children; a horizontal move of more than a tenth of
        // the width is taken for paging.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                // Only a move of more than a quarter of the width counts. A left swipe on the last
                // page calls ifStartLogin instead of moving, and a right swipe on the first page
                // does nothing.
                if (dx < -getWidth() / 4f) {
                    if (mCurrentPage == getChildCount() - 1) {
                        if (mListener != null) {
                            mListener.ifStartLogin(getChildCount());
                        }
                    } else {
                        snapToPage(mCurrentPage + 1);
                    }
                } else if (dx > getWidth() / 4f && mCurrentPage > 0) {
                    snapToPage(mCurrentPage - 1);
                }
                return true;
            default:
                // All other events are consumed without scrolling, so the page changes only at
                // release.
                return true;
        }
    }

    private void snapToPage(int page) {
        mCurrentPage = page;
        // Distance from the current scroll to the page's left edge. Its size in pixels is also the
        // duration in ms, so 480 px takes 480 ms.
        int dx = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        // The listener hears the change when the animation starts, not when it ends.
        if (mListener != null) {
            mListener.OnViewChange(page);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the Scroller's position and asks for another frame until it
            // reports done.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
