/*
 * Drives one bracelet link through BlueTooth and mirrors its progress into the BluetoothState
 * singleton, broadcasting every change locally through setState. A link starts by connect, to a
 * given address, or by bind, to a band nearby. Success leads to doBind or straight to onConnected,
 * which reads device information and battery and starts a sync; failures and lost links schedule
 * mRetry on mHandler. sync hands the band's records to store, which writes them to the database
 * and announces the day sums. Every path that starts or drops a link first removes any pending
 * retry.
 */
package com.baidu.wearable.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.heartrate.HeartrateController;
import com.baidu.wearable.sport.PhoneStepCounter;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.SilentSleepManager;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.oclick.Constants;

import java.util.List;
import java.util.TreeSet;

/**
 * The bracelet service. It takes the screens' connect commands (1 drop the link, 2 connect to an
 * address, 3 bind, 4 NFC connect with address and serial number), keeps BluetoothState and tells
 * the screens about state, device information and battery. It follows the phone's Bluetooth: off
 * drops the link, on connects the bound band again. The band's readings are fetched whenever it
 * announces them (the screens' background request) and at once on a screen's foreground request;
 * a sync stores them and reports each day's sums. In phone mode it runs the phone's step counter
 * instead.
 */
public class BraceletService extends Service {

    private static final String TAG = "BraceletService";

    /** Under this battery level (%) the screens warn. */
    public static final int LOW_BATTERY_LEVEL = 20;
    /** A lost or failed link is tried again after this long. */
    private static final long RETRY_DELAY_MS = 30 * 1000;

    /**
     * Local broadcasts: commands arrive on this action, and state, device information and battery
     * go out on the others.
     */
    private static final String ACTION_BLE_CONNECT_COMMAND = "action.wearable.ble.connect.command";
    private static final String EXTRA_BLE_CONNECT_COMMAND = "extra.wearable.ble.connect.command";
    private static final String EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS = "extra.wearable.ble.connect.command.device.address";
    private static final String EXTRA_BLE_CONNECT_COMMAND_DEVICE_SN = "extra.wearable.ble.connect.command.device.sn";
    private static final String ACTION_BLE_CONNECT_STATUS = "action.wearable.ble.connect.status";
    private static final String EXTRA_BLE_CONNECT_STATUS = "extra.wearable.ble.connect.status";
    private static final String EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS = "extra.wearable.ble.connect.status.device.address";
    private static final String ACTION_BLE_DEVICE_INFORMATION = "action.wearable.ble.device.information";
    private static final String EXTRA_BLE_DEVICE_MANUFACTURE_NAME = "extra.wearable.ble.device.information.manufacture.name";
    private static final String EXTRA_BLE_DEVICE_MODEL_NUMBER = "extra.wearable.ble.device.information.model.number";
    private static final String EXTRA_BLE_DEVICE_HARDWARE_REVISION = "extra.wearable.ble.device.information.hardware.revision";
    private static final String EXTRA_BLE_DEVICE_SOFTWARE_REVISION = "extra.wearable.ble.device.information.software.revision";
    private static final String ACTION_BLE_BATTERY_LEVEL = "action.wearable.ble.battery.level";
    private static final String ACTION_BLE_LOW_BATTERY = "action.wearable.ble.battery.lowbattery";
    private static final String EXTRA_BLE_LOW_BATTERY_LEVEL = "extra.wearable.ble.battery.lowbattery_level";

    private LocalBroadcastManager mLocalBroadcastManager;
    private BlueTooth mBlueTooth;
    private Handler mHandler;
    private PhoneStepCounter mStepCounter;
    /** The serial number of a pending NFC connect, which binds on link. */
    private String mSerialNumber;

