/*
 * Runs a four-page onboarding pager with a row of four page-dot images and an animated progress
 * strip beneath it. onCreate loads the views and starts the strip animation, then fills the
 * fragment list, then attaches the adapter, which reads that list. When a page is selected, the
 * listener stores the index in currentItem, highlights the matching dot, hides the strip on the
 * last page or shows it again on earlier pages, and sends a local broadcast. ViewPagerTask and the
 * Handler share currentItem to advance the pager from another thread, with the page change itself
 * made on the main thread.
 */
package com.quavitra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.wearable.AppManager;
import com.oppo.wearable.R;
import com.quavitra.Fragment.GuidFragment_1;
import com.quavitra.Fragment.GuidFragment_2;
import com.quavitra.Fragment.GuidFragment_3;
import com.quavitra.Fragment.GuidFragment_4;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

public class ACT_Guid extends FragmentActivity {
	private final static String TAG = FragmentActivity.class.getSimpleName();

	/**
	 * Holds the four guide fragments in display order, and the adapter serves them by index; it
	 * stays null until getData runs.
	 */
	private ArrayList<Fragment> mFragmentList;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	private ImageView iv1, iv2, iv3, iv4;
	// 屏幕上当前的第几页，默认第一页
	private int currentItem = 0;
	private LinearLayout llProgress;
	/**
	 * Loaded once in setupView and reused, so onPageSelected can restart the same animation after
	 * the last page cleared it.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_guid);
		// Registers this activity with the app-wide AppManager before any view setup.
		AppManager.getAppManager().addActivity(this);
		setupView();
		getData();
		// Must run after getData, because the adapter's getCount and getItem read mFragmentList
		// directly.
		setAdapter();
	}
	
	
	 @Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		iv1 = (ImageView) findViewById(R.id.guid_iv1);
		// Highlights the first dot at start, since onPageSelected is not called for the initial
		// page 0.
		iv1.setImageResource(R.drawable.guid_page_number);
		iv2 = (ImageView) findViewById(R.id.guid_iv2);
		iv3 = (ImageView) findViewById(R.id.guid_iv3);
		iv4 = (ImageView) findViewById(R.id.guid_iv4);
		llProgress = (LinearLayout) findViewById(R.id.guid_progress_ll);
		animation = AnimationUtils.loadAnimation(this, R.anim.guide_progress);
		llProgress.startAnimation(animation);
	}

	private void getData() {
		mFragmentList = new ArrayList<Fragment>();
		GuidFragment_1 guidFragment_1 = new GuidFragment_1();
		GuidFragment_2 guidFragment_2 = new GuidFragment_2();
		GuidFragment_3 guidFragment_3 = new GuidFragment_3();
		GuidFragment_4 guidFragment_4 = new GuidFragment_4();
		mFragmentList.add(guidFragment_1);
		mFragmentList.add(guidFragment_2);
		mFragmentList.add(guidFragment_3);
		mFragmentList.add(guidFragment_4);
	}

	private void setAdapter() {
		FrgPageAdapter adapter = new FrgPageAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.guid_vp);
		viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new GuidPageChangeListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 更换页面的task
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Stops incrementing once currentItem equals the list size; with four fragments the
			// index climbs 0, 1, 2, 3, 4 and then stays at 4.
			if(currentItem != mFragmentList.size()){
			currentItem = currentItem + 1;
			}
			// Sends an empty message instead of calling setCurrentItem here, so the pager is only
			// touched on the handler's thread.
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created in a field initializer without a Looper argument, so it binds to the thread that
	 * builds the activity, normally the main thread, and handleMessage simply applies the shared
	 * currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	private int getStatusBarHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Returns the top of the window's visible frame, which is the height taken by the status
		// bar above the content.
		return rect.top;
	}
	
    class GuidPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so a later ViewPagerTask tick
			// continues from the page the user chose.
			currentItem = position;
			
			// Each case marks one dot with guid_page_number and resets the other three to the
			// normal image; for example, position 2 highlights iv3.
			switch (position) {
			case 0:
				iv1.setImageResource(R.drawable.guid_page_number);
				iv2.setImageResource(R.drawable.guid_page_number_normal);
				iv3.setImageResource(R.drawable.guid_page_number_normal);
				iv4.setImageResource(R.drawable.guid_page_number_normal);
				break;

			case 1:
				iv2.setImageResource(R.drawable.guid_page_number);
				iv1.setImageResource(R.drawable.guid_page_number_normal);
				iv3.setImageResource(R.drawable.guid_page_number_normal);
				iv4.setImageResource(R.drawable.guid_page_number_normal);
				break;

			case 2:
				iv3.setImageResource(R.drawable.guid_page_number);
				iv2.setImageResource(R.drawable.guid_page_number_normal);
				iv1.setImageResource(R.drawable.guid_page_number_normal);
				iv4.setImageResource(R.drawable.guid_page_number_normal);
				break;

			case 3:
				iv4.setImageResource(R.drawable.guid_page_number);
				iv2.setImageResource(R.drawable.guid_page_number_normal);
				iv3.setImageResource(R.drawable.guid_page_number_normal);
				iv1.setImageResource(R.drawable.guid_page_number_normal);
				break;
			}
			// Position 3 is the last of the four pages, so the strip is stopped and removed from
			// layout there.
			if(position == 3){
				llProgress.clearAnimation();
				llProgress.setVisibility(View.GONE);
			}else{
				llProgress.setVisibility(View.VISIBLE);
				// clearAnimation on the last page leaves getAnimation null, so going back from
				// page 3 to page 2 restarts the animation here, while moving between pages 0 to 2
				// skips the restart.
				if (llProgress.getAnimation() == null) {
					llProgress.startAnimation(animation);
				}
			}
			// Broadcast on every page selection through LocalBroadcastManager, so only receivers
			// registered inside this app process get it.
			Intent intent = new Intent("com.quavitra.util.ACTION_GUID");
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ACT_Guid.this);
			manager.sendBroadcast(intent);
		}

    	
    }
	
	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
	 * asked for a page that is not already attached.
	 */
	class FrgPageAdapter extends FragmentPagerAdapter {

		FrgPageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
			return mFragmentList.get(position);
		}

	}
	
	/**
	 * Starts the guide from any Context; the Intent has no extra flags.
	 */
	public static void Launch(Context context){
		Intent intent = new Intent(context,ACT_Guid.class);
		context.startActivity(intent);
	}
}
