/*
 * Public fields only. ProfilePreference.saveAllProfileInfo copies each of them into preferences
 * and maps a null gender to NA.
 */
package com.baidu.wearable.profile;

/** The user's body data as the fit service exchanges it: cm, kg, birthday and the time it was changed. */
public class Profile {

    public int height;
    public int weight;
    public int year;
    public int month;
    public int day;
    public Gender gender;
    public long _mtime;
    public boolean lastest;
}
