/*
 * Extends the support ViewPager to forward every onScrollChanged call to one optional listener,
 * after the pager's own handling. Setting a listener replaces the previous one, and null stops
 * forwarding. The nested OnPageChangeListener adds nothing to the support interface.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v4.view.ViewPager;

/**
 * Pager that also reports its horizontal scroll position, so a listener can tell when a page has
 * come fully into view.
 */
public class OppoViewPager extends ViewPager {

    private OnScrollChangedListener mOnScrollChangedListener;

    public OppoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The pager handles the scroll first; only then does the listener get the new and old
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Page selection and scroll callbacks, the same as the support pager's.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
