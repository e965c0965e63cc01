/*
 * Shows one heart-rate reading in beats per minute inside a full ring. The value comes first from
 * the fragment arguments. Later, ACT_Main can call getResult through its CallBack interface, which
 * replaces the value and redraws. A value of 0 counts as no measurement and is shown as a prompt
 * instead of a number. A helper computes a day window in epoch seconds.
 */
package com.quavitra.Fragment;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.wearable.ui.view.ProgressView;
import com.oppo.wearable.R;
import com.quavitra.activity.ACT_Main;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeartRateFragment extends Fragment implements ACT_Main.CallBack{
	private TextView mTipNameTV; //心率
	private TextView mValueTV; //心率
	private TextView mPerTV; //bpm
	private TextView mTargetTV; //正常心率
	private ProgressView mProgressView; //外圈
	private int mSportDataHeartRate = 0; //心率数据
	
	private LocalBroadcastManager mLocalBroadcastManager;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_heart_rate, null);
			setupView(view);
			// Must run before initData, which reads the loaded value.
			loadHeartratedata();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	
	private void setupView(View view){
		mTipNameTV = (TextView) view.findViewById(R.id.tips_name_tv);
		mValueTV = (TextView) view.findViewById(R.id.value_);
		mPerTV = (TextView) view.findViewById(R.id.per_);
		mTargetTV = (TextView) view.findViewById(R.id.target_tv);
		mProgressView = (ProgressView) view.findViewById(R.id.ene_circle_im);
	}
	
	//设置文字
	private void initData(){
		mTipNameTV.setText(R.string.heart_rate);
		mPerTV.setText("bpm");
		mTargetTV.setText(R.string.heart_rate_unit);
		mProgressView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_heart_rate_right));
		// The ring is always drawn full; it does not scale with the reading.
		mProgressView.setPercent(1f);
		/**
		 * 相关的逻辑
		 * 
		 * 1、值不为0，正常显示
		 * 
		 * 2、值为0，显示没有测量值的提示
		 */
		if(mSportDataHeartRate != 0){
			mValueTV.setText(String.valueOf(mSportDataHeartRate));
			mValueTV.setTextSize(50);
		}else{
			mValueTV.setText(R.string.you_not_measure_heartrate);
			mValueTV.setTextSize(18);
			mValueTV.setPadding(0,40,0,40);
		}
		mValueTV.setTextColor(Color.parseColor("#4d515b"));
	}
	
	/**
	 * 获取心率数据
	 */
	private void loadHeartratedata() {
		try {
			// 获取运动的数据
			int heartrateNumber = getArguments().getInt("heartrateNumber");
			mSportDataHeartRate = heartrateNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example for dayIndex 1: the date 24 hours back is formatted as yyyy-MM-dd and parsed back to
	 * its local midnight M. The result is ((M - 3600000)/1000, (M + 86400000)/1000), from one hour
	 * before that midnight to the next midnight, in seconds.
	 */
	private Pair<Long, Long> getStartTime(int dayIndex) {
		//当日凌晨前一小时到下一个凌晨
		Date date  = new Date(System.currentTimeMillis() - dayIndex * 86400000L);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = formatter.format(date);
		ParsePosition pos = new ParsePosition(0);  
		Date newDate = formatter.parse(currentDate,pos);
		//凌晨前一小时
		Long curDataStart = (newDate.getTime() - 3600000L)/1000;
		//第二日凌晨
		Long curDataEnd = (newDate.getTime() + 86400000L)/1000;
		return new Pair<Long, Long>(curDataStart, curDataEnd);
	}


	@Override
	public void getResult(float value) {
		// The cast drops the fraction, so 72.9 becomes 72.
		mSportDataHeartRate = (int) value;
		initData();
	}
}
