/*
 * Keeps one shared sleep flag for the app and turns it into a silent ringer and an ongoing
 * notification. onSleepSettingsComing takes only the newest setting and drops it if it is in the
 * future or 8 hours old or more. Otherwise it saves the flag to SharedPreferences at once, but
 * setSilentMode runs through the handler 3 seconds later. mStoredAudioMode links the two halves:
 * entering sleep saves the ringer mode it replaced, and leaving sleep puts that mode back. The
 * constructor reads the saved flag and applies it again, so a restarted process returns to the
 * same state.
 */
package com.baidu.wearable.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sleep.SleepSettingState;
import com.baidu.wearable.ui.activities.FlipActivity;
import com.oppo.wearable.R;

import java.util.Calendar;
import java.util.List;

public class SilentSleepManager {
    public final static String TAG = "SilentSleepManager";

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms. onSleepSettingsComing divides it by 1000 to get a
     * 28,800-second window.
     */
    public final static long Abandon_Time_Duration = 8 * 60 * 60 * 1000;

    public final static int MSG_SET_SILENT_SLEEP_MODE = 1;

    /**
     * Delay in ms before a queued setting reaches setSilentMode. A newer setting that arrives
     * inside this delay replaces the queued one.
     */
    public final static int TIME_SEND_DELAY = 3000; // 3 seconds
    
    private final static String Shared_FILE_NAME = "share_sleep_state";
    private final static String Sleep_Key_Value = "key_sleep_state";

    /**
     * -1 means there is no ringer mode to restore: either this class never changed it, it was
     * already silent by the user's choice, or it has been restored.
     */
    private int mStoredAudioMode = -1;

    private Context mContext;

    private Bitmap mNotificationBitmap;

    private final int NOTIFICATION_ID = 1000;

    /**
     * Copy in memory of the flag saved under Sleep_Key_Value. It is updated as soon as a setting
     * is accepted, before the ringer is changed.
     */
    private boolean mIsSleepState = false;

    private SharedPreferences mPreference;
    /**
     * One editor, created once in the constructor and reused for every commit. It stays null when
     * no Context was given.
     */
    private SharedPreferences.Editor mEditor;

    private static SilentSleepManager self;

    /**
     * Made by the default Handler constructor, so it is tied to the Looper of the thread that
     * first calls getInstance. That thread must have a Looper.
     */
    private Handler mHandler;

    /**
     * When a Context is given, the saved flag is passed straight to setSilentMode. A flag saved as
     * true therefore silences the ringer and shows the notification again as soon as the instance
     * is built.
     */
    private SilentSleepManager(Context  aContext) {
        mContext = aContext;
        mHandler = new MyHandler();

        if (null != mContext) {
            mPreference = mContext.getSharedPreferences(Shared_FILE_NAME, Context.MODE_PRIVATE);
            mEditor = mPreference.edit();
            mIsSleepState = mPreference.getBoolean(Sleep_Key_Value, false);
            setSilentMode(mIsSleepState);
        }
    }

    /**
     * Only the Context from the first call is kept. Contexts passed on later calls are ignored.
     */
    public static SilentSleepManager getInstance(Context aContext) {
        synchronized (SilentSleepManager.class) {
            if (null == self) {
                self = new SilentSleepManager(aContext);
            }
            return self;
        }
    }

