/*
 * Stand-in for the Tencent QQ SDK's session token (com.tencent.connect.auth.QQToken), which can't
 * be had here.
 */
package com.tencent.connect.auth;

public class QQToken {
}
