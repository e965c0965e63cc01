/*
 * Settings screen that shows on/off rows and keeps them in step with the values held by
 * SettingManager. onCreate looks up the row layouts and switches calling notify, auto update and
 * phone camera on, both on screen and in SettingManager. onResume then calls refresh, which
 * redraws those rows and the NFC charging and NFC pairing rows from the stored values. Each toggle
 * handler reads the stored flag, redraws its row in the opposite state through setOnOff and writes
 * the new value back. The other handlers open further setting screens, show a placeholder toast or
 * log out.
 */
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

public class ACT_Setting extends Activity {
    /**
     * Set in onCreate and used only by onClick_ExitLogin to clear the stored profile.
     */
    private ProfilePreference mProfilePreference;
    /**
     * Row layouts whose background and gravity show a switch state; setupViews assigns the calling
     * notify, auto update, phone camera and both NFC rows.
     */
    LinearLayout mCallingNotifySwitch, mItem2Switch, mAutoUpdateSwitch, mNightAutoSwitch,mPhoneCameraSwitch,mNfcChargingSwitch,mNfcPairingSwitch,mPhoneAutoAlarmSwitch,mAntiFallSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_act__setting);
        AppManager.getAppManager().addActivity(this);
        mProfilePreference = ProfilePreference.getInstance(this);
        // Views are looked up after setContentView because findViewById searches the layout that
        // has already been set.
        setupViews();
    }

    private void setupViews() {
        mCallingNotifySwitch = (LinearLayout) findViewById(R.id.item_1_switch);
        mAutoUpdateSwitch = (LinearLayout) findViewById(R.id.item_3_switch);
        mPhoneCameraSwitch = (LinearLayout) findViewById(R.id.item_5_switch);
        mNfcChargingSwitch = (LinearLayout) findViewById(R.id.item_6_switch);
        mNfcPairingSwitch = (LinearLayout) findViewById(R.id.item_7_switch);
        // These three settings are switched on in SettingManager every time the activity is
        // created, so an off value stored by an earlier visit is replaced. The NFC rows are not
        // forced here and are drawn from their stored values only in refresh.
        setOnOff(mCallingNotifySwitch,true);
        SettingManager.getInstance(this).openCallingNotify();
        setOnOff(mAutoUpdateSwitch,true);
        SettingManager.getInstance(this).openAutoUpdateData();
        setOnOff(mPhoneCameraSwitch,true);
        SettingManager.getInstance(this).openPhoneCamera();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume makes the rows match SettingManager again when the user comes
        // back from another screen.
        refresh();
    }
    /**
     * refresh states of all button
     */
    private void refresh() {
        // Only the five rows assigned in setupViews are redrawn, each from the flag SettingManager
        // reports at this moment.
        setOnOff(mCallingNotifySwitch,SettingManager.getInstance(this).isOpenCallingNotify());
        setOnOff(mAutoUpdateSwitch,SettingManager.getInstance(this).isOpenAutoUpdateData());
        setOnOff(mPhoneCameraSwitch,SettingManager.getInstance(this).isOpenPhoneCamera());
        setOnOff(mNfcChargingSwitch,SettingManager.getInstance(this).isOpenNFCCharging());
        setOnOff(mNfcPairingSwitch,SettingManager.getInstance(this).isOpenNFCPairing());

    }

    /**
     * Shows a state with two cues: the on drawable with children pushed right, or the off drawable
     * with children pushed left. For example, setOnOff(row, true) gives setting_item_on and
     * Gravity.RIGHT. The ll argument must be non-null.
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
     * Only closes this screen; nothing needs saving because each toggle writes its value as soon
     * as it is tapped.
     */
    public void onClick_Back(View view) {
        finish();
    }

    /**
     * Public with one View parameter, the signature Android requires for a handler named in a
     * layout onClick attribute. If the stored flag is on, the row is drawn off and the flag is
     * closed; otherwise both are turned on. The toggle handlers below repeat this pattern for
     * their own settings.
     */
    public void onClick_CallingNotify(View view){
        if (SettingManager.getInstance(this).isOpenCallingNotify())
        {
            setOnOff(mCallingNotifySwitch,false);
            SettingManager.getInstance(this).closeCallingNotify();
        }
        else
        {
            setOnOff(mCallingNotifySwitch,true);
            SettingManager.getInstance(this).openCallingNotify();
        }
    }

    /**
     * Starts the device settings screen on top of this one without finishing it, so back returns
     * here and onResume refreshes the rows.
     */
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
            setOnOff(mAutoUpdateSwitch,false);
            SettingManager.getInstance(this).closeAutoUpdateData();
        }
        else
        {
            setOnOff(mAutoUpdateSwitch,true);
            SettingManager.getInstance(this).openAutoUpdateData();
        }
    }

    public void onClick_WitchNightAuto(View view){
        if (SettingManager.getInstance(this).isOpenAutoSwitchNightMode())
        {
            setOnOff(mNightAutoSwitch,false);
            SettingManager.getInstance(this).closeAutoSwitchNightMode();
        }
        else
        {
            setOnOff(mNightAutoSwitch,true);
            SettingManager.getInstance(this).openAutoSwitchNightMode();
        }
    }

    public void onClick_PhoneCamera(View view){
        if (SettingManager.getInstance(this).isOpenPhoneCamera())
        {
            setOnOff(mPhoneCameraSwitch,false);
            SettingManager.getInstance(this).closePhoneCamera();
        }
        else
        {
            setOnOff(mPhoneCameraSwitch,true);
            SettingManager.getInstance(this).openPhoneCamera();
        }
    }

    public void onClick_NFCCharging(View view){
        if (SettingManager.getInstance(this).isOpenNFCCharging())
        {
            setOnOff(mNfcChargingSwitch,false);
            SettingManager.getInstance(this).closeNFCCharging();
        }
        else
        {
            setOnOff(mNfcChargingSwitch,true);
            SettingManager.getInstance(this).openNFCCharging();
        }
    }

    public void onClick_NFCPairing(View view){
        if (SettingManager.getInstance(this).isOpenNFCPairing())
        {
            setOnOff(mNfcPairingSwitch,false);
            SettingManager.getInstance(this).closeNFCPairing();
        }
        else
        {
            setOnOff(mNfcPairingSwitch,true);
            SettingManager.getInstance(this).openNFCPairing();
        }
    }

    public void onClick_PhoneAutoAlarm(View view){
        if (SettingManager.getInstance(this).isOpenPhoneAutoAlarm())
        {
            setOnOff(mPhoneAutoAlarmSwitch,false);
            SettingManager.getInstance(this).closePhoneAutoAlarm();
        }
        else
        {
            setOnOff(mPhoneAutoAlarmSwitch,true);
            SettingManager.getInstance(this).openPhoneAutoAlarm();
        }
    }

    public void onClick_AnitFall(View view){
        if (SettingManager.getInstance(this).isOpenAntiFall())
        {
            setOnOff(mAntiFallSwitch,false);
            SettingManager.getInstance(this).closeAntiFall();
        }
        else
        {
            setOnOff(mAntiFallSwitch,true);
            SettingManager.getInstance(this).openAntiFall();
        }
    }

    /**
     * Shows the next_version string as a long toast; onClick_Feedback does the same.
     */
    public void onClick_NewBieGuide(View view){
        Toast.makeText(this,R.string.next_version,Toast.LENGTH_LONG).show();
    }

    public void onClick_Feedback(View view){
        Toast.makeText(this,R.string.next_version,Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes this screen and the activity BaseActivity reports as the topmost visible one. It
     * then clears the stored profile before starting the login screen, so login opens with no
     * saved profile left. getTopVisibleActivity must return a non-null activity here.
     */
    public void onClick_ExitLogin(View view){
        finish();
        BaseActivity.getTopVisibleActivity().finish();
        mProfilePreference.clear();
        ACT_Login.Launch(this);
    }

    /**
     * Starts this screen from any caller that holds a Context, with no extras.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, ACT_Setting.class);
        context.startActivity(i);
    }
}
