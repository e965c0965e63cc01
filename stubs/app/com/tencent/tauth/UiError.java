/*
 * Stand-in for the Tencent QQ SDK's error report (com.tencent.tauth.UiError), which can't be had here.
 */
package com.tencent.tauth;

public class UiError {
}
