/*
 * Wraps a support ViewPager with two switches: one turns off all touch handling by the pager and
 * the other blocks drag moves only.
 */
package com.baidu.sapi2.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private static final String TAG = "CustomViewPager";
    private boolean mScrollable = true;
    private boolean mTouchable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // With touch turned off both methods return false, so the pager neither intercepts nor
        // consumes events and its children still get them.
        if (mTouchable) {
            final int action = ev.getAction();
            // The mask removes the pointer index bits. With scrolling off only MOVE is refused, so
            // DOWN and UP still reach the pager and a tap still works but a drag cannot page.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                    && !mScrollable) {
                result = false;
            } else {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mTouchable) {
            final int action = ev.getAction();
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                    && !mScrollable) {
                result = false;
            } else {
                result = super.onTouchEvent(ev);
            }
        }
        return result;
    }

    public void setScrollable(boolean value) {
        mScrollable = value;
    }

    public void setTouchable(boolean value) {
        mTouchable = value;
    }
}
