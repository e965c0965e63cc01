/*
 * Stores the last sync time under a single key in a private preferences file, opened through the
 * application context.
 */
package com.baidu.wearable.alarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the bracelet's last data sync.
 */
public class SyncDataAlertHelper {

    private static final String PREF_NAME = "sync_data_alert";
    private static final String KEY_SYNC_DATE = "sync_date";

    private final SharedPreferences mPreferences;

    public SyncDataAlertHelper(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the time (ms) of the sync that has just come in. */
    public void saveSyncDate(long timeMs) {
        // Each save overwrites the previous time; apply writes to disk asynchronously.
        mPreferences.edit().putLong(KEY_SYNC_DATE, timeMs).apply();
    }
}
