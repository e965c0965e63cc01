/*
 * Stand-in for the Sina Weibo SDK's authorisation entry (com.sina.weibo.sdk.auth.WeiboAuth),
 * which can't be had here: the app only declares a field of this type.
 */
package com.sina.weibo.sdk.auth;

public class WeiboAuth {
}
