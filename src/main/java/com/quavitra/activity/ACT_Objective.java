/*
 * Lets the user set a daily step target on a circular bar and a sleep-hours value on a linear bar.
 * onCreate inflates the layout, registers the screen with AppManager, looks up the views, loads
 * PlanPreference and then runs init(), which styles both bars and attaches their listeners. Each
 * move of the step bar saves the new target at once and sends a local broadcast, so other screens
 * can pick up the change. The sleep bar only updates its on-screen label.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.wearable.AppManager;
import com.baidu.wearable.preference.PlanPreference;
import com.oppo.wearable.R;
import com.quavitra.view.CircularSeekBar;

/**
 * 目标设置页面
 */

public class ACT_Objective extends Activity {

	private SeekBar mSeekBar;

	private TextView mSeekbarProgress;

	private LinearLayout mSeekbarhour;

	private CircularSeekBar mCircularSeekBar;

	private TextView mSetpNumber;
	
	private PlanPreference mPlanPreference;
	
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_objective);
		AppManager.getAppManager().addActivity(this);
		setupView();
		// The preference must be loaded before init(), because init() reads the saved target step
		// from it to place the circular bar.
		mPlanPreference = PlanPreference.getInstance(this);
		init();
	}

	private void setupView() {
		mSeekBar = (SeekBar) findViewById(R.id.objective_sleep_seekbar);
		mSeekbarProgress = (TextView) findViewById(R.id.objective_sleep_seekbar_progress_tv);
		mSeekbarhour = (LinearLayout) findViewById(R.id.objective_sleep_hour_ll);
		mCircularSeekBar = (CircularSeekBar) findViewById(R.id.objective_step_circularbar);
		mSetpNumber = (TextView) findViewById(R.id.objective_step_number_tv);
	}

	private void init() {
		// The sleep bar is set to 8 before its listener is attached, so this first value does not
		// reveal the hour row or write its label. Only later changes do.
		mSeekBar.setProgress(8);
		mSeekBar.setOnSeekBarChangeListener(new SleepSeekBarChangeListener());
		// The maximum is set before the saved target so the target lands on a 0–12000 scale. The
		// long target is narrowed to int for the view.
		mCircularSeekBar.setMaxProgress(12000);
		long step = mPlanPreference.getTargetStep();
		mCircularSeekBar.setProgress((int)step);
		mCircularSeekBar.setBackGroundColor(Color.WHITE);
		mCircularSeekBar.setRingBackgroundColor(getResources().getColor(R.color.object_ring_background));
		mCircularSeekBar.setProgressColor(getResources().getColor(
				R.color.activity_main_title_bg));
		mCircularSeekBar.setBarWidth(20);
		// Redraws the bar after the colours and the 20-pixel width are set, so it first appears in
		// the new style.
		mCircularSeekBar.invalidate();
		mCircularSeekBar.setSeekBarChangeListener(new StepSeekBarChangListenr());
	}

	public void onClick_Back(View v) {
		this.finish();
	}

	public void onClick_Done(View v) {
		ACT_Main.launch(this);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, ACT_Objective.class);
		context.startActivity(i);
	}

	/**
	 * Any change to the sleep bar, whether from the user or from code, shows the hour row and
	 * writes the raw progress number into the label.
	 */
	class SleepSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mSeekbarhour.setVisibility(View.VISIBLE);
			mSeekbarProgress.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	class StepSeekBarChangListenr implements
			CircularSeekBar.OnSeekChangeListener {

		@Override
		public void onProgressChange(CircularSeekBar view, int newProgress) {
			mSetpNumber.setText(String.valueOf(newProgress));
			// Every step of the drag is persisted and broadcast, not only the final value.
			// sendBroadcastSync delivers "data_key_target" to local receivers on this thread
			// before returning.
			mPlanPreference.saveTargetStep(newProgress);
			Intent i = new Intent("data_key_target");
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ACT_Objective.this);
			mLocalBroadcastManager.sendBroadcastSync(i);
		}

	}
}
