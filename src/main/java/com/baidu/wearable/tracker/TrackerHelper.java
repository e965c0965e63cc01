/*
 * Stores the one current tracker in the private "tracker" SharedPreferences as an id and a model.
 * Saving the phone or a bracelet overwrites the same two keys, so only one tracker is known at a
 * time. The stored model decides the TrackerType, and isHandringMode reads through that.
 */
package com.baidu.wearable.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Which device records the data: the phone itself (id = its ANDROID_ID) or a bracelet (id = its
 * Bluetooth address). The model tells them apart.
 */
public class TrackerHelper {

    private static final String TAG = "TrackerHelper";

    private static final String NAME = "tracker";
    private static final String KEY_ID = "tracker_id";
    private static final String KEY_MODEL = "tracker_model";
    private static final String KEY_REGISTERED = "tracker_registered";

    public static final String MODEL_PHONE = "Phone";
    /**
     * Models are matched ignoring case, so "m-band" also counts as a bracelet.
     */
    public static final String MODEL_HANDRING = "M-Band";
    /** The phone counts steps; the fit service names that function so. */
    private static final String FUNCTION_PHONE = "StepDetector";

    public enum TrackerType {
        Phone, handring, unknow
    }

    private static TrackerHelper sInstance;

    private final Context mContext;
    private final SharedPreferences mPreference;

    private TrackerHelper(Context context) {
        mContext = context.getApplicationContext();
        // Private mode keeps the file to this app.
        mPreference = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TrackerHelper getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TrackerHelper(context);
        }
        return sInstance;
    }

    /** The stored tracker's id; "" before any was stored. */
    public String getTrackerID() {
        return mPreference.getString(KEY_ID, "");
    }

    public String getTrackerModel() {
        return mPreference.getString(KEY_MODEL, "");
    }

    /**
     * Any other model gives unknow, including the "" returned before a tracker was saved.
     */
    public TrackerType getTrackerType(String model) {
        if (MODEL_PHONE.equalsIgnoreCase(model)) {
            return TrackerType.Phone;
        } else if (MODEL_HANDRING.equalsIgnoreCase(model)) {
            return TrackerType.handring;
        }
        return TrackerType.unknow;
    }

    public TrackerType getTrackerType() {
        return getTrackerType(getTrackerModel());
    }

    public boolean isHandringMode() {
        return getTrackerType() == TrackerType.handring;
    }

    public void savePhoneRegisterInfo() {
        LogUtil.d(TAG, "tracker: phone");
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getTrackerID sees the new id straight away.
        mPreference.edit().putString(KEY_ID, phoneId()).putString(KEY_MODEL, MODEL_PHONE).apply();
    }

    public void saveHandringRegisterInfo(String address) {
        LogUtil.d(TAG, "tracker: bracelet " + address);
        mPreference.edit().putString(KEY_ID, address).putString(KEY_MODEL, MODEL_HANDRING).apply();
    }

    /** Whether the server knows the tracker. */
    public void setRegisterState(boolean registered) {
        // Stored under its own key, separate from the id and model, so switching trackers leaves
        // it as it was.
        mPreference.edit().putBoolean(KEY_REGISTERED, registered).apply();
    }

    /** The phone as the one tracker to register with the server. */
    public List<Tracker> getPhoneTrackerList() {
        // A new list and Tracker are built on each call, with the manufacturer taken from
        // Build.MANUFACTURER.
        Tracker tracker = new Tracker();
        tracker.id = phoneId();
        tracker.model = MODEL_PHONE;
        tracker.function = FUNCTION_PHONE;
        tracker.manufacturer = Build.MANUFACTURER;
        List<Tracker> trackers = new ArrayList<>();
        trackers.add(tracker);
        return trackers;
    }

    private String phoneId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
