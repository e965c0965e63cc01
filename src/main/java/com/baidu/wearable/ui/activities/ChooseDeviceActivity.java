/*
 * Shows two choices. The phone choice stores the phone as the tracker and opens the main screen.
 * The bracelet choice opens the pairing guide on top of the main screen without storing anything
 * here. Either way this screen finishes, so Back never returns to it.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.device.AddDeviceGuidActivity_connect;
import com.oppo.wearable.R;

/**
 * Picks what counts the steps: the bracelet (its pairing guide opens over the main screen) or the
 * phone itself.
 */
public class ChooseDeviceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        findViewById(R.id.bluetooth_device_layout).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phone_layout) {
            // Saved before the main screen starts, so the main screen already finds the phone as
            // its tracker.
            TrackerHelper.getInstance(this).savePhoneRegisterInfo();
            startActivity(new Intent(this, FlipActivity.class));
        } else {
            // The pairing guide opens over the main screen, which it returns to.
            startActivities(new Intent[] {
                    new Intent(this, FlipActivity.class), new Intent(this, AddDeviceGuidActivity_connect.class)
            });
        }
        // Removes the chooser from the back stack on both paths.
        finish();
    }
}
