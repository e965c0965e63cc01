/*
 * Loads the stored profile into five horizontal pickers and a two-way gender toggle, then writes
 * all of them back together when finish is tapped. The intent's from_guide_key extra decides two
 * things: onCreate sets the static guideProfileActivity reference, and save chooses what comes
 * next. With the guide, save starts TargetActivity with the same extra and leaves this screen
 * open. Otherwise it sends ACTION_PROFILE_CHANGE_INTENT as a local broadcast and finishes. Back
 * discards any edits, because nothing is written until finish is tapped.
 */
package com.baidu.wearable.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.baidu.wearable.util.Constants;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.Calendar;

/**
 * Edits the profile: gender, birth date, height and weight. From the first-run guide it goes on to
 * the target screen (which closes this one through guideProfileActivity); otherwise it saves and
 * closes, telling the main screen that the profile changed.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";

    /** This screen while the guide runs; TargetActivity finishes it and clears it. */
    public static Activity guideProfileActivity;

    /**
     * Read once from the intent in onCreate; save uses it to pick the next step after writing.
     */
    private boolean mGuide;
    private Gender mGender;
    private HorizontalNumberPicker mYearPicker;
    private HorizontalNumberPicker mMonthPicker;
    private HorizontalNumberPicker mDayPicker;
    private HorizontalNumberPicker mHeightPicker;
    private HorizontalNumberPicker mWeightPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mGuide = getIntent().getBooleanExtra("from_guide_key", false);
        if (mGuide) {
            guideProfileActivity = this;
        }
        ProfilePreference profile = ProfilePreference.getInstance(this);

        // Any stored gender other than female, including none, starts as male. That choice also
        // picks which default height and weight are shown when none are stored.
        mGender = profile.getGender() == Gender.female ? Gender.female : Gender.male;
        boolean male = mGender == Gender.male;
        // The year range ends at the current calendar year, read when the screen is created. A
        // stored value outside a picker's range is passed to setValue unchecked.
        mYearPicker = initPicker(R.id.year_picker, Constants.PROFILE_YEAR_MIN,
                Calendar.getInstance().get(Calendar.YEAR), profile.getYear(), Constants.PROFILE_DEFAULT_YEAR);
        mMonthPicker = initPicker(R.id.month_picker, 1, 12, profile.getMonth(), Constants.PROFILE_DEFAULT_MONTH);
        // The day range is fixed at 1 to 31 and does not follow the month picker.
        mDayPicker = initPicker(R.id.day_picker, 1, 31, profile.getDay(), Constants.PROFILE_DEFAULT_DAY);
        mHeightPicker = initPicker(R.id.height_picker, Constants.PROFILE_HEIGHT_MIN, Constants.PROFILE_HEIGHT_MAX,
                profile.getHeight(), male ? Constants.PROFILE_DEFAULT_MALE_HEIGHT : Constants.PROFILE_DEFAULT_FEMALE_HEIGHT);
        mWeightPicker = initPicker(R.id.weight_picker, Constants.PROFILE_WEIGHT_MIN, Constants.PROFILE_WEIGHT_MAX,
                profile.getWeight(), male ? Constants.PROFILE_DEFAULT_MALE_WEIGHT : Constants.PROFILE_DEFAULT_FEMALE_WEIGHT);
        showGender();

        findViewById(R.id.profile_setting_back).setOnClickListener(this);
        findViewById(R.id.male_image).setOnClickListener(this);
        findViewById(R.id.female_image).setOnClickListener(this);
        findViewById(R.id.profile_finish).setOnClickListener(this);
    }

    /** A stored value of 0 (none yet) shows the default. */
    private HorizontalNumberPicker initPicker(int id, int min, int max, int stored, int fallback) {
        HorizontalNumberPicker picker = (HorizontalNumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // The test is greater than zero, so a negative stored value also falls back. Min and max
        // are set before the value, so the value is placed in the new range.
        picker.setValue(stored > 0 ? stored : fallback);
        return picker;
    }

    /**
     * Exactly one of the two images is selected, following mGender.
     */
    private void showGender() {
        findViewById(R.id.male_image).setSelected(mGender == Gender.male);
        findViewById(R.id.female_image).setSelected(mGender == Gender.female);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_setting_back:
                finish();
                break;
            case R.id.male_image:
                mGender = Gender.male;
                showGender();
                break;
            case R.id.female_image:
                mGender = Gender.female;
                showGender();
                break;
            case R.id.profile_finish:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Writes gender, birth date, height and weight from the current picker values. The profile
     * store is fetched again here rather than kept from onCreate.
     */
    private void save() {
        ProfilePreference profile = ProfilePreference.getInstance(this);
        profile.saveGender(mGender);
        profile.saveBirth(mYearPicker.getValue(), mMonthPicker.getValue(), mDayPicker.getValue());
        profile.saveHeight(mHeightPicker.getValue());
        profile.saveWeight(mWeightPicker.getValue());
        LogUtil.d(TAG, "profile saved, guide = " + mGuide);
        // The guide path sends no change broadcast, and this screen stays on the back stack under
        // TargetActivity.
        if (mGuide) {
            Intent intent = new Intent(this, TargetActivity.class);
            intent.putExtra("from_guide_key", true);
            startActivity(intent);
        } else {
            // Sent through LocalBroadcastManager, so only receivers registered with it inside this
            // app hear it; the screen then closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(Constants.ACTION_PROFILE_CHANGE_INTENT));
            finish();
        }
    }
}
