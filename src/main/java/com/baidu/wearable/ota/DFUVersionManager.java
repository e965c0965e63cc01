/*
 * Holds one shared record of the band's reported firmware and of two candidate ROMs, the shipped
 * one and one fetched from the server. loadVersionLocal and setDeviceInfo fill it;
 * loadVersionNetAsync asks the server on a worker thread and, for a newer ROM whose CRC-16
 * matches, stores the file and the ROM. newestRom picks the higher version of the two, and the
 * update checks, change log and file path all go through it. The fields are volatile because the
 * worker thread writes them while other threads read.
 */
package com.baidu.wearable.ota;

import android.content.Context;
import android.os.Build;

import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.net.RomUpdateTransport;
import com.baidu.wearable.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Knows the band's firmware (device information as the band reports it) and the ROMs on offer:
 * the one shipped in the app's assets and a newer one from the server, which it downloads. An
 * update is needed when the newest ROM is newer than the band's software revision.
 */
public class DFUVersionManager {

    private static final String TAG = "DFUVersionManager";

    /**
     * Created by the first getInstance(Context) and kept for the life of the process.
     */
    private static DFUVersionManager sInstance;

    private final Context mContext;
    /**
     * Each method copies these fields to locals before use, so one call works with a single value
     * even if the worker thread writes meanwhile.
     */
    private volatile DFURomUpdate mLocalRom;
    private volatile DFURomUpdate mServerRom;
    private volatile String mServerRomFilePath;
    private volatile String mDeviceManufactory;
    private volatile String mDeviceModelName;
    private volatile String mDeviceHWVersion;
    private volatile String mDeviceSWVersion;