    public void onSleepSettingsComing(List<SleepSettingDetail> aSleepSettingDetails) {
        LogUtil.d(TAG, "onSleepSettingsComing called");
        if (null != aSleepSettingDetails && aSleepSettingDetails.size() > 0) {
            // Only the last element is used, so earlier entries in the list are never applied.
            SleepSettingDetail setting = aSleepSettingDetails.get(aSleepSettingDetails.size() - 1);
            if (null != setting) {
                LogUtil.d(TAG, "onSleepSettingsComing setting not null");
                // Example: a setting stamped 7,200 s ago is accepted. One stamped 32,400 s ago is
                // dropped, and so is one stamped ahead of the current time.
                long currentTookTime = Calendar.getInstance().getTimeInMillis() / 1000;
                // timestamps are in seconds, the abandon duration is in milliseconds
                if (currentTookTime - setting.getTimestampS() >= 0 
                        && currentTookTime - setting.getTimestampS() < Abandon_Time_Duration / 1000) {
                    // Removes any setting still waiting for its delay, so only the newest accepted
                    // setting reaches setSilentMode.
                    mHandler.removeMessages(MSG_SET_SILENT_SLEEP_MODE);
                    Message msg = new Message();
                    msg.what = MSG_SET_SILENT_SLEEP_MODE;
                    msg.arg1 = setting.getState().ordinal();
                    mHandler.sendMessageDelayed(msg, TIME_SEND_DELAY);
                    LogUtil.d(TAG, "send message MSG_SET_SILENT_SLEEP_MODE");
                    // Any state other than SLEEP_MODE counts as awake.
                    mIsSleepState = (msg.arg1 == SleepSettingState.SLEEP_MODE.ordinal()) ? true : false;
                    if (null != mEditor) {
                        mEditor.putBoolean(Sleep_Key_Value, mIsSleepState).commit();
                    }
                    LogUtil.d("timetest", "mIsSleepState set as " + mIsSleepState);
                };
            }
        }
    }

    public boolean isInSleepState() {
        return mIsSleepState;
    }

    /**
     * Only changes the ringer if the user enabled silent sleep. Entering sleep always shows the
     * notification; leaving sleep restores the saved mode, if there is one, and always removes it.
     */
    public void setSilentMode(boolean aEnterIntoSilent) {
        LogUtil.d(TAG, "setSilentMode with aEnterIntoSilent " + aEnterIntoSilent);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringMode = am.getRingerMode();
        if (aEnterIntoSilent) {
            if (true == AlarmPreference.getInstance(mContext).getSilentSleepState()) {
                if (ringMode != AudioManager.RINGER_MODE_SILENT) {
                    // Example: the ringer is NORMAL, so NORMAL is saved here and the ringer is set
                    // to SILENT. On waking, NORMAL is restored.
                    mStoredAudioMode = ringMode;
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    // Already silent: a mode this class saved when it silenced the ringer is kept
                    // for the wake; otherwise none is saved.
                }
            } else {
                // With silent sleep turned off, any saved mode is cleared, so waking leaves the
                // ringer alone.
                mStoredAudioMode = -1;
            }
            sendNotification();
        } else {
            // Resetting to -1 after the restore means a second wake call does not change the
            // ringer again.
            if (-1 != mStoredAudioMode ) {
                am.setRingerMode(mStoredAudioMode);
                mStoredAudioMode = -1;
            }
            cancelNotification();
        }
    }

    /**
     * Turns the queued message back into a boolean. arg1 holds the ordinal of the setting's state.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SET_SILENT_SLEEP_MODE:
                    setSilentMode(msg.arg1 == SleepSettingState.SLEEP_MODE.ordinal() ? true : false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call posts under the same NOTIFICATION_ID, so it replaces the earlier notification
     * instead of adding a new one. The text depends on the silent sleep preference at the time of
     * the call.
     */
    public void sendNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(mContext.getString(R.string.str_notification_title));
        if (AlarmPreference.getInstance(mContext).getSilentSleepState()) {
            builder.setContentText(mContext.getString(R.string.str_notification_text_mute));
        } else {
            builder.setContentText(mContext.getString(R.string.str_notification_text_normal));
        }
        builder.setSmallIcon(R.drawable.ic_silent_sleep_notify);
        if (null == mNotificationBitmap) {
            // Decoded only the first time and kept for later calls.
            mNotificationBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.ic_launcher);
        }
        builder.setLargeIcon(mNotificationBitmap);
        builder.setAutoCancel(false);

        Intent resultIntent = new Intent(mContext, FlipActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
         
        // Tapping the notification opens FlipActivity on top of its declared parent activities, so
        // Back goes to them.
        stackBuilder.addParentStack(FlipActivity.class);
         
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT keeps the user from swiping it away. cancelNotification removes it
        // when sleep ends.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager) 
            mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) 
            mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Removes the saved flag and clears the flag in memory, but does not touch the ringer or the
     * notification. Returns the commit result, or false when there is no editor.
     */
    public boolean removeSharedPreference() {
        boolean ret = false;
        if (null != mEditor) {
            ret = mEditor.remove(Sleep_Key_Value).commit();
        }
        mIsSleepState = false;
        return ret;
    }
}
