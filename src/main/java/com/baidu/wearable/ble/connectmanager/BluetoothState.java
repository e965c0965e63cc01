/*
 * Holds one process-wide snapshot of the bracelet link that other threads write and read without
 * locking. State and address change together in setBleState, while battery and the four
 * device-information strings have their own setters. clearAllDeviceInfo resets the battery and the
 * information but leaves state and address as they are. Every field is volatile, so a write is
 * seen by readers on other threads, but fields written in one call are not read together as an
 * atomic pair.
 */
package com.baidu.wearable.ble.connectmanager;

/**
 * What the app knows of the bracelet link: the connection state (-1 never connected, 0
 * disconnected, 1 waiting to retry, 3 connecting, 4 connected but not bound, 5 connected), the
 * bracelet's address, its battery level (-1 unknown) and its device information (null until read).
 * BraceletService keeps it up to date; the screens read it.
 */
public class BluetoothState {

    public static final int STATE_NONE = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_WAIT_RETRY = 1;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_NEED_BIND = 4;
    public static final int STATE_CONNECTED = 5;

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final BluetoothState sInstance = new BluetoothState();

    private volatile int mBleState = STATE_NONE;
    private volatile String mDeviceAddress;
    private volatile int mBatteryLevel = -1;
    private volatile String mManufactureName;
    private volatile String mModelNumber;
    private volatile String mHardwareRevision;
    private volatile String mSoftwareRevision;

    private BluetoothState() {
    }

    public static BluetoothState getInstance() {
        return sInstance;
    }

    public int getBleState() {
        return mBleState;
    }

    /**
     * The two fields are written one after the other, so a reader on another thread between the
     * writes can see the new state with the old address.
     */
    public void setBleState(int state, String address) {
        mBleState = state;
        mDeviceAddress = address;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public void setBatteryLevel(int level) {
        mBatteryLevel = level;
    }

    public String getManufactureName() {
        return mManufactureName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public String getHardwareRevision() {
        return mHardwareRevision;
    }

    public String getSoftwareRevision() {
        return mSoftwareRevision;
    }

    /**
     * Replaces all four strings at once; null for any of them means not read yet.
     */
    public void setDeviceInformation(String manufactureName, String modelNumber,
            String hardwareRevision, String softwareRevision) {
        mManufactureName = manufactureName;
        mModelNumber = modelNumber;
        mHardwareRevision = hardwareRevision;
        mSoftwareRevision = softwareRevision;
    }

    /** Forgets the bracelet's battery level and device information, e.g. when the phone becomes the tracker. */
    public void clearAllDeviceInfo() {
        mBatteryLevel = -1;
        setDeviceInformation(null, null, null, null);
    }
}