    private DFUVersionManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DFUVersionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DFUVersionManager(context);
        }
        return sInstance;
    }

    /** null until getInstance(Context) has run. */
    public static synchronized DFUVersionManager getInstance() {
        return sInstance;
    }

    /** Reads the ROM shipped under assets/rom. */
    public void loadVersionLocal() {
        // Must run before checkNeedUpdateRom can report the shipped ROM; until then only a server
        // ROM counts.
        mLocalRom = RomUpdateTransport.getInstance(mContext).getLocalRomUpdate().romUpdate;
        LogUtil.d(TAG, "local rom " + mLocalRom.sw_version);
    }

    public void setDeviceInfo(String manufactory, String modelName, String hwVersion, String swVersion) {
        LogUtil.d(TAG, "device " + manufactory + " " + modelName + " hw " + hwVersion + " sw " + swVersion);
        mDeviceManufactory = manufactory;
        mDeviceModelName = modelName;
        mDeviceHWVersion = hwVersion;
        mDeviceSWVersion = swVersion;
    }

    /** Asks the server, on a worker thread, for a ROM newer than the band's and downloads it. */
    public void loadVersionNetAsync() {
        // Copied once, so the request and the version check use the same values even if
        // setDeviceInfo or clearAll runs meanwhile.
        final String manufactory = mDeviceManufactory;
        final String modelName = mDeviceModelName;
        final String hwVersion = mDeviceHWVersion;
        final String swVersion = mDeviceSWVersion;
        if (manufactory == null || modelName == null || hwVersion == null || swVersion == null) {
            LogUtil.d(TAG, "device information not read yet");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RomUpdateTransport.RomUpdateResult result = RomUpdateTransport.getInstance(mContext)
                        .getRomUpdateSync(manufactory, modelName, swVersion, hwVersion, false,
                                WearableApplication.getChannelID(),
                                String.valueOf(WearableApplication.localVersion), "android",
                                Build.VERSION.RELEASE);
                DFURomUpdate rom = result.romUpdate;
                // A ROM that is not strictly newer than the band's version is neither downloaded
                // nor kept: an equal version such as 1.2 against 1.2.0 compares as 0.
                if (result.commonResult.errCode != 0 || rom == null
                        || compareVersion(rom.sw_version, swVersion) <= 0) {
                    LogUtil.d(TAG, "no newer rom on the server: " + result.commonResult.errCode);
                    return;
                }
                try {
                    // The path is stored before the ROM, so once newestRom can return the server
                    // ROM its file path is already set.
                    mServerRomFilePath = download(rom);
                    mServerRom = rom;
                } catch (IOException e) {
                    // A failed download leaves any earlier server ROM and file in place.
                    LogUtil.e(TAG, "rom download failed: " + e.getMessage());
                }
            }
        }, TAG).start();
    }

    public boolean checkNeedUpdateRom() {
        DFURomUpdate rom = newestRom();
        // Example: band 1.9, shipped ROM 1.10 and no server ROM gives true, since 10 is greater
        // than 9.
        return rom != null && mDeviceSWVersion != null && compareVersion(rom.sw_version, mDeviceSWVersion) > 0;
    }

    /** The change log of the ROM an update installs. */
    public String getServerChangeLog() {
        DFURomUpdate rom = newestRom();
        return rom == null ? null : rom.change_log;
    }

    /** The file an update sends: a downloaded file, or the asset path of the shipped ROM. */
    public String getRomFilePath() {
        DFURomUpdate rom = newestRom();
        if (rom == null) {
            return null;
        }
        // Compared by identity: only the server's object has a downloaded file; the shipped ROM's
        // url is its asset path.
        return rom == mServerRom ? mServerRomFilePath : rom.rom_url;
    }

    /** The band now runs the ROM just sent. */
    public void updateRomSuccess() {
        DFURomUpdate rom = newestRom();
        if (rom != null) {
            // Records the sent version as the band's, so checkNeedUpdateRom turns false until a
            // newer ROM is found.
            mDeviceSWVersion = rom.sw_version;
        }
    }

    /** Forgets the band and the server's ROM, e.g. when the phone becomes the tracker. */
    public void clearAll() {
        setDeviceInfo(null, null, null, null);
        mServerRom = null;
        // The downloaded file is deleted as well, so a later band cannot be sent the old file.
        if (mServerRomFilePath != null) {
            new File(mServerRomFilePath).delete();
            mServerRomFilePath = null;
        }
    }

    public String getDeviceManufactory() {
        return mDeviceManufactory;
    }

    public String getDeviceModelName() {
        return mDeviceModelName;
    }

    public String getDeviceHWVersion() {
        return mDeviceHWVersion;
    }

    public String getDeviceSWVersion() {
        return mDeviceSWVersion;
    }

    private DFURomUpdate newestRom() {
        DFURomUpdate local = mLocalRom;
        DFURomUpdate server = mServerRom;
        if (server == null) {
            return local;
        }
        // Example: server 2.0.1 against shipped 2.0 gives the server ROM; at an equal version the
        // shipped one wins.
        return local == null || compareVersion(server.sw_version, local.sw_version) > 0 ? server : local;
    }

    /** Saves the ROM under files/rom, named as the shipped one, after checking its CRC-16. */
    private String download(DFURomUpdate rom) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                WearableApplication.rewriteUrl(rom.rom_url)).openConnection();
        byte[] data;
        try {
            // Any status other than 200 fails the download before anything is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } finally {
            connection.disconnect();
        }
        // The file is written only when its CRC-16 equals the value the server gave, so a
        // corrupted download never reaches the band.
        if (DFUManager.crc16(data) != rom.crc_16) {
            throw new IOException("crc16 mismatch");
        }
        File dir = new File(mContext.getFilesDir(), "rom");
        dir.mkdirs();
        // Named by version, so downloading the same version again overwrites the earlier file.
        File file = new File(dir, "Baidu-OPPO-" + rom.sw_version + ".bin");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compareVersion(String a, String b) {
        // Parts compare as numbers, not text: 1.10 against 1.9 gives 1, and 1.2 against 1.2.0
        // gives 0.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a number counts as 0, so 1.beta compares equal to 1.0.
            return 0;
        }
    }
}
