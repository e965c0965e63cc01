/*
 * Shows the screen that follows a failed device connection and offers a single retry. Tapping
 * retry reopens the connect step and closes this screen. Baidu StatService is told each time the
 * screen is resumed or paused.
 */
package com.baidu.wearable.ui.activities.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.ui.activities.BaseActivity;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * 描          述：连接失败 
 */
public class AddDeviceGuidActivity_connect_fail extends BaseActivity  {
	private static final String TAG = "AddDeviceGuidActivity_connect_fail";
	private Button mBtnRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_guid_activity_connect_fail);
		initViews();
	}

	private void initViews(){
		mBtnRetry = (Button) findViewById(R.id.btn_add_device_connect_fail_retry);
		// On retry, start the connect activity and then finish this one, so Back from the connect
		// screen does not return to this failure screen.
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "retry button click");
				final Intent intent = new Intent(AddDeviceGuidActivity_connect_fail.this, AddDeviceGuidActivity_connect.class);
                startActivity(intent);
                finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired, so that the time
		// spent on this screen can be measured.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
