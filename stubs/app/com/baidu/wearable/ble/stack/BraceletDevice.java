/*
 * Stand-in for the bracelet and its Bluetooth LE radio link, which can't be had here. It plays the
 * band's side of what the app's stack (BlueTooth, DFUManager) asks over the air: it is found by a
 * scan, answers connect, bind (with its serial number, or as if the wearer confirmed on the band)
 * and camera-mode commands, reports its device information and battery level, takes a firmware
 * image in chunks, checks it and runs it. It never makes up readings: it only hands over the
 * readings, battery levels and button presses a tester gives it through the methods at the end.
 */
package com.baidu.wearable.ble.stack;

import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.ota.DFUManager;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepSettingDetail;
import com.baidu.wearable.sport.SportDetail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BraceletDevice {

    /** What the band sends on its own over an open link. */
    public interface Link {
        void onLinkLost();

        void onBatteryLevel(int level);

        void onRecordsReady();

        void onButton(boolean doubleClick);
    }

    /** The readings the band holds until the phone syncs them. */
    public static class Records {
        public final List<SportDetail> sports = new ArrayList<SportDetail>();
        public final List<SleepDetail> sleepDetails = new ArrayList<SleepDetail>();
        public final List<SleepDuration> sleepDurations = new ArrayList<SleepDuration>();
        public final List<SleepSettingDetail> sleepSettings = new ArrayList<SleepSettingDetail>();
        public final List<Heartrate> heartrates = new ArrayList<Heartrate>();
    }

    /** A firmware image starts with this name and its version, e.g. "Baidu-OPPO-1.0.0". */
    private static final String ROM_HEADER = "Baidu-OPPO-";

    private static final BraceletDevice sInstance = new BraceletDevice();

    private String mAddress = "C8:0F:10:4B:00:01";
    private String mSerialNumber = "MB1000000001";
    private String mManufacturer = "Baidu";
    private String mModel = "M-Band";
    private String mHardware = "1.0";
    private String mSoftware = "1.0.0";
    private int mBatteryLevel = -1;
    private Link mLink;
    private Records mRecords = new Records();
    private ByteArrayOutputStream mRom;

    public static BraceletDevice getInstance() {
        return sInstance;
    }

    // ---- radio side: what the phone's stack asks ----

    /** The address of the band in range. */
    public synchronized String scan() {
        return mAddress;
    }

    public synchronized boolean connect(String address, Link link) {
        if (!mAddress.equalsIgnoreCase(address)) {
            return false;
        }
        mLink = link;
        return true;
    }

    public synchronized void disconnect() {
        mLink = null;
    }

    /** A null serial number means the wearer confirms the bind on the band. */
    public synchronized boolean bind(String serialNumber) {
        return mLink != null && (serialNumber == null || mSerialNumber.equalsIgnoreCase(serialNumber));
    }

    /** Manufacturer, model, hardware and software revision. */
    public synchronized String[] readDeviceInformation() {
        return new String[] {mManufacturer, mModel, mHardware, mSoftware};
    }

    public synchronized int readBatteryLevel() {
        return mBatteryLevel;
    }

    /** Camera-remote mode on (1) or off: the band takes it while linked. */
    public synchronized boolean setCameraState(int state) {
        return mLink != null;
    }

    /** A reminder setting (anti-lost, still alarm, clocks): the band takes it while linked. */
    public synchronized boolean writeSetting(String name, String value) {
        return mLink != null;
    }

    /** Hands over everything stored since the last sync. */
    public synchronized Records takeRecords() {
        Records records = mRecords;
        mRecords = new Records();
        return records;
    }

    /** The band restarts into its firmware loader: the normal link drops. */
    public boolean startDfu(String address) {
        Link lost;
        synchronized (this) {
            if (!mAddress.equalsIgnoreCase(address)) {
                return false;
            }
            lost = mLink;
            mLink = null;
            mRom = new ByteArrayOutputStream();
        }
        if (lost != null) {
            lost.onLinkLost();
        }
        return true;
    }

    public synchronized void writeRom(byte[] data, int offset, int length) {
        mRom.write(data, offset, length);
    }

    public synchronized boolean validateRom(int crc16) {
        return mRom != null && DFUManager.crc16(mRom.toByteArray()) == crc16;
    }

    /** Runs the image received; its version becomes the band's software revision. */
    public synchronized void activateRom() {
        String image = new String(mRom.toByteArray(), StandardCharsets.ISO_8859_1);
        if (image.startsWith(ROM_HEADER)) {
            int end = ROM_HEADER.length();
            while (end < image.length() && image.charAt(end) > ' ') {
                end++;
            }
            mSoftware = image.substring(ROM_HEADER.length(), end);
        }
        mRom = null;
    }

    // ---- tester side ----

    /** Makes the stand-in another band. */
    public synchronized void configure(String address, String serialNumber, String manufacturer,
            String model, String hardware, String software) {
        mAddress = address;
        mSerialNumber = serialNumber;
        mManufacturer = manufacturer;
        mModel = model;
        mHardware = hardware;
        mSoftware = software;
    }

    public void setBatteryLevel(int level) {
        Link link;
        synchronized (this) {
            mBatteryLevel = level;
            link = mLink;
        }
        if (link != null) {
            link.onBatteryLevel(level);
        }
    }

    /** Readings the band measured; the phone gets them at its next sync. */
    public void addRecords(List<SportDetail> sports, List<SleepDetail> sleepDetails,
            List<SleepDuration> sleepDurations, List<SleepSettingDetail> sleepSettings,
            List<Heartrate> heartrates) {
        Link link;
        synchronized (this) {
            mRecords.sports.addAll(sports);
            mRecords.sleepDetails.addAll(sleepDetails);
            mRecords.sleepDurations.addAll(sleepDurations);
            mRecords.sleepSettings.addAll(sleepSettings);
            mRecords.heartrates.addAll(heartrates);
            link = mLink;
        }
        if (link != null) {
            link.onRecordsReady();
        }
    }

    /** The wearer presses the band's button once or twice. */
    public void pressButton(boolean doubleClick) {
        Link link;
        synchronized (this) {
            link = mLink;
        }
        if (link != null) {
            link.onButton(doubleClick);
        }
    }
}
