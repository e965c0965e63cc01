/*
 * Fourth guide page, which adds a join button to the animated layout. The animations play on
 * creation and replay on each local ACTION_GUID broadcast. A click on the button checks
 * SettingManager. When a tip still needs showing, it sends a sticky broadcast asking for the
 * complete-info dialog, calls initFirstStartTag and opens the login screen; otherwise it opens the
 * main screen.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.wearable.R;
import com.quavitra.activity.ACT_Login;
import com.quavitra.activity.ACT_Main;

public class GuidFragment_4 extends Fragment {

	private static final String TAG = GuidFragment_4.class.getSimpleName();
	private LinearLayout llHead;
	private LinearLayout llFoot;
	private Button btnJoin;
	private Receiver receiver;
	
	private Animation headAnimation;
	private Animation footAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		try {
			view  = inflater.inflate(R.layout.fragment_guid_4, null);
			setupView(view);
			// Uses btnJoin, so it has to run after setupView has assigned it.
			addListener();
			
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
	
	private void setupView(View view){
		btnJoin = (Button) view.findViewById(R.id.guid_click_join_btn);
		llHead = (LinearLayout) view.findViewById(R.id.guid_head_ll);
		llFoot = (LinearLayout) view.findViewById(R.id.guid_foot_ll);
		
    	headAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text);
    	footAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_text2);
    	setAnimation();
	}
	
	//监听器
	private void addListener(){
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on every click but sent only on the tip branch.
				Intent i = new Intent("com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG");
				if(SettingManager.getInstance(getActivity()).isNeedShowTip()){
					// Sent as a sticky, system-wide broadcast rather than a local one, so a
					// receiver that registers after this call still gets the intent.
					getActivity().sendStickyBroadcast(i);
					SettingManager.getInstance(getActivity()).initFirstStartTag();
					// Runs after the broadcast and the tag call, in that order.
					ACT_Login.Launch(getActivity());
				}else{
					// When no tip is needed, the click goes straight to the main screen with no
					// broadcast.
					ACT_Main.launch(getActivity());
				}
			}
		});
	}
	
	
	//广播监听器
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replays the animations that setupView loaded.
			setAnimation();
		}
    }
	
	
	//开启动画
	private void setAnimation(){
    	// Shared by setupView and the receiver.
    	llFoot.startAnimation(footAnimation);
    	llHead.startAnimation(headAnimation);
    	llFoot.startAnimation(footAnimation);
	}
}
