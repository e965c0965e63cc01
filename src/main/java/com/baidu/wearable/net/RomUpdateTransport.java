/*
 * Builds descriptions of firmware (ROM) updates for the device from two sources: a ROM bundled in
 * the app's assets under the rom folder, and an update query to the fit rom web service. Both
 * paths return a RomUpdateResult whose romUpdate is either a filled DFURomUpdate or null.
 * getLocalRomFilePath returns null until getLocalRomUpdate has run, because that method is the
 * only place mLocalRomPath is set. One shared instance is handed out by getInstance until close
 * clears it.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.wearable.ota.DFURomUpdate;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.NetworkCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RomUpdateTransport extends Transport {

    public static final String URL_ROM_UPDATE = "https://pcs.baidu.com/rest/2.0/services/fit/rom";
    /**
     * Asset folder that is listed for the bundled files, and also the prefix of every asset path
     * built from their names.
     */
    private static final String ASSETS_FILE_PATH = "rom";
    /**
     * Change log text used when no change log asset is found or it cannot be opened.
     */
    private static final String SERVER_CHANGE_LOG = "a new rom to update";
    /**
     * Prefix and suffix that surround the version string inside the bundled ROM file name.
     */
    private static final String LOCAL_ROM_PATH_PREFIX = "Baidu-OPPO-";
    private static final String LOCAL_ROM_PATH_SUFFIX = ".bin";
    private static final String TAG = "RomUpdateTransport";

    private static RomUpdateTransport mInstance;
    /**
     * Context of the call that created this instance; used for asset access, network checks and
     * error parsing.
     */
    private Context mContext;
    private String mLocalRomPath = null;

    /**
     * Outcome holder: commonResult carries the error code and message, and romUpdate stays null
     * unless an update description was built.
     */
    public static class RomUpdateResult {
        public CommonResult commonResult = new CommonResult();
        public DFURomUpdate romUpdate = null;
    }

    public RomUpdateTransport(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance lazily with double-checked locking; a context passed while an
     * instance already exists is ignored.
     */
    public static RomUpdateTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RomUpdateTransport.class) {
                if (mInstance == null) {
                    mInstance = new RomUpdateTransport(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the update from assets without any network access. In the rom folder, a name starting
     * with changeLog.txt becomes the change log and a name starting with Baidu becomes the ROM; if
     * several names match, the last one listed wins.
     */
    public RomUpdateResult getLocalRomUpdate() {

        RomUpdateResult result = new RomUpdateResult();

        DFURomUpdate rom = new DFURomUpdate();
        String changeLogPath = null;
        String romPath = null;

        try {
            String[] pathArray = mContext.getAssets().list(ASSETS_FILE_PATH);
            for (int i = 0; i < pathArray.length; i++) {
                if (pathArray[i].startsWith("changeLog.txt")) {
                    changeLogPath = pathArray[i];
                } else if (pathArray[i].startsWith("Baidu")) {
                    romPath = pathArray[i];
                }
            }
        } catch (IOException e) {
            // A listing failure is only logged, and the method goes on with whatever names were
            // found before it.
            LogUtil.e(TAG, e.getMessage());
        }
        rom.rom_url = ASSETS_FILE_PATH + "/" + romPath;
        // Kept in a field so getLocalRomFilePath can later return the same asset path. Example:
        // for rom/<prefix>1.2.3.bin the substring starts just after the prefix and ends where the
        // first .bin begins, giving 1.2.3.
        mLocalRomPath = ASSETS_FILE_PATH + "/" + romPath;

        // the version is the part of the file name between the prefix and the suffix
        rom.sw_version = mLocalRomPath.substring(
                mLocalRomPath.indexOf(LOCAL_ROM_PATH_PREFIX) + LOCAL_ROM_PATH_PREFIX.length(),
                mLocalRomPath.indexOf(LOCAL_ROM_PATH_SUFFIX));

        InputStream is = null;

        // The change log is optional; if no asset matched or opening it fails, is stays null and
        // the fixed text is used below.
        if (!TextUtils.isEmpty(changeLogPath)) {
            try {
                is = mContext.getAssets().open(ASSETS_FILE_PATH + "/" + changeLogPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            rom.change_log = readTextFile(is);
        } else {
            rom.change_log = SERVER_CHANGE_LOG;
        }

        result.romUpdate = rom;

        return result;
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset
     * through ByteArrayOutputStream.toString, then closes both streams. After an IOException it
     * returns the text read up to that point.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

    /**
     * Null until getLocalRomUpdate has run on this instance.
     */
    public String getLocalRomFilePath() {
        return mLocalRomPath;
    }

    /**
     * The query string carries the method, app id, manufacturer, model, and software and hardware
     * versions, plus build=dev when isDev is set. The POST body is
     * {"app":{"channel_id","version","os":{"type","sdk_version"}}}, where sdk_version is the
     * device's SDK level.
     */
    public RomUpdateResult getRomUpdateSync(String manufactory,
            String model_name,
            String sw_version,
            String hw_version,
            boolean isDev,
            String channel_id,
            String version,
            String type,
            String phoneOsVersion) {

        RomUpdateResult result = new RomUpdateResult();

        // Without a network the request is skipped, and error code 10000 is returned with
        // romUpdate null.
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "update"));
            pairs.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
            pairs.add(new BasicNameValuePair("manufacturer", manufactory));
            pairs.add(new BasicNameValuePair("model_name", model_name));
            pairs.add(new BasicNameValuePair("sw_version", sw_version));
            pairs.add(new BasicNameValuePair("hw_version", hw_version));
            if (isDev) {
                pairs.add(new BasicNameValuePair("build", "dev"));
            }

            String url = constructUrl(URL_ROM_UPDATE, pairs);
            LogUtil.d(TAG, "getRomUpdateSync url :" + url);

            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject appJsonObject = new JSONObject();
                JSONObject osJsonObject = new JSONObject();

                appJsonObject.put("channel_id", channel_id);
                appJsonObject.put("version", version);

                osJsonObject.put("type", type);
                osJsonObject.put("sdk_version", Build.VERSION.SDK_INT);

                appJsonObject.put("os", osJsonObject);
                jsonObject.put("app", appJsonObject);


                JSONObject json = sendPostRequest(url, jsonObject);

                // The server's error fields replace the default result; only code 0 goes on to
                // read rom_update.
                result.commonResult = parseErrorResponse(mContext, json);

                if (result.commonResult.errCode == 0) {
                    // getJSONObject throws when rom_update is absent, which leads to the -1
                    // branch; the opt reads below return empty text or 0 for missing fields
                    // instead of throwing.
                    JSONObject jsonUpdate = json.getJSONObject("rom_update");
                    String server_manufactory = jsonUpdate.optString("manufacturer");
                    String server_model_name = jsonUpdate.optString("model_name");
                    String server_sw_version = jsonUpdate.optString("sw_version");
                    String server_hw_version = jsonUpdate.optString("hw_version");
                    String server_change_log = jsonUpdate.optString("change_log");
                    int server_rom_file_crc16 = jsonUpdate.optInt("rom_file_crc16");
                    String rom_url = jsonUpdate.optString("rom_url");

                    LogUtil.d(TAG, "server_manufactory:" + server_manufactory);
                    LogUtil.d(TAG, "server_model_name:" + server_model_name);
                    LogUtil.d(TAG, "server_hw_version:" + server_hw_version);
                    LogUtil.d(TAG, "rom_url:" + rom_url);
                    LogUtil.d(TAG, "server_rom_file_crc16:"
                            + server_rom_file_crc16);

                    // The update is kept only when manufacturer, model and hardware version all
                    // equal what was sent, and the software version is not compared. On a mismatch
                    // the result keeps code 0 with romUpdate null, so callers must check romUpdate
                    // as well as the code.
                    if (manufactory.equals(server_manufactory)
                            && model_name.equals(server_model_name)
                            && hw_version.equals(server_hw_version)) {
                        LogUtil.d(TAG, "get rom update ok");
                        DFURomUpdate rom = new DFURomUpdate();
                        rom.manufactory = server_manufactory;
                        rom.model_name = server_model_name;
                        rom.sw_version = server_sw_version;
                        rom.hw_version = server_hw_version;
                        rom.change_log = server_change_log;
                        rom.crc_16 = server_rom_file_crc16;
                        rom.rom_url = rom_url;
                        result.romUpdate = rom;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // JSON failures and I/O failures both map to code -1 with the exception message.
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e.getMessage();
            } catch (IOException e) {
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e.getMessage();
            }
        }

        return result;
    }

    /**
     * Drops the shared instance so the next getInstance call builds a new one with its own
     * context; references already handed out stay usable.
     */
    public static void close() {
        LogUtil.d(TAG, "close RomUpdateTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

}
