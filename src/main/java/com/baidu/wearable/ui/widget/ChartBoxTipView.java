/*
 * Shows a tip's two lines of text. onFinishInflate looks up both children once the layout is
 * inflated, and setContent fills them, so setContent only works after inflation.
 */
package com.baidu.wearable.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.wearable.R;

/**
 * The tip box a detail chart moves over the touched point: the point's date or hour and its
 * value. Its two texts are the children moving_box_date and moving_box_content of its layout.
 */
public class ChartBoxTipView extends LinearLayout {
	private TextView mDateText;
	private TextView mContentText;

	public ChartBoxTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDateText = (TextView) findViewById(R.id.moving_box_date);
		mContentText = (TextView) findViewById(R.id.moving_box_content);
	}

	/**
	 * Replaces both texts on each call. A call made before onFinishInflate would find both fields
	 * still null.
	 */
	public void setContent(String date, String content) {
		mDateText.setText(date);
		mContentText.setText(content);
	}
}
