/*
 * Shows a sleep record: total hours inside a full ring, plus fall-asleep and wake-up clock times.
 * It first draws the zero defaults. A local receiver then takes each sleep-update broadcast
 * carrying a long array, copies its five entries into fields and redraws through initData. The
 * receiver is removed in onDestroyView.
 */
package com.quavitra.Fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.wearable.ui.view.ProgressView;
import com.oppo.wearable.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepFragment extends Fragment {
	private TextView mTipNameTV; //总睡眠
	private TextView mValueTV; //值
	private TextView mPerTV; //入睡时间
	private TextView mTargetTV; //起床时间
	private ProgressView mProgressView; //外圈
	
	
	//当前数据
	private long mCurrentTotalTime = 0;
	/**
	 * Values are in seconds: start and end are epoch seconds, and the others are durations.
	 */
	private long mCurrentDeepSleep = 0;
	private long mCurrentLightSleep = 0;
	private long mCurrentStartTime= 0;
	private long mCurrentEndTime = 0;
	private Receiver receiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_slepp, null);
			setupView(view);
			// Draws the zero state before registration, so the views exist before any update
			// arrives.
			initData();
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			receiver = new Receiver();
	        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	//获得组件
	private void setupView(View view){
		mTipNameTV = (TextView) view.findViewById(R.id.tips_name_tv);
		mValueTV = (TextView) view.findViewById(R.id.value_);
		mPerTV = (TextView) view.findViewById(R.id.per_);
		mTargetTV = (TextView) view.findViewById(R.id.target_tv);
		mProgressView = (ProgressView) view.findViewById(R.id.ene_circle_im);
	}
	
	//设置数据
	private void initData(){
		mTipNameTV.setText(R.string.total_sleep);
		// Before any update, start and end are 0, which shows the epoch's clock time in the
		// device's time zone.
		mPerTV.setText(getResources().getString(R.string.start_sleep) + " " +getTime(mCurrentStartTime));
		mTargetTV.setText(getResources().getString(R.string.get_up) + " "  +getTime(mCurrentEndTime));
		mValueTV.setText(getTimeTotal(mCurrentTotalTime));
		mValueTV.setTextColor(Color.WHITE);
		mProgressView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_sleep));
		// The ring is always full; it does not reflect the amount of sleep.
		mProgressView.setPercent(Float.valueOf("1"));
	}
	
	/**
	 * The clock time (HH:mm) of an epoch time in seconds.
	 */
	private String getTime(long timeS){
        // Seconds are multiplied by 1000 for Date; formatting uses the device's default time zone.
        return new SimpleDateFormat("HH:mm").format(new Date(timeS * 1000));
	}
	
    private String getTimeTotal(long timeS){
        int hour = (int) (timeS / 3600);
        // The leftover minutes become a fraction of an hour. For 5400 s, hour is 1 and 90 % 60 =
        // 30, so min is 30/60 = 0.5, printed as "1.50h".
        float min = timeS / 60.0f % 60 / 60.0f;
        return  String.format("%.2f", hour+min) + "h";
	}
	
    class Receiver extends BroadcastReceiver{

		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Expected layout is [total, deep, light, start, end], so the array must hold at least
			// five entries.
			long[] sleepData = intent.getLongArrayExtra("data_key_sleep");
			if(intentAction.equals("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP")){
				mCurrentTotalTime = sleepData[0];
		    	// Deep and light sleep are stored, but initData does not display them.
		    	mCurrentDeepSleep = sleepData[1];
		    	mCurrentLightSleep = sleepData[2];
		    	mCurrentStartTime = sleepData[3];
		    	mCurrentEndTime = sleepData[4];
		    	initData();
    		}
			
		}
    	
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView on the same manager instance.
		mLocalBroadcastManager.unregisterReceiver(receiver);
	}

   
    
}
