/*
 * Horizontal pager built on HorizontalScrollView that snaps to fixed-width pages of a single
 * LinearLayout child. onMeasure pads and sizes the pages so the current one sits centered. On
 * touch release, onTouchEvent works out a target page from the drag distance, and scroll moves
 * there and reports the page index counted from the end. Near the start of the strip, posted
 * runnables add a new CenterCircleWidget at the front or remove the oldest front page.
 */
package com.quavitra.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.j.utils.CommonUtils;
import com.oppo.sportdetector.utils.SlidingMenu;
import com.quavitra.widget.CenterCircleWidget;

public class SlidingHistory extends HorizontalScrollView {

	private static final String 	TAG = SlidingHistory.class.getSimpleName();
	private float 					mWidthContent;
	/**
	 * Half of the screen width left over after one page and two blanks. For example, with a 1080
	 * px screen, a 60 px blank and a 663 px item, mWidthContent is 783 and sidePadding is (1080 -
	 * 783 - 120) / 2 = 88.5.
	 */
	private final float 			sidePadding;
	private int 					mScreenWidth;
	private float 					mWidthFirst;
	private float 					mWidthLast;
	private float 					mBlank;
	private int 					mCurPage;
	private float 					mLastMotionX;
	private OnChangeListener 		mListener;
	
	private Handler 				mHandler;
	private boolean 				isSnapRight = false;
	private boolean 				once;

	public interface OnChangeListener {
		public void onChange(int lastIndex);
	}
	
	public SlidingHistory(Context context) {
		this(context, null);
	}
	
	public SlidingHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = SlidingMenu.getScreenWidth(context);
		mBlank = CommonUtils.dp2px(context, 20);
		int itemW = CommonUtils.dp2px(context, 221);
		mWidthContent = itemW + 2 * mBlank;
		mWidthFirst = mWidthContent;
		mWidthLast = mWidthFirst;
		sidePadding = (mScreenWidth - mWidthContent - 2 * mBlank) / 2.0f;
		// The handler defers adding or removing pages until after the current scroll call returns.
		mHandler = new Handler();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		int count = wrapper.getChildCount();		
		// Padding of sidePadding + mBlank on both sides lets the first and last pages scroll into
		// the center.
		wrapper.setPadding( (int)(sidePadding + mBlank), 0, 
				(int)(sidePadding + mBlank), 0);// 左右留出边距，使子项可以居中显示
		for (int i = 0; i < count; i++) {
			wrapper.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			// mWidthFirst, mWidthLast and mWidthContent are all equal, so every child ends up with
			// the same width whatever branch it takes.
			if (i == count - 1) {
				wrapper.getChildAt(i).getLayoutParams().width = (int)mWidthFirst;
			} else if ((i == 0)) {
				wrapper.getChildAt(i).getLayoutParams().width = (int)mWidthLast;
			} else {
				wrapper.getChildAt(i).getLayoutParams().width = (int)mWidthContent;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean onResult = true;
		int action = ev.getAction();
		float curX = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = curX;
			onResult = super.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_UP: {
			// ACTION_UP is handled without calling super, so the default fling never runs and the
			// view only snaps to pages.
			int dx = (int)(curX - mLastMotionX);
			if (dx < 0) {	// 向左滑
				isSnapRight = false;
				// A left drag shorter than two thirds of a page snaps back to the current page.
				// For example, with a 783 px page and dx = -900, the page goes up by 1 + 1, the
				// remainder 117 is under 522 so one page is taken back, and the net move is one
				// page.
				if (dx > -(mWidthContent * 2) / 3.0f) {
					scroll();
				} else {
					mCurPage = mCurPage + 1 + (int)(Math.abs(dx) / mWidthContent);
					float remain = Math.abs(dx) % mWidthContent;
					if (remain < (mWidthContent * 2.0f) / 3.0f)  // 如果小于某个值则减回一页
						mCurPage -= 1;
					mCurPage = Math.min(mCurPage, ((LinearLayout) getChildAt(0)).getChildCount() - 1);
					scroll();
				}
			} else {		// 向右滑
				isSnapRight = true;
				// Right drags use a half-page threshold instead of two thirds.
				if (dx < mWidthContent / 2.0f) {
					scroll();
				} else {
					mCurPage = mCurPage - 1 - (int)(Math.abs(dx) / mWidthContent);
					float remain = Math.abs(dx) % mWidthContent;
					if (remain < (mWidthContent) / 2.0f)  // 如果小于某个值则加回一页
						mCurPage += 1;
					// The page is clamped at 0 so a long right drag cannot scroll before the first
					// page.
					mCurPage = Math.max(mCurPage, 0);
					scroll();				
				}
			}
			break;
		}
		default:
			onResult = super.onTouchEvent(ev);
		}
		return onResult;
	}
	
	public void refresh() {
		scroll();
	}
	
	public void scrollToEnd() {
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		mCurPage = wrapper.getChildCount() - 1;
		Log.i(TAG, "scrollToEnd(), cur page = " + mCurPage);
		scroll();
	}
	
	/**
	 * Scrolls to mCurPage * page width and passes the listener count - 1 - mCurPage. For example,
	 * with 5 pages, page 4 reports 0 and page 0 reports 4.
	 */
	public void scroll() {
		this.smoothScrollTo((int)(mCurPage * mWidthContent), 0);
		if (mListener != null) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			int count = wrapper.getChildCount();
			count -= 1;
			Log.i(TAG, "count = " + (count + 1));			
			if (mCurPage <= count)
				mListener.onChange(count - mCurPage);		
		}
		
		Log.i(TAG, "cur page = " + mCurPage + ", isSnapRight = " + isSnapRight);
		// On a right snap onto page 1, mCurPage is bumped before mAddRun inserts a page at index
		// 0, so after the insert and refresh the same content stays in view.
		if (mCurPage == 1) {			
			if (isSnapRight) {
				mCurPage++;
				mHandler.post(mAddRun);
			}
		} else if (mCurPage == 2) {			
			// On a left snap onto page 2, mDelRun may drop the front page.
			if (!isSnapRight) {
				mHandler.post(mDelRun);
			}
		}
		
		this.invalidate();
		this.postInvalidate();
	}
	
	public void setLisener(OnChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * Runs from the handler queue, then calls refresh so the view scrolls to the adjusted page.
	 */
	private Runnable mAddRun = new Runnable() {

		@Override
		public void run() {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			CenterCircleWidget v = new CenterCircleWidget(getContext());
			wrapper.addView(v, 0);
			refresh();
		}
	};
	
	private Runnable mDelRun = new Runnable() {

		@Override
		public void run() {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			int count = wrapper.getChildCount();
			// Only trims while more than 7 pages exist, and decrements mCurPage so the visible
			// page does not shift after the removal.
			if (count > 7) {
				wrapper.removeViewAt(0);
				mCurPage--;
				refresh();
			}
		}
	};
}
