/*
 * Holds shared string constants: server endpoints for upload, ranking, account and image requests;
 * broadcast action names; and bundle keys for passing sport, sleep and heart-rate data. The values
 * are compared as plain strings, so senders and receivers must use these exact fields.
 */
package com.quavitra.util;

public class Const {
    /**
     * Endpoint URLs are used whole; only BASE_IMAGE_HEAD is a prefix.
     */
    public static final String UPLOAD_MOMENT_DATA_URL                = "https://203.0.113.10:9999/wear/api/wear/services/saveMoment";
    public static final String UPLOAD_SLEEP_DATA_URL                 = "https://203.0.113.10:9999/wear/api/wear/services/saveSleep";
    public static final String RANKINGLIST_URL                       = "http://203.0.113.10:9999/wear/api/wear/services/momentRanking";
    /**
     * Prefix for head images; both adapters append the user's image file name directly, so it must
     * keep its trailing slash.
     */
    public static final String BASE_IMAGE_HEAD                       = "http://203.0.113.10:9999/wear/images/wear/userimg/";

    /**
     * Action and extra-key strings are matched by value, so changing one here changes it for every
     * sender and receiver that uses the constant.
     */
    public static final String UPDATE_HEART_RATE                     = "com.quavitra.util.update_heart_rate";
    public static final String USERRANKING                           = "https://203.0.113.10:9999/wear/api/wear/services/userRanking";
    public static final String LOOKTHEY_URL                          = "http://203.0.113.10:9999/wear/api/wear/services/queryInfo";
    public static final String ACTION_CLOSE_MENU                     = "com.quavitra.util.ACTION_CLOSE_MENU";
    public static final String ACTION_UPDATE_UI_TO_FRAGMENT_SPORT    = "com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT";
    /**
     * The value omits "SPORT" although the field name includes it; receivers must match the value,
     * not the name.
     */
    public static final String ACTION_UPDATE_UI_TO_FRAGMENT_SPORT_HEARTTATE = "com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_HEARTTATE";
    public static final String ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP    = "com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP";
    /**
     * Keys for values placed in intents or bundles alongside the update actions above.
     */
    public static final String DATA_KEY_DISTANCE                     = "data_key_distance";
    public static final String DATA_KEY_CALORIE                      = "data_key_calorie";
    public static final String DATA_KEY_SLEEP                        = "data_key_sleep";
    public static final String DATA_KEY_HEARTRATE                    = "data_key_heartrate";
    public static final String DATA_KEY_Step                         = "data_key_step";
    public static final String DATA_KEY_target                       = "data_key_target";
    public static final String ACTION_GUID                           = "com.quavitra.util.ACTION_GUID";              // 引导管理
    public static final String ACTION_SHOW_COMPLETEINFO_DIALOG       = "com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG";
    public static final String QUERYRENOVATE                         = "http://203.0.113.10:9999/wear/api/skin/version/queryRenovate";
    public static final String NAMEVALIDATE                          = "https://203.0.113.10:9999/wear/api/skin/user/nameValidate";
    public static final String REGIST_URL                            = "https://203.0.113.10:9999/wear/api/skin/user/register";
    public static final String LOGIN_URL                             = "https://203.0.113.10:9999/wear/api/skin/user/login";
    public static final String UPDATE                                = "https://203.0.113.10:9999/wear/api/skin/user/update";
    public static final String UPDATEPWD                             = "https://203.0.113.10:9999/wear/api/skin/user/updatepwd";
    public static final String ACTION_UPDATE_HEAD_IMAGE              = "com.quavitra.util.ACTION_UPDATE_HEAD_IMAGE";
    public static final String UPLOAD_USER_IMG                       = "https://203.0.113.10:9999/wear/api/skin/user/uploadUserImg";
    /**
     * Weibo public API endpoint for reading a user profile.
     */
    public static final String USER_SHOW                             = "https://api.weibo.com/2/users/show.json";
}
