package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.wearable.AppManager;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.ui.activities.BaseActivity;
import com.baidu.wearable.ui.activities.MyClockSettingActivity;
import com.baidu.wearable.ui.activities.MyDeviceSettingActivity;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.wearable.R;

/**
 * Settings screen: each LinearLayout is a switch whose look comes from SettingManager's stored
 * on/off state.
 */
public class ACT_Setting extends Activity {
    private ProfilePreference mProfilePreference;
    LinearLayout mLL1, mLL2, mLL3, mLL4,mLL5,mLL6,mLL7,mLL8,mLL9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_act__setting);
        AppManager.getAppManager().addActivity(this);
        mProfilePreference = ProfilePreference.getInstance(this);
        setupViews();
    }

    private void setupViews() {
        mLL1 = (LinearLayout) findViewById(R.id.item_1_switch);
        mLL3 = (LinearLayout) findViewById(R.id.item_3_switch);
        mLL5 = (LinearLayout) findViewById(R.id.item_5_switch);
        mLL6 = (LinearLayout) findViewById(R.id.item_6_switch);
        mLL7 = (LinearLayout) findViewById(R.id.item_7_switch);
        // Calling notify, auto update and phone camera are switched on and saved every time this
        // screen is created, so any earlier off choice is overwritten here.
        setOnOff(mLL1,true);
        SettingManager.getInstance(this).openCallingNotify();
        setOnOff(mLL3,true);
        SettingManager.getInstance(this).openAutoUpdateData();
        setOnOff(mLL5,true);
        SettingManager.getInstance(this).openPhoneCamera();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every switch from stored state each time the screen returns to the front, so
        // changes made on other screens show up.
        refresh();
    }
    /**
     * refresh states of all button
     */
    private void refresh() {
        setOnOff(mLL1,SettingManager.getInstance(this).isOpenCallingNotify());
        setOnOff(mLL3,SettingManager.getInstance(this).isOpenAutoUpdateData());
        setOnOff(mLL5,SettingManager.getInstance(this).isOpenPhoneCamera());
        setOnOff(mLL6,SettingManager.getInstance(this).isOpenNFCCharging());
        setOnOff(mLL7,SettingManager.getInstance(this).isOpenNFCPairing());

    }

    /**
     * On shows the on drawable with contents pushed right, off shows the off drawable with
     * contents pushed left.
     */
    private void setOnOff(LinearLayout ll, boolean isOn){
        if (isOn){
            ll.setBackgroundResource(R.drawable.setting_item_on);
            ll.setGravity(Gravity.RIGHT);
        }else {
            ll.setBackgroundResource(R.drawable.setting_item_off);
            ll.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Click handlers are public with a single View argument, the signature Android needs for
     * handlers named in a layout's onClick attribute.
     */
    public void onClick_Back(View view) {
        finish();
    }

    public void onClick_CallingNotify(View view){
        // The stored value, not the switch's look, decides the direction. The view is redrawn
        // first and the new state saved after.
        if (SettingManager.getInstance(this).isOpenCallingNotify())
        {
            setOnOff(mLL1,false);
            SettingManager.getInstance(this).closeCallingNotify();
        }
        else
        {
            setOnOff(mLL1,true);
            SettingManager.getInstance(this).openCallingNotify();
        }
    }

    public void onClick_MyDevice(View v){
        Intent i = new Intent(this, MyDeviceSettingActivity.class);
        startActivity(i);
    }

    public void onClick_Alarm(View view){
        Intent i = new Intent(this, MyClockSettingActivity.class);
        startActivity(i);
    }

    public void onClick_AutoUpdate(View view){
        if (SettingManager.getInstance(this).isOpenAutoUpdateData())
        {
            setOnOff(mLL3,false);
            SettingManager.getInstance(this).closeAutoUpdateData();
        }
        else
        {
            setOnOff(mLL3,true);
            SettingManager.getInstance(this).openAutoUpdateData();
        }
    }

    public void onClick_WitchNightAuto(View view){
        if (SettingManager.getInstance(this).isOpenAutoSwitchNightMode())
        {
            setOnOff(mLL4,false);
            SettingManager.getInstance(this).closeAutoSwitchNightMode();
        }
        else
        {
            setOnOff(mLL4,true);
            SettingManager.getInstance(this).openAutoSwitchNightMode();
        }
    }

    public void onClick_PhoneCamera(View view){
        if (SettingManager.getInstance(this).isOpenPhoneCamera())
        {
            setOnOff(mLL5,false);
            SettingManager.getInstance(this).closePhoneCamera();
        }
        else
        {
            setOnOff(mLL5,true);
            SettingManager.getInstance(this).openPhoneCamera();
        }
    }

    public void onClick_NFCCharging(View view){
        if (SettingManager.getInstance(this).isOpenNFCCharging())
        {
            setOnOff(mLL6,false);
            SettingManager.getInstance(this).closeNFCCharging();
        }
        else
        {
            setOnOff(mLL6,true);
            SettingManager.getInstance(this).openNFCCharging();
        }
    }

    public void onClick_NFCPairing(View view){
        if (SettingManager.getInstance(this).isOpenNFCPairing())
        {
            setOnOff(mLL7,false);
            SettingManager.getInstance(this).closeNFCPairing();
        }
        else
        {
            setOnOff(mLL7,true);
            SettingManager.getInstance(this).openNFCPairing();
        }
    }

    public void onClick_PhoneAutoAlarm(View view){
        if (SettingManager.getInstance(this).isOpenPhoneAutoAlarm())
        {
            setOnOff(mLL8,false);
            SettingManager.getInstance(this).closePhoneAutoAlarm();
        }
        else
        {
            setOnOff(mLL8,true);
            SettingManager.getInstance(this).openPhoneAutoAlarm();
        }
    }

    public void onClick_AnitFall(View view){
        if (SettingManager.getInstance(this).isOpenAntiFall())
        {
            setOnOff(mLL9,false);
            SettingManager.getInstance(this).closeAntiFall();
        }
        else
        {
            setOnOff(mLL9,true);
            SettingManager.getInstance(this).openAntiFall();
        }
    }

    public void onClick_NewBieGuide(View view){
        Toast.makeText(this,R.string.next_version,Toast.LENGTH_LONG).show();
    }

    public void onClick_Feedback(View view){
        Toast.makeText(this,R.string.next_version,Toast.LENGTH_LONG).show();
    }

    /**
     * Closes this screen and the top visible one, then clears the saved profile before Login
     * starts, so Login never sees the old profile.
     */
    public void onClick_ExitLogin(View view){
        finish();
        BaseActivity.getTopVisibleActivity().finish();
        mProfilePreference.clear();
        ACT_Login.Launch(this);
    }

    /**
     * Static entry point so callers need only a Context to open this screen.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, ACT_Setting.class);
        context.startActivity(i);
    }
}
