/*
 * Shows calories burned against a calorie target, as text and as a ring. onCreateView finds the
 * views, reads the target from PlanPreference and draws once with a count of 0. It then registers
 * a local receiver, and each sport-update broadcast that carries a nonzero calorie count replaces
 * the count and redraws through initData. The receiver is removed in onDestroyView.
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

import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.ui.view.ProgressView;
import com.oppo.wearable.R;

public class CalorieFragment extends Fragment {
	private TextView mTipNameTV; //卡路里
	private TextView mValueTV; //值
	private TextView mPerTV; //所占值
	private TextView mTargetTV; //目标
	private ProgressView mProgressView; //外圈
	private int mSportDataCalories = 0; //运动卡路里消息
	/**
	 * Starts at 100, but is replaced by the stored target before the first draw.
	 */
	private float sTargetCalories = 100; //运动目标卡路里消息
	private LocalBroadcastManager mLocalBroadcastManager;
	private Receiver receiver;
	private PlanPreference mPlanManager;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Any exception during setup is only printed; the method then returns whatever view was
		// inflated so far, which may be null.
		try {
			view = inflater.inflate(R.layout.fragment_calorie, null);
			setupView(view);
			mPlanManager = PlanPreference.getInstance(getActivity());
			//获取目标卡路里
			sTargetCalories = mPlanManager.getTargetCalorie();
			// Drawn before the receiver is registered, so every view field is set before any
			// update can call initData.
			initData();
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			receiver = new Receiver();
	        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT"));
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
		mTipNameTV.setText(R.string.calorie);
		mTargetTV.setText(getResources().getString(R.string.target_) + sTargetCalories);
		mValueTV.setText(String.valueOf(mSportDataCalories) );
		mValueTV.setTextColor(Color.parseColor("#4d515b"));
		// Percent is count divided by target times 100, shown with one decimal: 50 of 100 gives
		// "50.0%". With a target of 0 the float division yields Infinity or NaN instead of
		// throwing.
		mPerTV.setText(getResources().getString(R.string.per_) + (String.format("%.1f", Float.valueOf(mSportDataCalories)/Float.valueOf(sTargetCalories)*100))+"%");
		mProgressView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_calorie));
		// Same ratio without the factor of 100, so 50 of 100 fills half the ring (0.5).
		mProgressView.setPercent(Float.valueOf(mSportDataCalories)/Float.valueOf(sTargetCalories));
	}
	
    class Receiver extends BroadcastReceiver{

    	public void onReceive(Context context, Intent intent) {
    		String intentAction = intent.getAction();
    		// A missing extra defaults to 0, and the check below ignores it, so the count already
    		// shown stays.
    		int calorie = intent.getIntExtra("data_key_calorie", 0);
    		if(intentAction.equals("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT")
    				&& calorie != 0){
    			mSportDataCalories = calorie;
    			initData();
    		}
			
		}
    	
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView on the same LocalBroadcastManager instance.
		mLocalBroadcastManager.unregisterReceiver(receiver);
	}
	
	
	
    
    
}
