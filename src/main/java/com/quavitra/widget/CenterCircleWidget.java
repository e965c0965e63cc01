/*
 * Compound widget that inflates a layout holding a ProgressView, a background image and four text
 * fields, and forwards each setter to one of those children. The constructor sets its own layout
 * params to a 221 dp square and looks up every child once into final fields, which all setters
 * then use.
 */
package com.quavitra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wearable.ui.view.ProgressView;
import com.j.utils.CommonUtils;
import com.j.widget.BaseWidget;
import com.oppo.wearable.R;

/**
 * 心率\睡眠等中心凸现圆 画布+数据显示
 */
public class CenterCircleWidget extends BaseWidget {

	private final TextView mTipNameTV;
	private final TextView mValueTV;
	private final TextView mPerTV;
	private final TextView mTargetTV;
	private final ProgressView mProgressView;
	private final ImageView mImageBg;

	// 背景图
	public void setImageBg(int resId) {
		mImageBg.setBackgroundResource(resId);
	}
	// Bitmap
	public void setBitmap(Bitmap bitmap) {
		mProgressView.setBitmap(bitmap);
	}
	
	// 进度百分比
	public void setPercent(float per) {
		mProgressView.setPercent(per);
	}
	// 提示名称
	public void setTipName(int resId) {
		mTipNameTV.setText(resId);
	}
	// 数值
	public void setValue(String value) {
		mValueTV.setText(value);
	}
	// 数值颜色
	public void setValueColor(String color) {
		// Color.parseColor throws IllegalArgumentException when the string is not in a form it
		// accepts, such as "#rrggbb".
		mValueTV.setTextColor(Color.parseColor(color));
	}
	// 百分比显示
	public void setPer(String per) {
		mPerTV.setText(per);
	}
	// 目标值显示
	public void setTarget(String target) {
		mTargetTV.setText(target);
	}
	
	public CenterCircleWidget(Context context) {
		this(context, null);
	}
	
	public CenterCircleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout._widget_center_circel, this);
		// The size is converted from dp, so the square keeps the same physical size across screen
		// densities.
		setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dp2px(context, 221), CommonUtils.dp2px(context, 221)));
		
		mProgressView = (ProgressView) findViewById(R.id.ene_circle_im);
		mTipNameTV = (TextView) findViewById(R.id.tips_name_tv);
		mValueTV = (TextView) findViewById(R.id.value_);
		mPerTV = (TextView) findViewById(R.id.per_);
		mTargetTV = (TextView) findViewById(R.id.target_tv);
		mImageBg = (ImageView) findViewById(R.id.image_bg); 
	}
}
