/*
 * Collects the user's gender, birthday, height and weight during setup, saving each value to
 * ProfilePreference as soon as it is picked. The three values other than gender come from dialogs
 * that all reuse one Dialog field, whose content is replaced with a freshly inflated picker layout
 * on every call. Confirming a dialog updates the matching text view, saves the value and
 * dismisses. Next only opens ACT_Objective; nothing is saved there.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wearable.AppManager;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;

import java.util.Calendar;

/**
 * 设置信息页面
 */
public class ACT_CreateInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_create_info);
		AppManager.getAppManager().addActivity(this);
		setupView();
		mProfileManager = ProfilePreference.getInstance(this);

	}

	private void setupView() {
		tvGender = (TextView) findViewById(R.id.create_info_gender_man_tv);
		ivGenderMan = (ImageView) findViewById(R.id.create_info_gender_man_iv);
		ivGenderWomen = (ImageView) findViewById(R.id.create_info_gender_women_iv);
		mBirthdayTV = (TextView) findViewById(R.id.create_info_brithday_tv);
		mHeightTV = (TextView) findViewById(R.id.create_info_height_man_tv);
		mWeightTV = (TextView) findViewById(R.id.create_info_weight_tv);


	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ACT_CreateInfo.class);
		context.startActivity(intent);
	}

	public void onClick_Back(View v) {
		finish();
	}

	public void onClick_Next(View v) {
		ACT_Objective.launch(this);
	}

	/**
	 * Toggles between the two genders: swaps the label text and both icons, then saves a Gender
	 * derived from the label's new text rather than from mCheckedGender.
	 */
	public void onClick_ChangeGender(View v) {

		if(mCheckedGender.equals("man")){
			tvGender.setText(R.string.women);
			ivGenderMan.setImageResource(R.drawable.create_info_gender_women);
			ivGenderWomen.setImageResource(R.drawable.create_info_gender_man);
			mCheckedGender="women";
		}else{
			tvGender.setText(R.string.man);
			ivGenderMan.setImageResource(R.drawable.create_info_gender_man);
			ivGenderWomen.setImageResource(R.drawable.create_info_gender_women);
			mCheckedGender="man";
		}

		String gen = tvGender.getText().toString();
		Gender gender;
		// Only the Chinese characters for man and woman map to male and female; an empty label or
		// any other text saves Gender.NA.
		if (TextUtils.isEmpty(gen)){
			gender = Gender.NA;
		}else if(gen.equals("男")){
			gender = Gender.male;
		}else if(gen.equals("女")){
			gender = Gender.female;
		}else{
			gender = Gender.NA;
		}
		mProfileManager.saveGender(gender);
	}

	public void onClick_Birthday(View v) {
		showBirthdayDialog();
	}

	public void onClick_Weight(View v) {
		showWeightDialog();
	}

	public void onClick_Height(View v) {
		showHeightDialog();

	}

	/**
	 * 显示生日选择对话框
	 */
	private void showBirthdayDialog() {
		// The Dialog is created once and shared by all three pickers; the no-title feature is
		// requested only at creation, because it must precede setting any content view.
		if (mDialog == null) {
			mDialog = new Dialog(ACT_CreateInfo.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View birthdayView = View.inflate(this,R.layout._dialog_birthday_select, null);

		final HorizontalNumberPicker mYearPicker = (HorizontalNumberPicker)birthdayView.findViewById(R.id.year_picker);
		final HorizontalNumberPicker mMonthPicker = (HorizontalNumberPicker)birthdayView.findViewById(R.id.month_picker);
		final HorizontalNumberPicker mDayPicker = (HorizontalNumberPicker)birthdayView.findViewById(R.id.day_picker);

		mYearPicker.setFocusable(true);
		mYearPicker.setFocusableInTouchMode(true);
		// Years run from 1900 up to the current calendar year.
		mYearPicker.setMinValue(1900);
		mYearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));

		mMonthPicker.setFocusable(true);
		mMonthPicker.setFocusableInTouchMode(true);
		mMonthPicker.setMinValue(1);
		mMonthPicker.setMaxValue(12);

		mDayPicker.setFocusable(true);
		mDayPicker.setFocusableInTouchMode(true);
		mDayPicker.setMinValue(1);
		// Days range 1 to 31 regardless of the chosen month.
		mDayPicker.setMaxValue(31);

		// Fixed starting values; a previously saved birthday is not loaded.
		mYearPicker.setValue(1993);
		mMonthPicker.setValue(9);
		mDayPicker.setValue(4);

		Button cancel = (Button)birthdayView.findViewById(R.id.cancel_btn);
		Button sure = (Button)birthdayView.findViewById(R.id.sure_btn);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int year = mYearPicker.getValue();
				int month = mMonthPicker.getValue();
				int day = mDayPicker.getValue();
				String m;
				String d;
				// Zero-pads month and day for display only, e.g. 1993, 9, 4 becomes "1993-09-04";
				// the preference receives the raw ints.
				if(month < 10) m = "0" + month; else m = "" + month;
				if(day < 10) d = "0" + day; else d = "" + day;
				mBirthdayTV.setText(year + "-" + m + "-" + d);

				mProfileManager.saveBirth(year,month,day);

				mDialog.dismiss();
			}
		});

		mDialog.setContentView(birthdayView);

		mDialog.show();
	}

	/**
	 * 显示身高选择对话框
	 */
	private void showHeightDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(ACT_CreateInfo.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View heightView = View.inflate(this,R.layout._dialog_height_select, null);

		final HorizontalNumberPicker mHeightPicker = (HorizontalNumberPicker)heightView.findViewById(R.id.height_picker);

		mHeightPicker.setFocusable(true);
		mHeightPicker.setFocusableInTouchMode(true);
		// Range 50 to 272, starting at 175; shown with a "cm" suffix on confirm.
		mHeightPicker.setMinValue(50);
		mHeightPicker.setMaxValue(272);
		mHeightPicker.setValue(175);

		Button cancel = (Button)heightView.findViewById(R.id.cancel_btn);
		Button sure = (Button)heightView.findViewById(R.id.sure_btn);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int height = mHeightPicker.getValue();
				mHeightTV.setText(height + "cm");
				mProfileManager.saveHeight(height);
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(heightView);

		mDialog.show();
	}

	/**
	 * 显示体重选择对话框
	 */
	private void showWeightDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(ACT_CreateInfo.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View weightView = View.inflate(this,R.layout._dialog_weight_select, null);

		final HorizontalNumberPicker mWeightPicker = (HorizontalNumberPicker)weightView.findViewById(R.id.height_picker);

		mWeightPicker.setFocusable(true);
		mWeightPicker.setFocusableInTouchMode(true);
		// Range 2 to 453, starting at 50; shown with a "kg" suffix on confirm.
		mWeightPicker.setMinValue(2);
		mWeightPicker.setMaxValue(453);
		mWeightPicker.setValue(50);

		Button cancel = (Button)weightView.findViewById(R.id.cancel_btn);
		Button sure = (Button)weightView.findViewById(R.id.sure_btn);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int weight = mWeightPicker.getValue();
				mWeightTV.setText(weight + "kg");
				mProfileManager.saveWeight(weight);
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(weightView);
		mDialog.show();
	}

	private  ImageView ivGenderMan;
	private  ImageView ivGenderWomen;
	private TextView mBirthdayTV;
	private Dialog mDialog;
	private ProfilePreference mProfileManager;
	private TextView mHeightTV;
	private TextView mWeightTV;
	private TextView tvGender;
	/**
	 * Tracks which gender is currently shown; starting as "man" means the first toggle switches to
	 * women.
	 */
	private String mCheckedGender = "man";
}
