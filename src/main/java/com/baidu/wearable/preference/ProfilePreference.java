/*
 * Stores the user's body data, account token, name, pictures and upload marks in the private
 * preferences file "profile", behind one instance per application context. Body-data setters go
 * through changed, which stamps mtime with the phone clock, sets dirty and sends
 * ACTION_PROFILE_CHANGE_INTENT locally. saveAllProfileInfo writes a server copy with the server's
 * mtime and broadcasts without setting dirty. Account and upload-mark setters write one key and
 * send nothing; clear wipes every key.
 */
package com.baidu.wearable.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.profile.Profile;
import com.baidu.wearable.util.Constants;

/**
 * The user's body data and account. Unset body data reads 0 (gender NA). A change the user makes
 * marks the profile dirty until the net sync has sent it.
 */
public class ProfilePreference {

    private static final String NAME = "profile";

    /**
     * Key names inside the file; renaming one loses whatever was saved under it.
     */
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_MTIME = "mtime";
    private static final String KEY_DIRTY = "dirty";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_HEAD = "head";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_MOMENT_TIME_FLAG = "moment_time_flag";
    private static final String KEY_SLEEP_TIME_FLAG = "sleep_time_flag";

    private static ProfilePreference sInstance;

    private final Context mContext;
    private final SharedPreferences mPreference;

    private ProfilePreference(Context context) {
        mContext = context.getApplicationContext();
        mPreference = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ProfilePreference getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ProfilePreference(context);
        }
        return sInstance;
    }

    public int getHeight() {
        return mPreference.getInt(KEY_HEIGHT, 0);
    }

    public int getWeight() {
        return mPreference.getInt(KEY_WEIGHT, 0);
    }

    public int getYear() {
        return mPreference.getInt(KEY_YEAR, 0);
    }

    public int getMonth() {
        return mPreference.getInt(KEY_MONTH, 0);
    }

    public int getDay() {
        return mPreference.getInt(KEY_DAY, 0);
    }

    public Gender getGender() {
        // Gender is stored by enum name. A stored string that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return Gender.valueOf(mPreference.getString(KEY_GENDER, Gender.NA.name()));
    }

    /** When the body data last changed, in milliseconds. */
    public long getMTime() {
        return mPreference.getLong(KEY_MTIME, 0);
    }

    public void saveHeight(int height) {
        changed(mPreference.edit().putInt(KEY_HEIGHT, height));
    }

    public void saveWeight(int weight) {
        changed(mPreference.edit().putInt(KEY_WEIGHT, weight));
    }

    public void saveBirth(int year, int month, int day) {
        // The three birth parts share one editor, so mtime, dirty and the broadcast happen once
        // for the whole date.
        changed(mPreference.edit().putInt(KEY_YEAR, year).putInt(KEY_MONTH, month).putInt(KEY_DAY, day));
    }

    public void saveGender(Gender gender) {
        changed(mPreference.edit().putString(KEY_GENDER, gender.name()));
    }

    /** True while a change of the user's has not reached the server. */
    public boolean isDirty() {
        return mPreference.getBoolean(KEY_DIRTY, false);
    }

    /** Called by the net sync once the server holds the profile. */
    public void clearDirty() {
        mPreference.edit().putBoolean(KEY_DIRTY, false).apply();
    }

    /** True once the body data has been entered. */
    public boolean isAvaiable() {
        // Month, day and gender are not checked. For example, year 1990, height 170 and weight 0
        // still reads as not available.
        return getYear() > 0 && getHeight() > 0 && getWeight() > 0;
    }

    /** Takes the server's copy; it is not sent back, so the profile is not marked dirty. */
    public void saveAllProfileInfo(Profile profile) {
        // A null gender from the server is stored as NA instead of leaving the key unset.
        mPreference.edit().putInt(KEY_HEIGHT, profile.height).putInt(KEY_WEIGHT, profile.weight)
                .putInt(KEY_YEAR, profile.year).putInt(KEY_MONTH, profile.month).putInt(KEY_DAY, profile.day)
                .putString(KEY_GENDER, (profile.gender == null ? Gender.NA : profile.gender).name())
                .putLong(KEY_MTIME, profile._mtime).apply();
        // Broadcasts just as a local change does, so targets computed from the profile are
        // recomputed in both cases.
        notifyChange();
    }

    public String getToken() {
        // null until saveToken has stored one, and again after clear.
        return mPreference.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        // Unlike the body data, account fields leave mtime and dirty alone and send no broadcast.
        mPreference.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getName() {
        return mPreference.getString(KEY_NAME, null);
    }

    public void saveName(String name) {
        mPreference.edit().putString(KEY_NAME, name).apply();
    }

    /** The local file of the user's picture, or null. */
    public String getHead() {
        return mPreference.getString(KEY_HEAD, null);
    }

    public void saveHead(String path) {
        mPreference.edit().putString(KEY_HEAD, path).apply();
    }

    /** The server's name of the user's picture. */
    public String getImageUrl() {
        return mPreference.getString(KEY_IMAGE_URL, null);
    }

    public void saveImageUrl(String imageUrl) {
        mPreference.edit().putString(KEY_IMAGE_URL, imageUrl).apply();
    }

    /** When the sport data was last uploaded, in milliseconds; 0 before the first time. */
    public long getMomentTimeFlag() {
        return mPreference.getLong(KEY_MOMENT_TIME_FLAG, 0);
    }

    public void saveMomentTimeFlag(long ms) {
        mPreference.edit().putLong(KEY_MOMENT_TIME_FLAG, ms).apply();
    }

    /** When the sleep data was last uploaded, in milliseconds; 0 before the first time. */
    public long getSleepTimeFlag() {
        return mPreference.getLong(KEY_SLEEP_TIME_FLAG, 0);
    }

    public void saveSleepTimeFlag(long ms) {
        mPreference.edit().putLong(KEY_SLEEP_TIME_FLAG, ms).apply();
    }

    /** Forgets the account and the body data (logout). */
    public void clear() {
        // Removes every key in this file, including dirty and both upload marks, so afterwards
        // every getter returns its default.
        mPreference.edit().clear().apply();
    }

    private void changed(SharedPreferences.Editor editor) {
        // The phone clock stamps the change and dirty stays set until clearDirty. The broadcast
        // follows the apply, so receivers read the new values.
        editor.putLong(KEY_MTIME, System.currentTimeMillis()).putBoolean(KEY_DIRTY, true).apply();
        notifyChange();
    }

    /** Targets computed from weight and gender follow the change. */
    private void notifyChange() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.ACTION_PROFILE_CHANGE_INTENT));
    }
}