    private final Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            // Reconnects to the address BlueTooth last used; connect does nothing when that
            // address is null.
            connect(mBlueTooth.getDeviceAddress(), null);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "receive " + action);
            if (ACTION_BLE_CONNECT_COMMAND.equals(action)) {
                String address = intent.getStringExtra(EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS);
                // A missing or unknown command number (default -1) is ignored, and commands 2 and
                // 4 do nothing without the address extra.
                switch (intent.getIntExtra(EXTRA_BLE_CONNECT_COMMAND, -1)) {
                    case 1:
                        dropLink();
                        break;
                    case 2:
                        connect(address, null);
                        break;
                    case 3:
                        bind();
                        break;
                    case 4:
                        connect(address, intent.getStringExtra(EXTRA_BLE_CONNECT_COMMAND_DEVICE_SN));
                        break;
                    default:
                        break;
                }
            } else if ("com.baidu.wearable.ACTION_GET_DATA_FOREGROUND".equals(action)) {
                // A foreground request is honoured only while connected; otherwise it is dropped,
                // not queued.
                if (BluetoothState.getInstance().getBleState() == BluetoothState.STATE_CONNECTED) {
                    sync();
                }
            } else if ("com.baidu.wearable.ACTION_CHANGE_TO_PHONE".equals(action)) {
                int state = BluetoothState.getInstance().getBleState();
                // Only a link that is in progress or up is dropped; the phone counter starts
                // either way.
                if (state != BluetoothState.STATE_NONE && state != BluetoothState.STATE_DISCONNECTED) {
                    dropLink();
                }
                mStepCounter.start();
            }
        }
    };

    private final BroadcastReceiver mAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra gives ERROR, which matches neither branch, and
            // the turning-on and turning-off states are ignored too.
            int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            int state = BluetoothState.getInstance().getBleState();
            TrackerHelper tracker = TrackerHelper.getInstance(BraceletService.this);
            if (adapterState == BluetoothAdapter.STATE_OFF
                    && state != BluetoothState.STATE_NONE && state != BluetoothState.STATE_DISCONNECTED) {
                dropLink();
            } else if (adapterState == BluetoothAdapter.STATE_ON && tracker.isHandringMode()) {
                // The stored tracker id is reconnected only in bracelet mode; otherwise Bluetooth
                // turning on does nothing here.
                connect(tracker.getTrackerID(), null);
            }
        }
    };

    private final BlueTooth.BraceletListener mBraceletListener = new BlueTooth.BraceletListener() {
        @Override
        public void onLinkLost() {
            LogUtil.d(TAG, "link lost");
            setState(BluetoothState.STATE_WAIT_RETRY);
            // Resetting to -1 makes the next reading count as new, so a low level after
            // reconnecting warns again.
            BluetoothState.getInstance().setBatteryLevel(-1);
            mHandler.postDelayed(mRetry, RETRY_DELAY_MS);
        }

        @Override
        public void onBatteryLevel(int level) {
            onBattery(level);
        }

        @Override
        public void onRecordsReady() {
            sync();
        }

        @Override
        public void onButton(boolean doubleClick) {
            // The find-phone adapter listens for these as system broadcasts.
            sendBroadcast(new Intent(doubleClick ? Constants.ACTION_BAIDU_DOUBLE_CLICK
                    : Constants.ACTION_BAIDU_SINGLE_CLICK));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        // Created on the service's main thread, so retries run there.
        mHandler = new Handler();
        mBlueTooth = BlueTooth.getInstance();
        mStepCounter = new PhoneStepCounter(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BLE_CONNECT_COMMAND);
        filter.addAction("com.baidu.wearable.ACTION_GET_DATA_FOREGROUND");
        filter.addAction("com.baidu.wearable.ACTION_CHANGE_TO_PHONE");
        // Commands come through LocalBroadcastManager and adapter changes through a system
        // registration; onDestroy undoes both.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        registerReceiver(mAdapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // In phone mode counting starts with the service; bracelet mode waits for a connect
        // command or for Bluetooth to turn on.
        if (TrackerHelper.getInstance(this).getTrackerType() == TrackerHelper.TrackerType.Phone) {
            mStepCounter.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system restart the service after it is killed; the intent is never
        // read, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Receivers go first so no command or adapter change arrives during teardown; then the
        // retry is removed so it cannot reconnect after the disconnect.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        unregisterReceiver(mAdapterReceiver);
        mHandler.removeCallbacks(mRetry);
        mBlueTooth.disconnect();
        mStepCounter.stop();
        // Set directly, without the status broadcast that setState would send.
        BluetoothState.getInstance().setBleState(BluetoothState.STATE_NONE, null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** With a serial number (NFC) the band is bound as soon as it is linked. */
    private void connect(String address, String serialNumber) {
        if (address == null) {
            return;
        }
        // Any pending retry and any existing link are dropped before the new attempt, so only one
        // attempt is ever pending.
        mHandler.removeCallbacks(mRetry);
        mBlueTooth.disconnect();
        // Stored, possibly null, before connecting, so the success callback knows whether this
        // attempt binds; a plain connect clears an earlier NFC serial.
        mSerialNumber = serialNumber;
        mBlueTooth.connect(address, mBraceletListener, new BlueTooth.BlueToothCommonListener() {
            @Override
            public void onSuccess() {
                String linked = mBlueTooth.getDeviceAddress();
                TrackerHelper tracker = TrackerHelper.getInstance(BraceletService.this);
                // An NFC serial takes precedence and binds. Otherwise the link counts as connected
                // only in bracelet mode and when its address equals the stored tracker id,
                // ignoring case.
                if (mSerialNumber != null) {
                    doBind(mSerialNumber);
                } else if (tracker.isHandringMode() && linked.equalsIgnoreCase(tracker.getTrackerID())) {
                    onConnected();
                } else {
                    // A band this phone is not bound to: the screens answer with the bind command.
                    setState(BluetoothState.STATE_NEED_BIND);
                }
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "connect failed, retry later");
                setState(BluetoothState.STATE_WAIT_RETRY);
                // Retried every 30 s until a connect succeeds or some other path removes the
                // retry.
                mHandler.postDelayed(mRetry, RETRY_DELAY_MS);
            }
        });
        // Set after the request is issued; the callbacks move the state on from here.
        setState(BluetoothState.STATE_CONNECTING);
    }

    /** Binds the linked band, or the one in range when none is linked. */
    private void bind() {
        int state = BluetoothState.getInstance().getBleState();
        // An existing link, bound or not, is bound directly without a serial number.
        if (state == BluetoothState.STATE_NEED_BIND || state == BluetoothState.STATE_CONNECTED) {
            doBind(null);
            return;
        }
        mHandler.removeCallbacks(mRetry);
        mBlueTooth.connectNearby(mBraceletListener, new BlueTooth.BlueToothCommonListener() {
            @Override
            public void onSuccess() {
                doBind(null);
            }

            @Override
            public void onFailure() {
                // Unlike connect, a failed nearby search is not retried.
                setState(BluetoothState.STATE_DISCONNECTED);
            }
        });
        setState(BluetoothState.STATE_CONNECTING);
    }

    private void doBind(String serialNumber) {
        // Cleared before binding so a later retry or reconnect to the same address does not bind
        // again.
        mSerialNumber = null;
        mBlueTooth.bind(serialNumber, new BlueTooth.BlueToothCommonListener() {
            @Override
            public void onSuccess() {
                // The bound band becomes the tracker; the phone stops counting.
                TrackerHelper.getInstance(BraceletService.this).saveHandringRegisterInfo(
                        mBlueTooth.getDeviceAddress());
                mStepCounter.stop();
                onConnected();
                mLocalBroadcastManager.sendBroadcast(new Intent("com.baidu.wearable.ACTION_CHANGE_TO_BRACELET"));
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "bind refused");
                // A refused bind also drops the link and, unlike a failed connect, schedules no
                // retry.
                mBlueTooth.disconnect();
                setState(BluetoothState.STATE_DISCONNECTED);
            }
        });
    }

    private void onConnected() {
        setState(BluetoothState.STATE_CONNECTED);
        String[] info = mBlueTooth.readDeviceInformation();
        // Indices follow the extras below: 0 manufacturer, 1 model number, 2 hardware revision, 3
        // software revision.
        BluetoothState.getInstance().setDeviceInformation(info[0], info[1], info[2], info[3]);
        Intent intent = new Intent(ACTION_BLE_DEVICE_INFORMATION);
        intent.putExtra(EXTRA_BLE_DEVICE_MANUFACTURE_NAME, info[0]);
        intent.putExtra(EXTRA_BLE_DEVICE_MODEL_NUMBER, info[1]);
        intent.putExtra(EXTRA_BLE_DEVICE_HARDWARE_REVISION, info[2]);
        intent.putExtra(EXTRA_BLE_DEVICE_SOFTWARE_REVISION, info[3]);
        mLocalBroadcastManager.sendBroadcast(intent);
        // Battery is reported before the first sync, so a low-battery warning comes ahead of the
        // records.
        onBattery(mBlueTooth.readBatteryLevel());
        sync();
    }

    private void dropLink() {
        mHandler.removeCallbacks(mRetry);
        mBlueTooth.disconnect();
        // -1 means unknown, so the first reading after a reconnect is treated as fresh.
        BluetoothState.getInstance().setBatteryLevel(-1);
        setState(BluetoothState.STATE_DISCONNECTED);
    }

    private void setState(int state) {
        // The address is whatever BlueTooth holds at this moment, which may be null before any
        // connect.
        String address = mBlueTooth.getDeviceAddress();
        LogUtil.d(TAG, "state " + state + " " + address);
        BluetoothState.getInstance().setBleState(state, address);
        Intent intent = new Intent(ACTION_BLE_CONNECT_STATUS);
        intent.putExtra(EXTRA_BLE_CONNECT_STATUS, state);
        intent.putExtra(EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS, address);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /** A level falling under LOW_BATTERY_LEVEL is warned about once. */
    private void onBattery(int level) {
        // A negative reading means unknown and changes nothing.
        if (level < 0) {
            return;
        }
        int previous = BluetoothState.getInstance().getBatteryLevel();
        BluetoothState.getInstance().setBatteryLevel(level);
        mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_BLE_BATTERY_LEVEL));
        // Warns only on crossing below 20 or when the level was unknown: 25 then 18 warns, 18 then
        // 15 does not, and after a lost link (-1) a reading of 15 warns again.
        if (level < LOW_BATTERY_LEVEL && (previous < 0 || previous >= LOW_BATTERY_LEVEL)) {
            Intent intent = new Intent(ACTION_BLE_LOW_BATTERY);
            intent.putExtra(EXTRA_BLE_LOW_BATTERY_LEVEL, level);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sync() {
        // Each batch of records the band returns goes to store from this callback.
        mBlueTooth.syncData(new BlueTooth.RecordsListener() {
            @Override
            public void onRecords(BraceletDevice.Records records) {
                store(records);
            }
        });
    }

    /** Stores one sync's readings and sends the sums of each day they touched. */
    private void store(BraceletDevice.Records records) {
        LogUtil.d(TAG, "sync: " + records.sports.size() + " slots, " + records.sleepDetails.size()
                + " sleep events, " + records.heartrates.size() + " heart rates");
        SQLiteDatabase db = Database.getDb(this);
        if (!records.sports.isEmpty()) {
            SportDao.insertSportDetails(db, records.sports, true);
            // A sorted set: many slots from one day give one entry, and days are announced
            // earliest first.
            TreeSet<Long> days = new TreeSet<Long>();
            for (SportDetail detail : records.sports) {
                // Converts each slot's seconds to milliseconds for TimeUtil and the result back to
                // seconds, so slots that map to the same date share one key.
                days.add(TimeUtil.getTimestamp(TimeUtil.getDate(detail.getTimestampS() * 1000)) / 1000);
            }
            for (long dayS : days) {
                // The queried window runs from dayS to dayS + 1, one second wide.
                List<SportSummary> summaries = SportDao.querySportSummary(db, dayS, dayS + 1);
                for (SportSummary summary : summaries) {
                    Intent intent = new Intent("com.baidu.wearable.BRACELET_DATA_COLLECT");
                    intent.putExtra("date", summary.getDate());
                    intent.putExtra("timestamp", summary.getTimestampS());
                    intent.putExtra("sum_steps", summary.getSteps());
                    intent.putExtra("sum_calories", summary.getCalories());
                    intent.putExtra("sum_distance", summary.getDistance());
                    // One broadcast per summary row, carrying its date, timestamp and the day's
                    // sums.
                    mLocalBroadcastManager.sendBroadcast(intent);
                }
            }
        }
        if (!records.sleepDetails.isEmpty()) {
            SleepDao.insertSleepDetails(db, records.sleepDetails, true);
        }
        if (!records.sleepDurations.isEmpty()) {
            SleepDao.insertSleepDurations(db, records.sleepDurations, true);
        }
        // Heart rates are saved one at a time through the controller, not as a batch.
        for (Heartrate heartrate : records.heartrates) {
            HeartrateController.saveHeartrateData(this, heartrate);
        }
        if (!records.sleepSettings.isEmpty()) {
            SleepDao.insertSleepSettings(db, records.sleepSettings);
            // Settings are stored before SilentSleepManager receives them, and the completion
            // broadcast follows both.
            SilentSleepManager.getInstance(this).onSleepSettingsComing(records.sleepSettings);
            mLocalBroadcastManager.sendBroadcast(new Intent("com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE"));
        }
    }
}
