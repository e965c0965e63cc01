/*
 * Inflates a footer with three labels and fills them from the StepTipBottom attributes
 * active_time, moving_dis and device_name set in XML.
 */
package com.oppo.sportdetector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.j.widget.BaseWidget;
import com.oppo.sportdetector.R;

public class StepTipBottom extends BaseWidget{
	
	private TextView mActiveTimeTV;
	private TextView mMovingDisTV;
	private TextView mDeviceNameTV;
	
	/**
	 * Code-created instances pass null attributes, so all three labels end up empty.
	 */
	public StepTipBottom(Context context) {
		this(context ,null);
	}
	
	public StepTipBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_step_tip_bottom, this);
		mActiveTimeTV = (TextView)findViewById(R.id.active_time_tv);
		mMovingDisTV = (TextView)findViewById(R.id.moving_dis_tv);
		mDeviceNameTV = (TextView)findViewById(R.id.device_name_tv);
		
		// A missing attribute gives null, which TextView shows as empty text.
		TypedArray arr =getContext(). obtainStyledAttributes(attrs, R.styleable.StepTipBottom, 0, 0);
		final String activeTime = arr.getString(R.styleable.StepTipBottom_active_time);
        final String movingDis = arr.getString(R.styleable.StepTipBottom_moving_dis);
		final String deviceName = arr.getString(R.styleable.StepTipBottom_device_name);
		
		// Text is set even when the attribute is absent, so any text in the layout file is always
		// replaced.
		mActiveTimeTV.setText(activeTime);
		mMovingDisTV.setText(movingDis);
		mDeviceNameTV.setText(deviceName);
	}

}
