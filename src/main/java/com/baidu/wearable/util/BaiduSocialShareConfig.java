package com.baidu.wearable.util;

/**
 * share的一些key、id等配置文件
 * 
 * 
 */
public class BaiduSocialShareConfig {

    /**
     * mb的识别key
     */
    public static final String mbApiKey = "YOUR_MB_API_KEY";

    /**
     * QQ的识别key名字
     */
    public static final String QQ_SSO_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * 新浪的识别key,用于sso登录
     */
    public static final String SINA_SSO_APP_KEY = "YOUR_SINA_APP_KEY";

    /** 微信的appID **/
    public static String appID = "YOUR_WECHAT_APP_ID";
}
