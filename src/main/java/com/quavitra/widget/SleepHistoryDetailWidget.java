package com.quavitra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wearable.sleep.Sleep;
import com.j.widget.BaseWidget;
import com.oppo.wearable.R;
import com.quavitra.view.SleepWeekHistoryView;

/**
 * 睡眠历史7天，widget
 */
public class SleepHistoryDetailWidget extends BaseWidget {

	// X坐标
	private LinearLayout xLL;
	// 睡眠7天历史显示
	private SleepWeekHistoryView mSleepHistoryView;
	
	public SleepHistoryDetailWidget(Context context) {
		this(context, null);
	}
	
	public SleepHistoryDetailWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.widget_sleep_detail, this);
		xLL = (LinearLayout) findViewById(R.id.x_ll_x);
		mSleepHistoryView = (SleepWeekHistoryView) findViewById(R.id.sleepweekhistoryview);
	}

	public void addValue(int key, Sleep value) {
		mSleepHistoryView.addValue(key, value);
	}

	public void clear() {
		mSleepHistoryView.clear();
	}

	public void setXBlankCount(int blank) {
		mSleepHistoryView.setXBlankCount(blank);
	}
	
	/**
	 * Nothing changes for a null or empty array, or when there are more labels than children.
	 */
	public void setX(String[] str) {
		if (str == null || str.length <= 0) {
			return;
		}
		int size = str.length;
		int childCount = xLL.getChildCount();
		// 标签数多于子视图时不显示
		if (size <= childCount) {
			// The last child is kept for the final label. With 5 children and 3 labels, children 0
			// and 1 show str[0] and str[1], children 2 and 3 are hidden, and child 4 shows str[2];
			// with as many labels as children the loop reaches the last child itself.
			for (int i = 0; i < Math.max(childCount - 1, size); i++) {
				// 如果i数超大，这显示为只占位，否则显示数据
				if (i < size - 1) {
					xLL.getChildAt(i).setVisibility(VISIBLE);
					((TextView) xLL.getChildAt(i)).setText(str[i]);
				} else if (i == size - 1){
					// This slot is hidden because its label is moved to the last child.
					xLL.getChildAt(i).setVisibility(GONE);
					((TextView) xLL.getChildAt(childCount - 1)).setText(str[i]);
					xLL.getChildAt(childCount - 1).setVisibility(VISIBLE);
				} else {
					xLL.getChildAt(i).setVisibility(GONE);
				}
			}
		}
	}
	
}
