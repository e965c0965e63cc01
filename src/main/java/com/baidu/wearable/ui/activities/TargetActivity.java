/*
 * Lets the user pick a daily step goal from three presets (7000, 10000 and 12000) and previews the
 * calories and distance that goal implies. onCreate reads a guide flag and a tracker list from the
 * launching intent, then setupViews wires the click listeners and shows the stored goal through
 * updateTargetValue. updateTargetValue also caches the derived calorie and distance values. When
 * the finish button is pressed, a preset chosen in this session is saved, passed to FlipActivity
 * together with those cached values, and announced by a local broadcast. In the guide flow,
 * finishing first opens the next screen and closes the stored profile activity.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.tracker.Tracker;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.SportsIndexCalcUtil;
import com.oppo.wearable.R;

import java.util.ArrayList;

public class TargetActivity extends BaseActivity {
    private static final String TAG = "TargetActivity";

    private ArrayList<Tracker> mTrackerList;
    private PlanPreference mPlanManager;

    private ImageView mEasyImage;
    private ImageView mRegularImage;
    private ImageView mStrenuousImage;
    private ImageView mDivideLine;
    private TextView mStepView;
    private TextView mCalorieView;
    private TextView mDistanceView;
    private boolean mGuide;

    /**
     * A value of -1 means no preset has been tapped yet. Finish saves only when this is positive,
     * so leaving without tapping a preset keeps the stored goal unchanged.
     */
    private long mStep = -1;
    /**
     * mCalorie and mDistance hold the values for the step count last shown by updateTargetValue.
     * They are sent to FlipActivity on finish together with mStep.
     */
    private int mCalorie;
    private float mDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(R.layout.activity_target);
        mPlanManager = PlanPreference.getInstance(this);
        // When true, the finish button continues the setup flow instead of only closing this
        // screen.
        mGuide = getIntent().getBooleanExtra("from_guide_key", false);
        mTrackerList = getIntent().getParcelableArrayListExtra(
                "tracker_list_key");

        setupViews();
    }

    private void setupViews() {
        ImageButton back = (ImageButton) findViewById(R.id.target_setting_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStepView = (TextView) findViewById(R.id.target_step_textview);
        mStepView.setTypeface(WearableApplication.getCustomTypeface());

        mCalorieView = (TextView) findViewById(R.id.target_calorie_textview);
        mCalorieView.setTypeface(WearableApplication.getCustomTypeface());

        mDistanceView = (TextView) findViewById(R.id.target_distance_textview);
        mDistanceView.setTypeface(WearableApplication.getCustomTypeface());

        mEasyImage = (ImageView) findViewById(R.id.easy_image);
        mEasyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStep = 7000;
                updateTargetValue(mStep);

            }
        });

        mRegularImage = (ImageView) findViewById(R.id.regular_image);
        mRegularImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStep = 10000;
                updateTargetValue(mStep);
            }
        });

        mStrenuousImage = (ImageView) findViewById(R.id.strenuous_image);
        mStrenuousImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStep = 12000;
                updateTargetValue(mStep);
            }
        });

        Button finish = (Button) findViewById(R.id.target_finish);
        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGuide) {
                    jumpToFlipActivity();
                    // The profile activity is reached through a static field. It is finished, and
                    // the field is then cleared so it no longer points to the closed activity.
                    ProfileActivity.guideProfileActivity.finish();
                    ProfileActivity.guideProfileActivity = null;
                }

                // Showing the stored goal at startup does not set mStep, so only a preset tapped
                // here is saved and broadcast.
                if (mStep > 0) {
                    mPlanManager.saveTargetStep(mStep);
                    FlipActivity.setTargetValue(mStep, mCalorie, mDistance);
                    Intent intent = new Intent(
                            "com.baidu.wearable.ACTION_PROFILE_CHANGE");
                    LocalBroadcastManager.getInstance(TargetActivity.this).sendBroadcast(intent);
                }

                finish();
            }
        });

        mDivideLine = (ImageView) findViewById(R.id.divide_line_img);
        // Shows the stored goal. A non-positive stored value is displayed as 10000 but is not
        // saved unless a preset is tapped.
        updateTargetValue(mPlanManager.getTargetStep());
    }

    private void updateTargetValue(long newStep) {
        // The 10000 fallback is used for display only. mStep is not changed by this method.
        if (newStep <= 0) {
            newStep = 10000;
        }
        // The boundaries at 11000 and 8500 lie midway between the presets, so any value selects
        // the closest tier. For example, 9000 is neither above 11000 nor below 8500, so it selects
        // the regular tier with the middle divider.
        if (newStep > 11000) {
            // strenuous
            mEasyImage.setSelected(false);
            mRegularImage.setSelected(false);
            mStrenuousImage.setSelected(true);
            mDivideLine.setBackgroundResource(R.drawable.divide_line_right);
        } else if (newStep < 8500) {
            // easy
            mEasyImage.setSelected(true);
            mRegularImage.setSelected(false);
            mStrenuousImage.setSelected(false);
            mDivideLine.setBackgroundResource(R.drawable.divide_line_left);
        } else {
            mEasyImage.setSelected(false);
            mRegularImage.setSelected(true);
            mStrenuousImage.setSelected(false);
            mDivideLine.setBackgroundResource(R.drawable.divide_line_middle);
        }

        // The step count is cast to int for the calculation helpers.
        mCalorie = SportsIndexCalcUtil.getCaloriesFromSteps(this, (int) newStep);
        mDistance = SportsIndexCalcUtil.getDistanceFromSteps(this, (int) newStep);
        mStepView.setText("" + newStep);
        mCalorieView.setText("" + mCalorie);
        // This keeps one decimal place by truncating rather than rounding. For example, 3.87
        // becomes 38 and then 3.8.
        int distance = (int) (mDistance * 10);
        mDistanceView.setText("" + (float) distance / 10);
    }

    private void jumpToFlipActivity() {
        Intent intent = null;
        // A non-empty tracker list is forwarded to FlipActivity. A null or empty list sends the
        // user to ChooseDeviceActivity instead.
        if (mTrackerList != null && mTrackerList.size() > 0) {
            intent = new Intent(this, FlipActivity.class);
            intent.putParcelableArrayListExtra("tracker_list_key",
                    mTrackerList);
            LogUtil.d(TAG, "jump to FlipActivity");
        } else {
            intent = new Intent(this, ChooseDeviceActivity.class);
            LogUtil.d(TAG, "jump to ChooseDeviceActivity");
        }
        startActivity(intent);
    }
}
