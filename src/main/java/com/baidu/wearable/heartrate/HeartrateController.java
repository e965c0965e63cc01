/*
 * Saves a Heartrate record off the main thread. The context and the record are passed to an
 * AsyncTask, whose background step opens the database through Database.getDb and hands both to
 * HeartrateDao.insertHeartrateDetail.
 */
package com.baidu.wearable.heartrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;

/**
 * Note: the methods in this class are all async operations(i.e. using AsyncTask)
 */
public class HeartrateController {
	private static final String TAG = HeartrateController.class.getSimpleName();
	
	public static void saveHeartrateData(final Context context, final Heartrate heartrate) {
		new AsyncTask<Object, Void, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				SQLiteDatabase sqldb = Database.getDb((Context) params[0]);
				Heartrate heartrate = (Heartrate) params[1];
				HeartrateDao.insertHeartrateDetail(sqldb, heartrate);
				// Nothing is passed back to the caller; the task ends once the insert call
				// returns.
				return null;
			}

		}.execute(context, heartrate);
	}
}
