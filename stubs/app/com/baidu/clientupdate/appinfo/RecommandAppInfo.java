/*
 * Stand-in for the Baidu client-update SDK's recommended-app answer, which the app does not read.
 */
package com.baidu.clientupdate.appinfo;

public class RecommandAppInfo {
}
