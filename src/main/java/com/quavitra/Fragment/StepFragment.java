/*
 * Shows the current step count against the user's step goal as a number, a percentage and a ring.
 * onCreateView binds the views, reads the goal from PlanPreference, draws once through initData
 * and registers one Receiver for two local broadcasts. A step broadcast carries the new count in
 * an extra, while a goal broadcast makes the receiver re-read the preference. Every update ends in
 * initData, which redraws everything from mSportDataSteps and sTargetSteps.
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

/**
 * 步行
 */
public class StepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws; any failure in this setup is only printed, and whatever
        // view was inflated so far is returned.
        View mView=null;
        try {
            mView = inflater.inflate(R.layout.fragment_step, null);
            setupView(mView);

            mPlanManager = PlanPreference.getInstance(getActivity());
            // 获取目标步数
            sTargetSteps = mPlanManager.getTargetStep();
            // setupView must run first because initData writes into the views it looked up; the
            // count is still 0 here, so the first draw shows 0 steps and 0.0%.
            initData();
            // One receiver instance is registered under both actions, so the single unregister
            // call in onDestroyView removes it from both.
            receiver = new Receiver();
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT"));
            mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter("data_key_target"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    private void setupView(View mView) {
        mTipNameTV = (TextView) mView.findViewById(R.id.tips_name_tv);
        mValueTV = (TextView) mView.findViewById(R.id.value_);
        mPerTV = (TextView) mView.findViewById(R.id.per_);
        mTargetTV = (TextView) mView.findViewById(R.id.target_tv);
        mProgressView = (ProgressView) mView.findViewById(R.id.ene_circle_im);
    }

    /**
     * Redraws all views from the two fields. The ratio is float division, e.g. 4500 steps with a
     * 6000 goal gives 0.75, shown as 75.0% and passed to the ring as 0.75.
     */
    private void initData() {
        mTipNameTV.setText(R.string.step);
        mTargetTV.setText(getResources().getString(R.string.target_)+sTargetSteps);
        mValueTV.setText(String.valueOf(mSportDataSteps));
        mValueTV.setTextColor(Color.parseColor("#4d515b"));

        mPerTV.setText(getResources().getString(R.string.per_) + String.format("%.1f", Float.valueOf(mSportDataSteps) / Float.valueOf(sTargetSteps) * 100f) + "%");

        mProgressView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_step));
        mProgressView.setPercent(Float.valueOf(mSportDataSteps) / Float.valueOf(sTargetSteps));

        if (mSportDataSteps == sTargetSteps) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalBroadcastManager.unregisterReceiver(receiver);

    }

    // 接收步数和目标更新的广播
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            int step = intent.getIntExtra("data_key_step", 0);
            if (action.equals("com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT")){
                // A step value of 0, including the default when the extra is absent, is ignored,
                // so the last shown count stays.
                if (step != 0) {
                    mSportDataSteps=step;
                    initData();
                }
            } else if (action.equals("data_key_target")) {
                // The goal broadcast carries no value; the new goal is read back from the
                // preference before redrawing.
                sTargetSteps = mPlanManager.getTargetStep();
                initData();
            }
        }
    }


    private Receiver receiver;
    /**
     * Kept as float so the ratio in initData is not integer division.
     */
    private float sTargetSteps;

    private TextView mTipNameTV;
    private TextView mValueTV;
    private TextView mPerTV;
    private TextView mTargetTV;
    private ProgressView mProgressView;

    private LocalBroadcastManager mLocalBroadcastManager;
    private PlanPreference mPlanManager;
    private int mSportDataSteps;

}
