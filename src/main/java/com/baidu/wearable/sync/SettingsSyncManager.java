/*
 * Keeps a counter of pushes sent but not yet answered. Every update method raises it before
 * writing, and each PushListener answer lowers it. When the counter returns to 0, the complete
 * listener fires and getIsSyncCompleted reports true. Clock updates go only to the bracelet, but
 * they are also handed straight to the registered clock listeners, whatever the push's outcome.
 */
package com.baidu.wearable.sync;

import android.content.Context;

import com.baidu.wearable.alarm.clock.ClockListener;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.net.AlarmTransport;
import com.baidu.wearable.net.Transport;
import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes the reminder settings (phone anti-lost, still alarm) to the bracelet and the settings server,
 * and the clocks to the bracelet, and hands changed clock lists to the clock listeners. While a push is on its way the sync is not complete;
 * when the last one has answered, the complete listener is told (on the main thread).
 */
public class SettingsSyncManager {
    private static final String TAG = "SettingsSyncManager";

    private static SettingsSyncManager sInstance;

    private final Context mContext;
    /**
     * Listeners are held until unregistered, so a caller that registers must unregister to be
     * released.
     */
    private final List<ClockListener> mClockListeners = new ArrayList<ClockListener>();
    private SettingsSyncManagerListener mSyncCompleteListener;
    /**
     * Raised by 2 for each reminder setting, which goes to both the bracelet and the server, and
     * by 1 for clocks, which go to the bracelet only.
     */
    private int mPendingPushes;

    private SettingsSyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SettingsSyncManager getInstance(Context context) {
        // A new instance replaces the old one whenever the application context differs. The
        // pending count and listeners then start over on the new instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SettingsSyncManager(context);
        }
        return sInstance;
    }

    public void setSyncCompleteListener(SettingsSyncManagerListener listener) {
        mSyncCompleteListener = listener;
    }

    public void registerClockListener(ClockListener listener) {
        mClockListeners.add(listener);
    }

    public void unregisterClockListener(ClockListener listener) {
        mClockListeners.remove(listener);
    }

    public boolean getIsSyncCompleted() {
        return mPendingPushes == 0;
    }

    public void updatePhoneLossSetting(boolean on) {
        LogUtil.d(TAG, "updatePhoneLossSetting " + on);
        // Both pushes are counted before either is sent, so a first answer arriving before the
        // second send brings the count to 1, not 0, and cannot report completion early.
        mPendingPushes += 2;
        BlueTooth.getInstance().writeSetting("anti_loss", String.valueOf(on), new PushListener());
        AlarmTransport.getInstance(mContext).updateAntiLoss(on, new PushListener());
    }

    public void updateStillAlarmSetting(boolean on, int minutes) {
        LogUtil.d(TAG, "updateStillAlarmSetting " + on + " " + minutes);
        mPendingPushes += 2;
        // The bracelet value is "on,minutes", for example "true,30".
        BlueTooth.getInstance().writeSetting("still", on + "," + minutes, new PushListener());
        AlarmTransport.getInstance(mContext).updateStill(on, minutes, new PushListener());
    }

    /** The clocks have changed: every clock listener gets the new list. */
    public void updateClocks(List<Clock> clocks) {
        LogUtil.d(TAG, "updateClocks " + clocks.size());
        // Each clock becomes "hour:minute:weekdays:on;" with no zero padding: 7:05 on weekdays 3,
        // switched on, gives "7:5:3:true;". An empty list writes "".
        StringBuilder value = new StringBuilder();
        for (Clock clock : clocks) {
            value.append(clock.getHour()).append(':').append(clock.getMinute()).append(':')
                    .append(clock.getWeekdays()).append(':').append(clock.isOn()).append(';');
        }
        // Counted before the write for the same reason as the two-push settings.
        mPendingPushes++;
        BlueTooth.getInstance().writeSetting("clocks", value.toString(), new PushListener());
        // A copy is iterated so that a listener that unregisters itself during onResult does not
        // disturb the loop.
        for (ClockListener listener : new ArrayList<ClockListener>(mClockListeners)) {
            listener.onResult(clocks);
        }
    }

    /** Counts a push as answered, whether it went through or not. */
    private class PushListener implements Transport.CommonListener, BlueTooth.BlueToothCommonListener {
        @Override
        public void onSuccess() {
            pushDone();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            LogUtil.e(TAG, "push failed: " + errCode + " " + errMsg);
            pushDone();
        }

        @Override
        public void onFailure() {
            LogUtil.e(TAG, "the bracelet took no setting");
            pushDone();
        }

        private void pushDone() {
            mPendingPushes--;
            // Completion fires only on the step that brings the count to exactly 0; a count pushed
            // below 0 would never fire it.
            if (mPendingPushes == 0 && mSyncCompleteListener != null) {
                mSyncCompleteListener.onSettingsSyncComplete();
            }
        }
    }
}
