/*
 * Runs the two-way data sync on a single-thread executor, so startDataSync and logout tasks run
 * strictly in the order they were queued. A sync first pushes the dirty sport slots, then sleep
 * events, then sleep logs, clearing each batch's dirty flag only after the server accepts it. It
 * then pulls the server's history into the database, but only if every push succeeded. logout
 * queues behind any running sync, may push once more, and reports the result through the
 * main-thread handler.
 */
package com.baidu.wearable.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.net.SleepTransport;
import com.baidu.wearable.net.SportTransport;
import com.baidu.wearable.net.Transport.CommonListener;
import com.baidu.wearable.net.Transport.CommonResult;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.TimeUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Exchanges the sport and sleep data with the fit service: sends the stored rows not yet uploaded
 * (dirty) and takes the server's history of the last days into the database. The work runs on one
 * worker thread, one sync after the other.
 */
public class NetDataSyncManager {

    private static final String TAG = "NetDataSyncManager";

    /** Days of history pulled, today included (the span one sports select answers). */
    private static final int HISTORY_DAYS = 32;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the product a long, so later
     * multiplications by it stay in long arithmetic.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private static NetDataSyncManager sInstance;

    private final Context mContext;
    /**
     * A single worker thread serialises every sync and logout task, so two of them never touch the
     * database or the transports at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetDataSyncManager(Context context) {
        // Keeping the application context avoids holding on to an Activity beyond its life.
        mContext = context.getApplicationContext();
    }

    public static synchronized NetDataSyncManager getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new NetDataSyncManager(context);
        }
        return sInstance;
    }

    public void startDataSync() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CommonResult result = pushDirtyData();
                // The pull is skipped when any push failed, so the history is fetched only after
                // the local changes have reached the server; the rows stay dirty for the next run.
                if (result.errCode == 0) {
                    pullHistory();
                }
            }
        });
    }

    /**
     * Ends the account's syncing: after the syncs already started, and with uploadFirst after sending
     * the data not yet uploaded. The listener (may be null) hears on the main thread whether that
     * upload went through.
     */
    public void logout(final boolean uploadFirst, final CommonListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without uploadFirst nothing is sent, and a freshly constructed CommonResult is
                // what gets logged and reported.
                final CommonResult result = uploadFirst ? pushDirtyData() : new CommonResult();
                LogUtil.d(TAG, "logout upload errCode:" + result.errCode);
                // Even with no listener, the upload above has already run.
                if (listener == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.errCode == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(result.errCode, result.errMsg);
                        }
                    }
                });
            }
        });
    }

    /** Sends the dirty slots, sleep events and sleep logs; stops at the first failure. */
    private CommonResult pushDirtyData() {
        SQLiteDatabase db = Database.getDb(mContext);
        String trackerId = TrackerHelper.getInstance(mContext).getTrackerID();

        // The sport list is sent even when it is empty, unlike the two sleep lists below, which
        // are skipped when empty.
        List<SportDetail> sports = SportDao.selectDirtySportDetail(db);
        CommonResult result = SportTransport.getInstance(mContext).updateSportsSync(trackerId, sports);
        LogUtil.d(TAG, "push " + sports.size() + " sport slots, errCode:" + result.errCode);
        // Returning here leaves the sleep data unsent and every dirty flag in place, so the next
        // sync retries from the sport slots.
        if (result.errCode != 0) {
            return result;
        }
        // Only the slots just sent are cleared, so rows that turned dirty during the upload keep
        // their flag.
        SportDao.clearSportDetailDirty(db, sports);

        List<SleepDetail> events = SleepDao.selectDirtySleepDetails(db);
        if (!events.isEmpty()) {
            result = SleepTransport.getInstance(mContext).updateSleepDetailSync(trackerId, events);
            LogUtil.d(TAG, "push " + events.size() + " sleep events, errCode:" + result.errCode);
            if (result.errCode != 0) {
                return result;
            }
            SleepDao.clearSleepDetailDirty(db, events);
        }

        List<SleepDuration> logs = SleepDao.selectDirtySleepDurations(db);
        if (!logs.isEmpty()) {
            result = SleepTransport.getInstance(mContext).updateSleepDurationSync(logs);
            LogUtil.d(TAG, "push " + logs.size() + " sleep logs, errCode:" + result.errCode);
            if (result.errCode != 0) {
                return result;
            }
            SleepDao.clearSleepDurationDirty(db, logs);
        }
        // When both sleep lists were empty, this is still the sport upload's result, whose errCode
        // is 0 here.
        return result;
    }

    /** Stores the server's slots, sleep events and sleep logs of the last days as already uploaded. */
    private void pullHistory() {
        SQLiteDatabase db = Database.getDb(mContext);
        // Goes back HISTORY_DAYS − 1 = 31 days, 31 × 86,400,000 = 2,678,400,000 ms, so that 31
        // past days plus today make 32. TimeUtil.getDate turns that moment into the start date.
        String fromDate = TimeUtil.getDate(System.currentTimeMillis() - (HISTORY_DAYS - 1) * DAY_MS);

        SportTransport.SportDetailResult sports = SportTransport.getInstance(mContext).getSportsSync(fromDate);
        LogUtil.d(TAG, "pull sport slots from " + fromDate + ", errCode:" + sports.commonResult.errCode);
        // Each of the three pulls is checked and stored on its own, so a failed sport pull still
        // lets the sleep pulls go ahead.
        if (sports.commonResult.errCode == 0) {
            // The false flag stores these rows the way the class comment describes, as already
            // uploaded, so they are not pushed back on the next sync.
            SportDao.insertSportDetails(db, sports.sportDetails, false);
        }

        SleepTransport sleepTransport = SleepTransport.getInstance(mContext);
        SleepTransport.SleepDetailResult events = sleepTransport.getSleepDetailSync(fromDate);
        LogUtil.d(TAG, "pull sleep events from " + fromDate + ", errCode:" + events.commonResult.errCode);
        if (events.commonResult.errCode == 0) {
            SleepDao.insertSleepDetails(db, events.sleepDetails, false);
        }

        SleepTransport.SleepDurationResult logs = sleepTransport.getSleepDurationSync(fromDate);
        LogUtil.d(TAG, "pull sleep logs from " + fromDate + ", errCode:" + logs.commonResult.errCode);
        if (logs.commonResult.errCode == 0) {
            SleepDao.insertSleepDurations(db, logs.sleepDurations, false);
        }
    }
}
