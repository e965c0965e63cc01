/*
 * Stand-in for the Sina Weibo SDK's error type (com.sina.weibo.sdk.exception.WeiboException),
 * which can't be had here.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
