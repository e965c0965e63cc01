/*
 * Exercises heart-rate storage in two ways: HeartrateController.saveHeartrateData writing through
 * an AsyncTask, and HeartrateDao's insert and range selects called directly on the shared
 * database. The selects include the start timestamp, exclude the end, and return newest first. The
 * "last" select returns only the newest row in range.
 */
package com.baidu.wearable.heartrate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartrateControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveHeartrateDataStoresTheReading() {
        // The insert runs on the AsyncTask; run the task's work right here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the executor replaced by a direct runner, the insert finishes before this call
        // returns, so the read below sees it without waiting.
        HeartrateController.saveHeartrateData(context, new Heartrate("2026-12-16", 72, 1000));

        // The range 0 to 2000 covers the reading's timestamp of 1000.
        List<Heartrate> rows = HeartrateDao.selectHeartrateDetail(Database.getDb(context), 0, 2000);
        assertEquals(1, rows.size());
        assertEquals(72, rows.get(0).getHeartrateNumber());
        assertEquals(1000, rows.get(0).getTimeStamp());
    }

    @Test
    public void selectsKeepStartDropEndAndTheLatestIsTheNewest() {
        SQLiteDatabase db = Database.getDb(context);
        // A null reading inserts nothing and reports 0.
        assertEquals(0, HeartrateDao.insertHeartrateDetail(db, null));
        HeartrateDao.insertHeartrateDetail(db, new Heartrate("d", 60, 100));
        HeartrateDao.insertHeartrateDetail(db, new Heartrate("d", 70, 200));
        HeartrateDao.insertHeartrateDetail(db, new Heartrate("d", 80, 300));

        // Of the readings at 100, 200 and 300, only 100 and 200 fall in [100, 300), and they come
        // back newest first.
        List<Heartrate> rows = HeartrateDao.selectHeartrateDetail(db, 100, 300);
        assertEquals(2, rows.size());
        assertEquals(200, rows.get(0).getTimeStamp());
        assertEquals(100, rows.get(1).getTimeStamp());

        List<Heartrate> last = HeartrateDao.selectHeartrateDetailLast(db, 100, 300);
        assertEquals(1, last.size());
        // The newest reading in range is the one at 200, with rate 70.
        assertEquals(70, last.get(0).getHeartrateNumber());
        // With no rows between 400 and 500 the result is an empty list, not null.
        assertEquals(0, HeartrateDao.selectHeartrateDetailLast(db, 400, 500).size());
    }
}
