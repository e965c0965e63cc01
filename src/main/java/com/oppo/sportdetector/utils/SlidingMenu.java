/*
 * The horizontal scroll offset is the menu state: scrollX 0 shows the whole menu (open), and
 * scrollX equal to the menu width shows only the content (closed). onMeasure sets the two
 * children's widths once, onLayout restores the offset for isOpen, and a released drag or toggle
 * moves to one of the two ends.
 */
package com.oppo.sportdetector.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.oppo.sportdetector.R;

/**
 * 侧滑菜单：唯一的子控件是一个横向 LinearLayout，第一个子项是菜单，第二个是主界面。
 * 菜单宽度 = 屏幕宽度 - right_width（菜单打开时主界面露出的宽度），主界面占满屏幕。
 * 关闭时主界面在屏幕上，打开时菜单从左侧滑入。
 */
public class SlidingMenu extends HorizontalScrollView {

    private final int mScreenWidth;
    private final int mRightWidth;
    private int mMenuWidth;
    private boolean once;
    private boolean isOpen;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getScreenWidth(context);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu, 0, 0);
        // right_width defaults to a quarter of the screen, so on a 1080 px screen the menu is 810
        // px wide.
        mRightWidth = arr.getDimensionPixelSize(R.styleable.SlidingMenu_right_width, mScreenWidth / 4);
        arr.recycle();
        setHorizontalScrollBarEnabled(false);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are set only on the first measure pass; later passes reuse them, and the screen
        // width was read once in the constructor.
        if (!once) {
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
            ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
            mMenuWidth = mScreenWidth - mRightWidth;
            // Writing the layout params before super.onMeasure makes this same pass use the new
            // widths.
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = mScreenWidth;
            once = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds changed, so other layout passes keep the current offset.
        if (changed) {
            // 布局后隐藏菜单（或保持打开）
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 松手时菜单露出超过一半则打开，否则关闭
            isOpen = getScrollX() < mMenuWidth / 2;
            smoothScrollTo(isOpen ? 0 : mMenuWidth, 0);
            return true;
        }
        // Other events go to HorizontalScrollView, which scrolls freely during the drag.
        return super.onTouchEvent(ev);
    }

    /** 打开或关闭菜单 */
    public void toggle() {
        isOpen = !isOpen;
        // Jumps at once, without the animation used on release.
        scrollTo(isOpen ? 0 : mMenuWidth, 0);
    }
}
