/*
 * Runs a firmware update as a chain of steps posted to the main thread: startScan checks the
 * scanned address, connect starts the loader and reads the file, and sendPacket writes one packet
 * per step until the file is sent, then has the band validate and activate it. The manager's state
 * (file bytes, bytes sent, closed flag) is touched only by these main-thread steps. close stops
 * the chain by setting mClosed, which post checks, and by dropping any steps still queued. Set the
 * address, callbacks and file before startScan.
 */
package com.baidu.wearable.ota;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wearable.ble.stack.BraceletDevice;
import com.baidu.wearable.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Updates the band's firmware: finds the band at the device address, connects to its firmware
 * loader, sends the ROM file in packets, has the band check it (CRC-16) and run it. Each step is
 * reported to the callbacks, on the main thread. The file is a path on the phone or, for the ROM
 * shipped with the app, a path in the assets ("rom/...").
 */
public class DFUManager {

    private static final String TAG = "DFUManager";

    /** Bytes per packet, one BLE write. */
    private static final int PACKET_SIZE = 20;

    private static final int ERROR_DEVICE_NOT_FOUND = 1;
    private static final int ERROR_FILE = 2;
    private static final int ERROR_VALIDATION = 3;

    private final Context mContext;
    /**
     * Bound to the main looper, so every step and every callback runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BraceletDevice mDevice = BraceletDevice.getInstance();
    private String mDeviceAddress;
    private DFUManagerCallbacks mCallbacks;
    private String mFilePath;
    private byte[] mFile;
    private int mSent;
    /**
     * Set by close and checked by post, so once closed no further step is queued.
     */
    private boolean mClosed;

    private DFUManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The band is reached through the stack, so the adapter is not kept. */
    public static DFUManager getDFUManager(Context context, BluetoothAdapter adapter) {
        return new DFUManager(context);
    }

    public void setDeviceAddress(String address) {
        mDeviceAddress = address;
    }

    public void setGattCallbacks(DFUManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setFile(String path) {
        mFilePath = path;
    }

    /** The ROM file's size in bytes; 0 before it is read. */
    public long getFileSize() {
        return mFile == null ? 0 : mFile.length;
    }

    public void startScan() {
        LogUtil.d(TAG, "scan for " + mDeviceAddress);
        // Reset here so the same manager can run again after close.
        mClosed = false;
        post(new Runnable() {
            @Override
            public void run() {
                // Addresses are compared ignoring case, so upper- and lower-case hex forms of one
                // address match.
                if (mDeviceAddress == null || !mDeviceAddress.equalsIgnoreCase(mDevice.scan())) {
                    mCallbacks.onError("device not found", ERROR_DEVICE_NOT_FOUND);
                    return;
                }
                mCallbacks.onDeviceFound();
                connect();
            }
        });
    }

    public void close() {
        LogUtil.d(TAG, "close");
        mClosed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void connect() {
        if (!mDevice.startDfu(mDeviceAddress)) {
            mCallbacks.onError("device not found", ERROR_DEVICE_NOT_FOUND);
            return;
        }
        mCallbacks.onDeviceConnected();
        mCallbacks.onDFUServiceFound();
        try {
            // The file is read only after the loader accepts the link, and on each run, so a
            // changed file is picked up.
            mFile = read(mFilePath);
        } catch (IOException e) {
            mCallbacks.onError("cannot read " + mFilePath + ": " + e.getMessage(), ERROR_FILE);
            return;
        }
        // Progress starts again from zero, since mSent may hold a count from an earlier run.
        mSent = 0;
        mCallbacks.onFileTransferStarted();
        post(new Runnable() {
            @Override
            public void run() {
                sendPacket();
            }
        });
    }

    /** One packet per turn of the main thread, so the screen shows the progress. */
    private void sendPacket() {
        // Example: a 45-byte file is sent as 20, 20 and 5 bytes, with progress 20, 40 and 45; an
        // empty file makes one write of 0 bytes and completes at once.
        int length = Math.min(PACKET_SIZE, mFile.length - mSent);
        mDevice.writeRom(mFile, mSent, length);
        mSent += length;
        mCallbacks.onFileTranfering(mSent);
        // Each later packet is posted rather than sent in a loop, so close can stop the transfer
        // between packets.
        if (mSent < mFile.length) {
            post(new Runnable() {
                @Override
                public void run() {
                    sendPacket();
                }
            });
            return;
        }
        mCallbacks.onFileTransferCompleted();
        // The band compares the CRC sent here with the data it received; on a mismatch the run
        // ends before activateRom.
        if (!mDevice.validateRom(crc16(mFile))) {
            mCallbacks.onError("the band found the file damaged", ERROR_VALIDATION);
            return;
        }
        mCallbacks.onFileTransferValidation();
        // The band restarts with the new firmware, which ends the link.
        mDevice.activateRom();
        mCallbacks.onDeviceDisconnected();
    }

    private void post(Runnable step) {
        if (!mClosed) {
            mHandler.post(step);
        }
    }

    private byte[] read(String path) throws IOException {
        File file = new File(path);
        // An absolute path is read from the file system, any other path from the app's assets.
        InputStream in = file.isAbsolute() ? new FileInputStream(file) : mContext.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream, collecting all bytes in
            // memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF), as the band checks its firmware. */
    public static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // Each byte is XORed into the high byte of the register, and its eight bits are
            // shifted out, applying the polynomial when the top bit was set; the final mask drops
            // the bits the shifts push above 16.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
