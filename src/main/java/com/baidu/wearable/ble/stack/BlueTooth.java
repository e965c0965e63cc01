/*
 * Wraps BraceletDevice as a lazily created singleton and posts most requests to a main-thread
 * Handler. Connect, bind, camera, setting and sync calls therefore return at once, and their
 * outcome comes back through BlueToothCommonListener or RecordsListener. Posted jobs run one by
 * one in the order posted, so a bind posted after a connect runs after it. The band's own events
 * come back through link, which re-posts every BraceletDevice.Link callback to the same Handler.
 * disconnect, readDeviceInformation and readBatteryLevel skip the Handler and call the device on
 * the caller's thread.
 */
package com.baidu.wearable.ble.stack;

import android.os.Handler;
import android.os.Looper;

import com.baidu.wearable.util.LogUtil;

/**
 * The app's bracelet stack: connects to the band over the air, binds it, reads its device
 * information and battery, switches its camera-remote mode and pulls its stored readings. Answers
 * and the band's own messages arrive later, on the main thread.
 */
public class BlueTooth {

    private static final String TAG = "BlueTooth";

    public interface BlueToothCommonListener {
        void onSuccess();

        void onFailure();
    }

    public interface BlueToothDataSyncProgressListener {
        void onSyncStart();

        void onSyncEnd();
    }

    /** What the band sends on its own while linked. */
    public interface BraceletListener {
        void onLinkLost();

        void onBatteryLevel(int level);

        void onRecordsReady();

        void onButton(boolean doubleClick);
    }

    /** Gets the readings of one sync. */
    public interface RecordsListener {
        void onRecords(BraceletDevice.Records records);
    }

    private static BlueTooth sInstance;

    /**
     * Bound to the main Looper, so every posted device call runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken once, when the singleton is built.
     */
    private final BraceletDevice mDevice = BraceletDevice.getInstance();
    private BlueToothDataSyncProgressListener mSyncListener;
    private String mDeviceAddress;

    /**
     * Synchronized so two first callers on different threads get the same instance.
     */
    public static synchronized BlueTooth getInstance() {
        if (sInstance == null) {
            sInstance = new BlueTooth();
        }
        return sInstance;
    }

    /** The one listener told when a sync starts and ends; a later one replaces it. */
    public void registerDataSyncProgressListener(BlueToothDataSyncProgressListener listener) {
        mSyncListener = listener;
    }

    /** state 1 turns the band's button into a camera remote. */
    public void remoteControlCameraState(final BlueToothCommonListener listener, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener must not be null, since report calls it unconditionally on the main
                // thread.
                report(listener, mDevice.setCameraState(state));
            }
        });
    }

    /** Writes a reminder setting to the linked band. */
    public void writeSetting(final String name, final String value, final BlueToothCommonListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                report(listener, mDevice.writeSetting(name, value));
            }
        });
    }

    /** The address of the band linked or being linked last. */
    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public void connect(final String address, final BraceletListener events,
            final BlueToothCommonListener listener) {
        LogUtil.d(TAG, "connect " + address);
        // Recorded before the post, so getDeviceAddress returns this address before the connect
        // has run and even if it fails.
        mDeviceAddress = address;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each connect builds a new Link around the events listener given with it.
                report(listener, mDevice.connect(address, link(events)));
            }
        });
    }

    /** Scans for a band in range and connects to it. */
    public void connectNearby(final BraceletListener events, final BlueToothCommonListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the stored address with the scan result, which is null when no band was
                // found.
                mDeviceAddress = mDevice.scan();
                LogUtil.d(TAG, "found " + mDeviceAddress);
                // The && skips connect when nothing was found, so the listener hears onFailure.
                report(listener, mDeviceAddress != null && mDevice.connect(mDeviceAddress, link(events)));
            }
        });
    }

    /**
     * Not posted: it runs at once on the caller's thread, ahead of any connect or bind still
     * waiting in the Handler queue.
     */
    public void disconnect() {
        mDevice.disconnect();
    }

    /** Binds the linked band to this phone; with a serial number (from NFC) the band checks it. */
    public void bind(final String serialNumber, final BlueToothCommonListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                report(listener, mDevice.bind(serialNumber));
            }
        });
    }

    /** Manufacturer, model, hardware and software revision of the linked band. */
    public String[] readDeviceInformation() {
        // Runs on the caller's thread, not through the Handler.
        return mDevice.readDeviceInformation();
    }

    /** -1 while unknown. */
    public int readBatteryLevel() {
        return mDevice.readBatteryLevel();
    }

    /** Pulls the band's stored readings; the progress listener hears start and end around it. */
    public void syncData(final RecordsListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so onSyncStart and onSyncEnd go to the same listener;
                // when none is registered the sync still runs, just without progress calls.
                BlueToothDataSyncProgressListener progress = mSyncListener;
                if (progress != null) {
                    progress.onSyncStart();
                }
                // The records are handed on as the device returns them; listener must not be null.
                listener.onRecords(mDevice.takeRecords());
                if (progress != null) {
                    progress.onSyncEnd();
                }
            }
        });
    }

    /**
     * Turns a device call's boolean result into exactly one of the two callbacks.
     */
    private void report(BlueToothCommonListener listener, boolean success) {
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /** Hands the band's messages to the events listener on the main thread. */
    private BraceletDevice.Link link(final BraceletListener events) {
        // Every message becomes its own post, so the events listener gets them on the main thread
        // in the order the device reported them.
        return new BraceletDevice.Link() {
            @Override
            public void onLinkLost() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        events.onLinkLost();
                    }
                });
            }

            @Override
            public void onBatteryLevel(final int level) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        events.onBatteryLevel(level);
                    }
                });
            }

            @Override
            public void onRecordsReady() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        events.onRecordsReady();
                    }
                });
            }

            @Override
            public void onButton(final boolean doubleClick) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        events.onButton(doubleClick);
                    }
                });
            }
        };
    }
}
