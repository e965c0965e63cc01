/*
 * Stand-in for the Baidu client-update SDK's answer about the app itself: status "1" when a newer
 * version is offered, its version code, change log and download address.
 */
package com.baidu.clientupdate.appinfo;

public class ClientUpdateInfo {
    public String mStatus;
    public String mVercode;
    public String mChangelog;
    public String mDownurl;
}
