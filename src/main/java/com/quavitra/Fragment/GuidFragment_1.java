/*
 * First guide page. It starts a head and a foot animation when the view is built and replays both
 * whenever a local ACTION_GUID broadcast arrives. The receiver registered in onCreateView is
 * removed in onDestroyView.
 */
package com.quavitra.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oppo.wearable.R;

public class GuidFragment_1 extends Fragment {

	private static final String TAG = GuidFragment_1.class.getSimpleName();
	private LinearLayout llHead;
	private ImageView ivFoot;
	private Receiver receiver;
	
	private Animation animation;
	private Animation footAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		try {
			Log.i(TAG, "onCreateView()");
			view  = inflater.inflate(R.layout.fragment_guid_1, null);
			// Runs before the receiver is registered, so the views and animations the receiver
			// uses are set before any broadcast can reach it.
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
	
    @Override
    public void onResume() {
    	super.onResume();
    	Log.i(TAG, "onResume()");
    }

	//广播监听类
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarting the same Animation objects replays them from the beginning on each
			// broadcast.
			llHead.startAnimation(animation);
			ivFoot.startAnimation(footAnimation);
		}
    	
    }
	
	//获得控件
	private void setupView(View view){
		ivFoot = (ImageView) view.findViewById(R.id.guid_01_foot_iv);
		llHead = (LinearLayout) view.findViewById(R.id.guid_01_head_ll);
		
    	// Both animations are loaded once per view and kept in fields, so the receiver reuses them
    	// instead of reloading.
    	animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text);
    	footAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text2);
    	
    	// The first play happens here; later plays come only from broadcasts.
    	llHead.startAnimation(animation);
    	ivFoot.startAnimation(footAnimation);
	}
}
