/*
 * Inflates a heart rate history row and fills its result text from a string resource and its test
 * time from separate hour and minute fields.
 */
package com.quavitra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.j.widget.BaseWidget;
import com.oppo.wearable.R;

/**
 * 心跳监测历史详情
 */
public class HeartRateHistoryWidget extends BaseWidget {

	private TextView mQingKuangTV;
	private TextView mTestTimeHTV;
	private TextView mTextTimeMTV;

	// 情况提示
	public void setTestState(int resId) {
		mQingKuangTV.setText(resId);
	}

	// 测试时间
	public void setTestTime(int h, int m) {
		// Numbers are shown as they are, without zero padding, so 9 h 5 min shows as "9" and "5".
		mTestTimeHTV.setText(h + "");
		mTextTimeMTV.setText(m + "");
	}

	public HeartRateHistoryWidget(Context context) {
		this(context, null);
	}

	public HeartRateHistoryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout._widget_hart_rate_history, this);
		mQingKuangTV = (TextView) findViewById(R.id.test_state);
		mTestTimeHTV = (TextView) findViewById(R.id.test_time_h);
		mTextTimeMTV = (TextView) findViewById(R.id.test_time_m);
	}
}
