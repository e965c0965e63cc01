/*
 * Wraps the private preferences file "alarm" in one shared instance per application context. Each
 * getter reads one key with a fixed default, and each setter writes one key with apply(). That
 * puts the value in memory at once for later reads, while the disk write happens in the
 * background. Keys come from Alarm.Finish and Constants, so any other code using the same keys
 * sees the same values.
 */
package com.baidu.wearable.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.wearable.alarm.Alarm;
import com.baidu.wearable.util.Constants;

import java.util.HashSet;
import java.util.Set;

/** The reminder settings: completion rate, calls, still, phone anti-loss and silent sleep. */
public class AlarmPreference {

    /**
     * Name of the private preferences file. Changing it would leave settings already saved under
     * the old file unread.
     */
    private static final String NAME = "alarm";

    private static AlarmPreference sInstance;

    private final Context mContext;
    private final SharedPreferences mPreference;

    private AlarmPreference(Context context) {
        // The application context is held so the singleton keeps no activity alive. It is also
        // what getInstance compares to decide whether to build a new instance.
        mContext = context.getApplicationContext();
        mPreference = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AlarmPreference getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AlarmPreference(context);
        }
        return sInstance;
    }

    /** The time of the daily completion-rate reminder, 22:00 unless the user chose another. */
    public Alarm.FinishTime getCompletionRateTime() {
        // Stored as "hour:minute" without zero padding. For example, "9:5" splits into ["9","5"]
        // and parses to 9 and 5. A stored value with no colon or with non-digits throws here.
        String[] time = mPreference.getString(Alarm.Finish.TIME, Alarm.Finish.DEFAULT_TIME).split(":");
        Alarm.FinishTime finishTime = new Alarm.FinishTime();
        finishTime.hour = Integer.parseInt(time[0]);
        finishTime.minute = Integer.parseInt(time[1]);
        return finishTime;
    }

    public void saveCompletionRateTime(Alarm.FinishTime time) {
        // Writes the same unpadded "hour:minute" form that getCompletionRateTime splits back
        // apart.
        mPreference.edit().putString(Alarm.Finish.TIME, time.hour + ":" + time.minute).apply();
    }

    public boolean getCompletionRateSwitch() {
        // The default comes from a fresh Alarm.Finish, so an unset switch follows that class's
        // initial onOrOff.
        return mPreference.getBoolean(Alarm.Finish.SWITCH, new Alarm.Finish().onOrOff);
    }

    public void saveCompletionRateSwitch(boolean on) {
        mPreference.edit().putBoolean(Alarm.Finish.SWITCH, on).apply();
    }

    public boolean getCallingAlarmSwitcher() {
        return mPreference.getBoolean(Constants.KEY_CALLING_ALARM_SWITCHER, false);
    }

    public void setCallingAlarmSwitcher(boolean on) {
        mPreference.edit().putBoolean(Constants.KEY_CALLING_ALARM_SWITCHER, on).apply();
    }

    /** Whether the calling reminder has been explained to the user. */
    public boolean getCallingAlarmState() {
        return mPreference.getBoolean(Constants.KEY_CALLING_ALARM_ALERTED, false);
    }

    public void setCallingAlarmStateAlerted() {
        // Only true is ever written here; this class offers no way to clear the flag again.
        mPreference.edit().putBoolean(Constants.KEY_CALLING_ALARM_ALERTED, true).apply();
    }

    /** The contacts whose calls the bracelet announces: a copy the caller may change, or null. */
    public Set<String> getContactIDs() {
        Set<String> ids = mPreference.getStringSet(Constants.KEY_CALLING_CONTACT_IDS_new, null);
        // A new HashSet is returned because the set from getStringSet must not be modified. null
        // means no contacts were ever saved.
        return ids == null ? null : new HashSet<>(ids);
    }

    /** null forgets the contacts. */
    public void setContactIDs(Set<String> ids) {
        if (ids == null) {
            mPreference.edit().remove(Constants.KEY_CALLING_CONTACT_IDS_new).apply();
        } else {
            // Copied before storing, so later changes to the caller's set do not alter what was
            // saved.
            mPreference.edit().putStringSet(Constants.KEY_CALLING_CONTACT_IDS_new, new HashSet<>(ids)).apply();
        }
    }

    public boolean getStillAlarmSwitcher() {
        return mPreference.getBoolean(Constants.KEY_STILL_ALARM_SWITCHER, false);
    }

    public void setStillAlarmSwitcher(boolean on) {
        mPreference.edit().putBoolean(Constants.KEY_STILL_ALARM_SWITCHER, on).apply();
    }

    /** Minutes of sitting still before the reminder; 0 until chosen. */
    public int getStillAlarmValue() {
        // Callers must treat 0 as "not chosen", not as a zero-minute interval.
        return mPreference.getInt(Constants.KEY_STILL_ALARM_VALUE, 0);
    }

    public void setStillAlarmValue(int minutes) {
        mPreference.edit().putInt(Constants.KEY_STILL_ALARM_VALUE, minutes).apply();
    }

    /** Whether the phone anti-loss reminder is on. */
    public boolean getMyphoneAntiLostState() {
        return mPreference.getBoolean(Constants.KEY_MY_PHONE_ANTI_LOST_ALERTED, false);
    }

    public void setMyphoneAntiLostStateAlerted(boolean on) {
        mPreference.edit().putBoolean(Constants.KEY_MY_PHONE_ANTI_LOST_ALERTED, on).apply();
    }

    public boolean getMyphoneAntiDialogShowed() {
        return mPreference.getBoolean(Constants.KEY_MY_PHONE_ANTI_LOST_DIALOG_SHOWED, false);
    }

    public void setMyphoneAntiLostDialogShowed(boolean showed) {
        mPreference.edit().putBoolean(Constants.KEY_MY_PHONE_ANTI_LOST_DIALOG_SHOWED, showed).apply();
    }

    public boolean getSilentSleepState() {
        return mPreference.getBoolean(Constants.KEY_SILENT_SLEEP, false);
    }

    public void setSilentSleepState(boolean on) {
        mPreference.edit().putBoolean(Constants.KEY_SILENT_SLEEP, on).apply();
    }
}
