/*
 * Pairs a SleepDayDetailView with start and end time labels. setSleepDate passes the Sleep to the
 * chart and, when it has a duration, formats both ends as HH:mm through getTime.
 */
package com.quavitra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.sleep.Sleep;
import com.j.widget.BaseWidget;
import com.oppo.wearable.R;
import com.quavitra.view.SleepDayDetailView;

import java.util.Date;

/**
 * 睡眠详情
 */
public class SleepDetailWidget extends BaseWidget {

	private TextView mStartTV;
	private TextView mEndTV;
	private SleepDayDetailView mSleepDetailView;
	
	public SleepDetailWidget(Context context) {
		this(context, null);
	}
	
	public SleepDetailWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout._widget_history_day_sleep, this);
		mSleepDetailView = (SleepDayDetailView) findViewById(R.id.sleepdaydetailview);
		mStartTV = (TextView) findViewById(R.id.start_time_tv);
		mEndTV = (TextView) findViewById(R.id.end_time_tv);
	}

	/**
	 * 睡眠数据，如果sleep为null 则不更新起止时间
	 * @param sleep Sleep
	 */
	public void setSleepDate(Sleep sleep) {
		// The chart always receives the value, so a null clears it while the labels keep their
		// previous text.
		mSleepDetailView.setSleepDate(sleep);
		
		if (sleep != null && sleep.getSleepDuration() != null) {
			mStartTV.setText(getTime(sleep.getSleepDuration().getStartTime()));
			mEndTV.setText(getTime(sleep.getSleepDuration().getEndTime()));
		}
	}
	
	private String getTime(long timeS) {
		// Seconds are scaled to milliseconds, and getHours and getMinutes read the default time
		// zone; a local time of 7:05 gives "07:05".
		Date date = new Date(1000l * timeS);
		int h = date.getHours();
		int m = date.getMinutes();
		String mST;
		if (m < 10) {
			mST = "0" + m;
		} else {
			mST = m + "";
		}
		String hST;
		if (h < 10) {
			hST = "0" + h;
		} else {
			hST = h + "";
		}
		return hST + ":" + mST;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this widget, so it is not passed on to
		// the parent.
		return true;
	}
	
}
