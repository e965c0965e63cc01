/*
 * Shows one dot image per page, spaced by a margin scaled to screen density, and swaps a dot's
 * drawable to the selected one for the current index. setPagerCount rebuilds the whole row and
 * resets the highlight to the first dot.
 */
package com.baidu.sapi2.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oppo.wearable.R;

/**
 * Row of dots, one per intro page; the dot of the shown page is highlighted.
 */
public class PageIndexView extends LinearLayout {

    private int mPagerCount;

    public PageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPagerCount(int count) {
        mPagerCount = count;
        removeAllViews();
        // 4 dp converted to pixels and truncated: at density 1.5 this is 6 px on each side of
        // every dot.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.user_guide_index_bg_normal);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // With a count of 0 there are no children, so this highlights nothing.
        selectedIndexView(0);
    }

    public int getPagerCount() {
        return mPagerCount;
    }

    /**
     * Highlights the dot at index; an index past the dots highlights none.
     */
    public void selectedIndexView(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index
                    ? R.drawable.user_guide_index_bg_selected : R.drawable.user_guide_index_bg_normal);
        }
    }
}
