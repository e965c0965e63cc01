/*
 * Both operations first close the shared database through closeDb so its file is complete, then
 * use copy. Backup copies the database file to a new name in the backup folder. Restore deletes
 * the database's -wal, -shm and -journal side files and overwrites the database file with the
 * chosen backup. An IOException is logged and reported by toast instead of being thrown.
 */
package com.baidu.wearable.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.wearable.database.Database;
import com.oppo.wearable.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backs the app's database up to a file on the SD card named after the time (dd-MM-yyyy-HHmmss)
 * and restores it from such a file; each ends with a toast telling how it went.
 */
public class DBUtils {
    private static final String TAG = "DBUtils";
    private static final String BACKUP_DIR = "Wearable/backup";

    private final Context mContext;

    private DBUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns a new object on every call; no instance is shared.
     */
    public static DBUtils getInstance(Context context) {
        return new DBUtils(context);
    }

    /**
     * Backup folder under the external storage root, used by both backup and restore.
     */
    public String getSDCardPath() {
        return new File(Environment.getExternalStorageDirectory(), BACKUP_DIR).getPath();
    }

    /** Copies the database to a new dated file in the backup folder. */
    public void dataBackup() {
        File dir = new File(getSDCardPath());
        // Names have second precision, so a backup made in the same second as an earlier one
        // writes to the same file.
        String name = new SimpleDateFormat("dd-MM-yyyy-HHmmss", Locale.US).format(new Date());
        try {
            // Makes the folder if it is missing. If it cannot be made, opening the target file
            // throws and the catch reports it.
            dir.mkdirs();
            copy(new File(closeDb()), new File(dir, name));
            LogUtil.d(TAG, "backup to " + name);
            Toast.makeText(mContext, R.string.backup_success, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            LogUtil.e(TAG, "backup failed: " + e.getMessage());
            Toast.makeText(mContext, R.string.upgrade_no_sdcard, Toast.LENGTH_LONG).show();
        }
    }

    /** Replaces the database with the backup fileName (a bare name in the backup folder). */
    public void dataRestore(String fileName) {
        File backup = new File(getSDCardPath(), fileName);
        try {
            String path = closeDb();
            // Side files of the old database are removed so SQLite does not apply them to the
            // restored file. Their delete results are ignored because they may not exist.
            new File(path + "-wal").delete();
            new File(path + "-shm").delete();
            new File(path + "-journal").delete();
            copy(backup, new File(path));
            LogUtil.d(TAG, "restored from " + fileName);
            Toast.makeText(mContext, R.string.restore_success, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            LogUtil.e(TAG, "restore failed: " + e.getMessage());
            Toast.makeText(mContext, R.string.restore_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the database so its file holds every change; Database opens it again on the next
     * use. Returns the file's path.
     */
    private String closeDb() {
        SQLiteDatabase db = Database.getDb(mContext);
        String path = db.getPath();
        db.close();
        return path;
    }

    /**
     * Both streams are closed in finally blocks, output before input, even when reading or writing
     * throws. The target is created or truncated, and the loop stops when read returns -1 at end
     * of file.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
