/*
 * Shows the bracelet's connection state and handles three taps. Back closes the screen, the device
 * row opens the device information dialog, and the reminder row opens the alarm settings screen.
 * The state label is set in onResume from the shared BluetoothState, so it shows the state each
 * time the screen comes to the front and does not follow changes while the screen stays open.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ui.activities.device.DeviceInformationFragment;
import com.oppo.wearable.R;

/**
 * The bracelet: whether it is connected, its device information, and the row to its reminders.
 */
public class MyDeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyDeviceSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.my_device_key).setOnClickListener(this);
        findViewById(R.id.setting_warn_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int state;
        // Only connected and connecting have their own text; every other state reads as
        // disconnected.
        switch (BluetoothState.getInstance().getBleState()) {
            case BluetoothState.STATE_CONNECTED:
                state = R.string.str_bluetooth_connected;
                break;
            case BluetoothState.STATE_CONNECTING:
                state = R.string.str_bluetooth_connecting;
                break;
            default:
                state = R.string.str_bluetooth_disconnect;
                break;
        }
        ((TextView) findViewById(R.id.state_device)).setText(state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.my_device_key:
                // TAG doubles as the dialog's tag in the fragment manager.
                DeviceInformationFragment.newInstance().show(getFragmentManager(), TAG);
                break;
            case R.id.setting_warn_layout:
                startActivity(new Intent(this, MyAlarmSettingActivity.class));
                break;
            default:
                break;
        }
    }
}
