/*
 * Gathers string keys, intent action names and numeric defaults and limits as static constants, so
 * that code storing, broadcasting or reading a value shares one spelling. There are no methods and
 * no mutable state. Every member is a compile-time constant, so changing a string changes the key
 * that each writer and reader must agree on.
 */
package com.baidu.wearable.util;

public class Constants {

    /** 计划模块 **/
    // 目标category
    public static final String KEY_TARGET_STEPS = "target_steps";
    /**
     * The three target keys differ only in their suffix, one for each kind of daily goal.
     */
    public static final String KEY_TARGET_CALORIES = "target_calories";
    public static final String KEY_TARGET_DISTANCES = "target_distances";
    // 默认达成的封顶
    public static final long DEFAULT_PLAN_STEP = 10000L;
    /**
     * The step default is a long while the calorie and distance defaults are ints, so code
     * combining them must widen or cast. The step default, 10000, equals the regular tier below.
     */
    public static final int DEFAULT_PLAN_CALORIE = 100;
    public static final int DEFAULT_PLAN_DISTANCE = 6;
    // 每日目标的可选步数的封顶
    public static final int TARGET_DEFAULT_STEP_EASY = 7000;
    /**
     * The three step choices rise in order: 7000, then 10000, then 12000.
     */
    public static final int TARGET_DEFAULT_STEP_REGULAR = 10000;
    public static final int TARGET_DEFAULT_STEP_STRENUOUS = 12000;

    /** bracelet 提醒状态key **/
    // 静默睡眠
    public static final String KEY_SILENT_SLEEP = "key_silent_sleep";
    // 来电提醒
    public static final String KEY_CALLING_ALARM_SWITCHER = "key_calling_alarm_switcher";
    /**
     * The two contact-id keys hold different strings, so a value written under one is not found
     * under the other.
     */
    public static final String KEY_CALLING_CONTACT_IDS = "key_calling_contact_ids";
    public static final String KEY_CALLING_CONTACT_IDS_new = "key_calling_contact_ids_new";
    public static final String KEY_CALLING_ALARM_ALERTED = "key_calling_alarm_alerted";
    public static final String KEY_CALLING_ALARM_GUIDED = "key_calling_alarm_guided";
    // 久坐提醒
    public static final String KEY_STILL_ALARM_SWITCHER = "key_still_alarm_switcher";
    /**
     * Unlike its neighbours, this key's value is upper case, and lookups must use it exactly as
     * written.
     */
    public static final String KEY_STILL_ALARM_VALUE = "KEY_STILL_ALARM_VALUE";
    // 手机防丢
    public static final String KEY_MY_PHONE_ANTI_LOST_ALERTED = "key_my_phone_anti_lost_alerted";
    public static final String KEY_MY_PHONE_ANTI_LOST_DIALOG_SHOWED = "key_my_phone_anti_lost_dialog_showed";
    // 左右手设置
    public static final String KEY_LEFT_OR_RIGHT_MODE = "key_left_or_right_mode";
    // 流量提醒
    public static final String FLOW_ALERT_KEY = "flow_alert_key";

    /** usercount模块 **/
    // 账户的bduss
    public static final String KEY_USERCOUNT_BDUSS = "usercount_bduss";
    // 账户的channelID
    public static final String KEY_USERCOUNT_CHANNEL = "usercount_channel";

    /** 个人信息模块 默认的值**/
    public static final int PROFILE_DEFAULT_YEAR = 1988;
    public static final int PROFILE_DEFAULT_MONTH = 5;
    public static final int PROFILE_DEFAULT_DAY = 15;
    /**
     * Weight and height defaults come in male and female pairs, with the female value lower in
     * each: 50 against 70, and 160 against 170.
     */
    public static final int PROFILE_DEFAULT_MALE_WEIGHT = 70;
    public static final int PROFILE_DEFAULT_FEMALE_WEIGHT = 50;
    public static final int PROFILE_DEFAULT_MALE_HEIGHT = 170;
    public static final int PROFILE_DEFAULT_FEMALE_HEIGHT = 160;
    //极限值
    public static final String PROFILE_HEIGHT_UNIT = "cm";
    public static final String PROFILE_WEIGHT_UNIT = "kg";
    /**
     * These limits are in the units declared just above, so heights span 50 to 272 cm and weights
     * span 2 to 453 kg.
     */
    public static final int PROFILE_HEIGHT_MIN = 50;
    public static final int PROFILE_HEIGHT_MAX = 272;
    public static final int PROFILE_WEIGHT_MIN = 2;
    public static final int PROFILE_WEIGHT_MAX = 453;
    public static final int PROFILE_YEAR_MIN = 1900;
    
