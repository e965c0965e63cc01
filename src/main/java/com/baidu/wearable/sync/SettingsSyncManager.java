package com.baidu.wearable.sync;

import android.content.Context;

import com.baidu.wearable.alarm.clock.ClockListener;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.net.AlarmTransport;
import com.baidu.wearable.net.Transport;
import com.baidu.wearable.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes the reminder settings (phone anti-lost, still alarm) to the settings server and hands
 * changed clock lists to the clock listeners. While a push is on its way the sync is not complete;
 * when the last one has answered, the complete listener is told (on the main thread).
 */
public class SettingsSyncManager {
    private static final String TAG = "SettingsSyncManager";

    private static SettingsSyncManager sInstance;

    private final Context mContext;
    private final List<ClockListener> mClockListeners = new ArrayList<ClockListener>();
    private SettingsSyncManagerListener mSyncCompleteListener;
    private int mPendingPushes;

    private SettingsSyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SettingsSyncManager getInstance(Context context) {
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
        mPendingPushes++;
        AlarmTransport.getInstance(mContext).updateAntiLoss(on, new PushListener());
    }

    public void updateStillAlarmSetting(boolean on, int minutes) {
        LogUtil.d(TAG, "updateStillAlarmSetting " + on + " " + minutes);
        mPendingPushes++;
        AlarmTransport.getInstance(mContext).updateStill(on, minutes, new PushListener());
    }

    /** The clocks have changed: every clock listener gets the new list. */
    public void updateClocks(List<Clock> clocks) {
        LogUtil.d(TAG, "updateClocks " + clocks.size());
        for (ClockListener listener : new ArrayList<ClockListener>(mClockListeners)) {
            listener.onResult(clocks);
        }
    }

    /** Counts a push as answered, whether it went through or not. */
    private class PushListener implements Transport.CommonListener {
        @Override
        public void onSuccess() {
            pushDone();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            LogUtil.e(TAG, "push failed: " + errCode + " " + errMsg);
            pushDone();
        }

        private void pushDone() {
            mPendingPushes--;
            if (mPendingPushes == 0 && mSyncCompleteListener != null) {
                mSyncCompleteListener.onSettingsSyncComplete();
            }
        }
    }
}
