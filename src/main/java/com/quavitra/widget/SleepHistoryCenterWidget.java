/*
 * Shows deep and light sleep totals as hours and minutes plus a count, either for one Sleep or
 * summed over a list. Both setSleep overloads reset every field to "0" first, then fill the fields
 * through setDTime, setLTime and setCount.
 */
package com.quavitra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepDetail;
import com.j.widget.BaseWidget;
import com.oppo.wearable.R;

import java.util.List;

/**
 * 历史睡眠，中间选择 widget
 */
public class SleepHistoryCenterWidget extends BaseWidget {

	private TextView mDH;
	private TextView mDM;
	private TextView mLH;
	private TextView mLM;
	private TextView mCount;
	
	public SleepHistoryCenterWidget(Context context) {
		this(context, null);
	}

	public SleepHistoryCenterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.history_sleep_center, this);
		mDH = (TextView) findViewById(R.id.history_deep_time_h_tv);
		mDM = (TextView) findViewById(R.id.history_deep_time_m_tv);
		mLH = (TextView) findViewById(R.id.history_light_time_h_tv);
		mLM = (TextView) findViewById(R.id.history_light_time_m_tv);
		mCount = (TextView) findViewById(R.id.history_turn_time_s_tv);
	}
	
	private void clear() {
		mDH.setText("0");
		mDM.setText("0");
		mLH.setText("0");
		mLM.setText("0");
		mCount.setText("0");
	}
	/**
	 * 设置睡眠数据，如果为null 则 0,0 (0,0)
	 * 
	 * @param list
	 */
	public void setSleep(List<Sleep> list) {
		// Resetting first means a null list leaves every field at "0".
		clear();
		if (list != null) {
			long dTime = 0;
			long ltime = 0;
			int c = 0;
			for (Sleep s : list) {
				dTime += s.getTotalDeepSleepInSeconds();
				ltime += s.getTotalLightSleepInSeconds();
				// Each Sleep adds its detail count minus one, the number of boundaries between
				// consecutive details; three details add 2, and an empty or null list adds 0.
				c+= s.getSleepDetails() == null || s.getSleepDetails().size() == 0? 0 : (s.getSleepDetails().size() - 1);
			}
			setDTime(dTime);
			setLTime(ltime);
			setCount(c);
		}
	}
	/**
	 * 设置睡眠数据，如果sleep为null，则0
	 * @param sleep Sleep
	 */
	public void setSleep(Sleep sleep) {
		clear();
		if (sleep != null) {
			long dTime = sleep.getTotalDeepSleepInSeconds();
			long ltime = sleep.getTotalLightSleepInSeconds();
			// 设置值
			setDTime(dTime);
			setLTime(ltime);
			List<SleepDetail> sleepDetailList = sleep.getSleepDetails();
			if (sleepDetailList != null && sleepDetailList.size() > 0) {
				// Same count as in the list overload: one less than the number of details.
				setCount(sleepDetailList.size() - 1);
			} else {
				setCount(0);
			}
		}
		
	}

	public void setDTime(long time) {
		// Seconds split into whole hours and leftover minutes, so 5400 s shows "1" and "30".
		// Remaining seconds are dropped and minutes are not zero padded.
		mDH.setText(time / 60 / 60 + "");
		mDM.setText((time / 60) % 60 + "");
	}

	public void setLTime(long time) {
		mLH.setText(time / 60 / 60 + "");
		mLM.setText((time / 60) % 60 + "");
	}
	
	public void setCount(int c) {
		mCount.setText(c + "");
	}
}