    // 本地broadcast action intent
    public static final String ACTION_SYNC_DATA         = "com.baidu.wearable.ACTION_SYNC_DATA";
    /**
     * Every action value starts with com.baidu.wearable., but the suffix does not always match the
     * constant name; for example, the sleep-setting action ends in SLEEP_SETTING_COMPLETE, without
     * STORE.
     */
    public static final String ACTION_CHANGE_TO_BRACELET_INTENT = "com.baidu.wearable.ACTION_CHANGE_TO_BRACELET";
    public static final String ACTION_CHANGE_TO_PHONE_INTENT = "com.baidu.wearable.ACTION_CHANGE_TO_PHONE";
    public static final String ACTION_PROFILE_CHANGE_INTENT = "com.baidu.wearable.ACTION_PROFILE_CHANGE";
    public static final String ACTION_CLOCK_INTENT = "com.baidu.wearable.ACTION_CLOCK";
    public static final String ACTION_WARN_FINISH_RATE_INTENT = "com.baidu.wearable.ACTION_WARN_FINISH_RATE";
    public static final String ACTION_SLEEP_SETTING_STORE_COMPLETE = "com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE";
    public static final String ACTION_PLAN_INIT_CHANGE_INTENT = "com.baidu.wearable.ACTION_PLAN_INIT_CHANGE";
    public static final String ACTION_UPDATE_WARN_ACTIVITY_INTENT = "com.baidu.wearable.ACTION_UPDATE_WARN_ACTIVITY";
    public static final String ACTION_READ_RESULT_VALUE = "com.baidu.wearable.ACTION_READ_VALUE";
    public static final String ACTION_WRITE_RESULT_VALUE = "com.baidu.wearable.ACTION_WRITE_VALUE";
    public static final String ACTION_GET_DATA_FOREGROUND = "com.baidu.wearable.ACTION_GET_DATA_FOREGROUND";
    public static final String ACTION_GET_DATA_BACKGROUND = "com.baidu.wearable.ACTION_GET_DATA_BACKGROUND";
    
    /**
     * The content key's value ends in KEY_CONTENT_PATH, so refer to the constant rather than
     * rebuilding the string from its name.
     */
    public static final String GET_DATA_VALUE_PATH_KEY = "com.baidu.wearable.KEY_VALUE_PATH";
    public static final String GET_DATA_VALUE_CONTENT_KEY = "com.baidu.wearable.KEY_CONTENT_PATH";
    

    // 手环home页面
    public static final String BRACELET_DATA_COLLECT_INTENT = "com.baidu.wearable.BRACELET_DATA_COLLECT";
    public static final String BRACELET_SEND_TEST_DATA_INTENT = "com.baidu.wearable.BRACELET_SEND_TEST_DATA";
    public static final String BRACELET_REQUEST_DATA_INTENT = "com.baidu.wearable.BRACELET_REQUEST_DATA";
    public static final String STEP_COLLECT_INTENT = "com.baidu.wearable.STEP_COLLECT";

    public static final int SamplingRate = 20;
    public static final String SEPARATOR = "/";

    public static final String NFC_CONNECT_INTENT = "com.baidu.wearable.NFC_CONNECT_INTENT";
    /**
     * The address and serial-number extras share the NFC connect prefix and differ only in their
     * last word.
     */
    public static final String NFC_CONNECT_EXTRA_ADDRESS = "com.baidu.wearable.NFC_CONNECT_EXTRA_ADDRESS";
    public static final String NFC_CONNECT_EXTRA_SN = "com.baidu.wearable.NFC_CONNECT_EXTRA_SN";

    public static final String Key_TimeStamp_For_Data_From_Bracelet = "timestamp";
    /**
     * Steps, calories and distance each have a delta key and a sum key. These short lowercase
     * strings carry no package prefix, unlike the intent strings above.
     */
    public static final String Key_Delta_Steps_For_Data_From_Bracelet = "delta_steps";
    public static final String Key_Delta_Calories_For_Data_From_Bracelet = "delta_calories";
    public static final String Key_Delta_Distance_For_Data_From_Bracelet = "delta_distance";
    public static final String Key_Sum_Steps_For_Data_From_Bracelet = "sum_steps";
    public static final String Key_Sum_Calories_For_Data_From_Bracelet = "sum_calories";
    public static final String Key_Sum_Distance_For_Data_From_Bracelet = "sum_distance";
    public static final String Key_Date_For_Data_From_Bracelet = "date";
}
