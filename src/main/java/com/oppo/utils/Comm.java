/*
 * Static constants for shared use: a boolean flag, a tag string, a user name and a user id.
 */
package com.oppo.utils;

public class Comm {
    public static final boolean isNative = true;
    public static final String TAG = "native";
    public static final String USERNAME = "My M-Band";
    public static final String UID = "100000000";
}
