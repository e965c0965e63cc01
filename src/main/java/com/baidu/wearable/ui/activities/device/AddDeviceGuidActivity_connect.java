/*
 * Makes one bind attempt. onCreate registers for connect-status broadcasts, then sends a
 * connect-command broadcast carrying command 3 through the same LocalBroadcastManager. The
 * receiver is registered before the command goes out, so a status sent in reply has a listener.
 * Status 5 saves the reported device address through TrackerHelper and closes the screen. Status 0
 * opens the failure screen and closes this one. Any other status, including a missing extra read
 * as -1, is only logged, and the screen keeps waiting.
 */
package com.baidu.wearable.ui.activities.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.BaseActivity;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * 描          述：添加手环 - 连接中
 * Asks the bracelet service to bind the bracelet in range (command 3: it connects to it and binds
 * it). Connected (status 5): the bracelet becomes the tracker and the screen closes. Disconnected
 * (status 0): the failure screen opens, whose retry comes back here.
 */
public class AddDeviceGuidActivity_connect extends BaseActivity {
	private static final String TAG = "AddDeviceGuidActivity_connect";

	private static final String ACTION_BLE_CONNECT_COMMAND = "action.wearable.ble.connect.command";
	private static final String EXTRA_BLE_CONNECT_COMMAND = "extra.wearable.ble.connect.command";
	private static final String ACTION_BLE_CONNECT_STATUS = "action.wearable.ble.connect.status";
	private static final String EXTRA_BLE_CONNECT_STATUS = "extra.wearable.ble.connect.status";
	private static final String EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS = "extra.wearable.ble.connect.status.device.address";

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Runs on the main thread, because LocalBroadcastManager delivers through the main looper.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(EXTRA_BLE_CONNECT_STATUS, -1);
			LogUtil.d(TAG, "connect status " + status);
			switch (status) {
				case 5:
					TrackerHelper.getInstance(context).saveHandringRegisterInfo(
							intent.getStringExtra(EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS));
					finish();
					break;
				case 0:
					// Finishing here as the failure screen starts leaves only one of the two on
					// the back stack.
					startActivity(new Intent(AddDeviceGuidActivity_connect.this, AddDeviceGuidActivity_connect_fail.class));
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_guid_activity_connect);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter(ACTION_BLE_CONNECT_STATUS));
		Intent bind = new Intent(ACTION_BLE_CONNECT_COMMAND);
		bind.putExtra(EXTRA_BLE_CONNECT_COMMAND, 3);
		mLocalBroadcastManager.sendBroadcast(bind);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The receiver stays registered until destroy,
		// including while the screen is in the background.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}
}
