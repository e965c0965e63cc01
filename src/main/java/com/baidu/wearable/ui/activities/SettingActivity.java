/*
 * A settings menu. It listens for the back button and five rows, and onClick maps each row id to
 * the activity it starts. Every row starts a plain intent with no extras, so ProfileActivity and
 * TargetActivity open outside the guide flow, where finishing saves and closes. Back only finishes
 * this screen.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oppo.wearable.R;

/**
 * The settings menu: each row opens its screen.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_profile_layout).setOnClickListener(this);
        findViewById(R.id.setting_target_layout).setOnClickListener(this);
        findViewById(R.id.setting_warn_layout).setOnClickListener(this);
        findViewById(R.id.setting_query_history_data_layout).setOnClickListener(this);
        findViewById(R.id.setting_backup_restore_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall to default and do nothing. A new row needs both a listener in
        // onCreate and a case here.
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_profile_layout:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.setting_target_layout:
                startActivity(new Intent(this, TargetActivity.class));
                break;
            case R.id.setting_warn_layout:
                startActivity(new Intent(this, MyAlarmSettingActivity.class));
                break;
            case R.id.setting_query_history_data_layout:
                startActivity(new Intent(this, HistoryQueryActivity.class));
                break;
            case R.id.setting_backup_restore_layout:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            default:
                break;
        }
    }
}
