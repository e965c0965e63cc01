/*
 * Stores app settings as SharedPreferences entries through one shared instance. It keeps a
 * first-start flag, a counter that reports once it reaches three, and eight on/off features, each
 * with a reader plus open and close writers. Every call fetches the settings preferences from
 * SPManager using the stored context, so nothing is cached here except the counter. Writes use
 * apply(), so readers in this process see the new value at once while the disk write finishes
 * later.
 */
package com.oppo.sportdetector.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

    /**
     * Context captured from the first getInstance call; the contexts passed on later calls are
     * ignored.
     */
    private final Context mContext;
    /**
     * Preference key names; renaming any of them makes existing saved values unreachable, so reads
     * fall back to their defaults.
     */
    private static final String KEY_FIRST_START_APP = "first_start_app";
    private static final String KEY_REPULSE_THRID_COUNT = "key_repulse_thrid_count";
    private static final String KEY_CALLING_NOTIFY = "key_calling_notify";
    private static final String KEY_SETTING_ALARM = "key_setting_alarm";
    private static final String KEY_SETTING_AUTO_UPDATE_DATA = "key_setting_auto_update_data";
    private static final String KEY_AUTO_SWITCH_NIGHT_MODE = "key_auto_switch_noght_mode";
    private static final String KEY_PHONE_CAMERA = "key_phone_camera";
    private static final String KEY_NFC_CHARGING = "key_nfc_charging";
    private static final String KEY_NFC_PAIRING = "key_nfc_pairing";
    private static final String KEY_PHONE_AUTO_ALARM = "key_phone_auto_alarm";
    private static final String KEY_ANTI_FALL = "key_anti_fall";
    /**
     * In-memory copy of the stored counter, loaded only by repulseThridCount and then incremented
     * by addRepluseCount.
     */
    private int repulseCount;

    public enum SettingState{
        ON,OFF,OT
    }

    private static SettingManager mInstance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test inside the lock stops two threads that both saw null from building two instances.
     */
    public static SettingManager getInstance(Context context){
        if (mInstance == null) {
            synchronized (SettingManager.class) {
                if (mInstance == null) {
                    mInstance = new SettingManager(context);
                }
            }
        }
        return mInstance;
    }
    private SettingManager(Context context) {
        mContext = context;
    }
    /**
     * True until initFirstStartTag has been called, because the flag defaults to true when it is
     * absent.
     */
    public boolean isNeedShowTip() {
        return isFirstStartApp();
    }
    private boolean isFirstStartApp(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_FIRST_START_APP,true);
    }
    /**
     * Writes false, so isNeedShowTip returns false from then on; calling it again just rewrites
     * the same value.
     */
    public void initFirstStartTag() {
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_FIRST_START_APP, false).apply();
    }
    /**
     * Reloads the counter field from preferences (0 if never stored) and reports whether it has
     * reached 3: a stored 2 gives false, and a stored 3 or more gives true.
     */
    public boolean repulseThridCount() {
        repulseCount = SPManager.getInstance(mContext).getSettingSp().getInt(KEY_REPULSE_THRID_COUNT,0);
        return repulseCount>=3;
    }
    /**
     * Increments the field rather than the stored value, so repulseThridCount must run first on
     * this instance; otherwise a fresh instance starts from 0 and writes 1 over whatever count was
     * saved.
     */
    public void addRepluseCount(){
        repulseCount++;
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putInt(KEY_REPULSE_THRID_COUNT, repulseCount).apply();
    }

    /**
     * 是否打开来电提醒功能（默认关闭）
     */
    public boolean isOpenCallingNotify(){
        // An absent key reads as false, so the feature stays off until openCallingNotify runs;
        // every other feature reader below follows the same rule.
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_CALLING_NOTIFY,false);
    }
    /**
     * Each open/close pair writes a fixed true or false for its own key, so repeated calls only
     * rewrite the same value.
     */
    public void openCallingNotify(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_CALLING_NOTIFY, true).apply();
    }
    public void closeCallingNotify(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_CALLING_NOTIFY, false).apply();
    }
    /**
     * 是否打开闹钟提醒功能（默认关闭）
     */
    public boolean isOpenAlarm(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_SETTING_ALARM,false);
    }
    public void openAlarm(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_SETTING_ALARM, true).apply();
    }
    public void closeAlarm(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_SETTING_ALARM, false).apply();
    }
    /**
     * 是否打开数据自动更新功能（默认关闭）
     */
    public boolean isOpenAutoUpdateData(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_SETTING_AUTO_UPDATE_DATA,false);
    }
    public void openAutoUpdateData(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_SETTING_AUTO_UPDATE_DATA, true).apply();
    }
    public void closeAutoUpdateData(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_SETTING_AUTO_UPDATE_DATA, false).apply();
    }
    /**
     * 是否开启自动切换夜间模式功能（默认关闭）
     */
    public boolean isOpenAutoSwitchNightMode(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_AUTO_SWITCH_NIGHT_MODE,false);
    }
    public void openAutoSwitchNightMode(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_AUTO_SWITCH_NIGHT_MODE, true).apply();
    }
    public void closeAutoSwitchNightMode(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_AUTO_SWITCH_NIGHT_MODE, false).apply();
    }
    /**
     * 是否开启手机相机功能（默认关闭）
     */
    public boolean isOpenPhoneCamera(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_PHONE_CAMERA,false);
    }
    public void openPhoneCamera(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_PHONE_CAMERA, true).apply();
    }
    public void closePhoneCamera(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_PHONE_CAMERA, false).apply();
    }
    /**
     * 是否开启NFC充电功能（默认关闭）
     */
    public boolean isOpenNFCCharging(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_NFC_CHARGING,false);
    }
    public void openNFCCharging(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_NFC_CHARGING, true).apply();
    }
    public void closeNFCCharging(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_NFC_CHARGING, false).apply();
    }
    /**
     * 是否开启NFC配对功能（默认关闭）
     */
    public boolean isOpenNFCPairing(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_NFC_PAIRING,false);
    }
    public void openNFCPairing(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_NFC_PAIRING, true).apply();
    }
    public void closeNFCPairing(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_NFC_PAIRING, false).apply();
    }
    /**
     * 是否开启手机自动闹钟功能（默认关闭）
     */
    public boolean isOpenPhoneAutoAlarm(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_PHONE_AUTO_ALARM,false);
    }
    public void openPhoneAutoAlarm(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_PHONE_AUTO_ALARM, true).apply();
    }
    public void closePhoneAutoAlarm(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_PHONE_AUTO_ALARM, false).apply();
    }
    /**
     * 是否开启防摔功能（默认关闭）
     */
    public boolean isOpenAntiFall(){
        return SPManager.getInstance(mContext).getSettingSp().getBoolean(KEY_ANTI_FALL,false);
    }
    public void openAntiFall(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_ANTI_FALL, true).apply();
    }
    public void closeAntiFall(){
        SharedPreferences sp = SPManager.getInstance(mContext).getSettingSp();
        sp.edit().putBoolean(KEY_ANTI_FALL, false).apply();
    }

}
