/*
 * Keeps pictures under a Wearable folder at the external storage root. getSaveFilePath makes the
 * folder when needed, isExistSDCard checks that storage is mounted, and saveFile writes a bitmap
 * as JPEG at quality 100. Failures are logged, and saveFile also reports them as false.
 */
package com.j.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.wearable.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder on external storage and saving pictures there.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String APP_FOLDER = "Wearable";

    /** The app's folder on external storage, made if missing (callers make their sub-folders in it). */
    public static String getSaveFilePath() {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        // The path is returned even when the folder cannot be made, so a caller finds out only
        // when its write fails.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.e(TAG, "cannot make " + folder);
        }
        return folder.getPath();
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes the bitmap to path as a JPEG, making its folder if needed. */
    public static boolean saveFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogUtil.e(TAG, "cannot make " + parent);
            return false;
        }
        // try-with-resources closes the stream whether compress succeeds or throws, and compress's
        // own false result is passed on.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot save " + path + ": " + e.getMessage());
            return false;
        }
    }
}
