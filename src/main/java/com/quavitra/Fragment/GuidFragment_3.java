/*
 * Third guide page, with the same flow as the second. It plays a head and a foot animation when
 * the view is built and again on every local ACTION_GUID broadcast. The receiver lives from
 * onCreateView to onDestroyView.
 */
package com.quavitra.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.oppo.wearable.R;

public class GuidFragment_3 extends Fragment {

	private static final String TAG = GuidFragment_3.class.getSimpleName();
	private LinearLayout llHead;
	private LinearLayout llFoot;
	private Receiver receiver;
	
	private Animation headAnimation;
	private Animation footAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		try {
			view  = inflater.inflate(R.layout.fragment_guid_3, null);
			// setupView assigns the fields the receiver depends on, so it has to run before
			// registerReceiver.
			setupView(view);
			
			//注册广播
	        receiver = new Receiver();
	        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.quavitra.util.ACTION_GUID")); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	
	//设置View
	private void setupView(View view){
		
		llHead = (LinearLayout) view.findViewById(R.id.guid_head_ll);
		llFoot = (LinearLayout) view.findViewById(R.id.guid_foot_ll);

    	// Loaded once here and reused for each replay.
    	headAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text);
    	footAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text2);
    	setAnimation();
	}
	
	
	//广播监听器
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast restarts both animations from the beginning.
			setAnimation();
		}
    	
    }
	
	//开启动画
	private void setAnimation(){
    	llFoot.startAnimation(footAnimation);
    	llHead.startAnimation(headAnimation);
	}
}
