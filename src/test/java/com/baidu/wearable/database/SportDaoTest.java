/*
 * Checks SportDao against the app's Robolectric database: detail slots are stored per timestamp,
 * read back over a range, and rolled up into one summary row per day. Storing a slot again with
 * the same timestamp overwrites it, and that day's total follows the new value.
 */
package com.baidu.wearable.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportDaoTest {

    private final SQLiteDatabase db = Database.getDb(RuntimeEnvironment.getApplication());
    /**
     * Timestamps here are in seconds, while TimeUtil.getTimestamp returns milliseconds, hence the
     * division by 1000.
     */
    private final long day = TimeUtil.getTimestamp("2026-12-14") / 1000;
    private final long nextDay = TimeUtil.getTimestamp("2026-12-15") / 1000;

    @Test
    public void slotsEndExclusiveAndSummedPerDay() {
        SportDao.insertSportDetails(db, Arrays.asList(new SportDetail(day, 100, 4f, 75f),
                new SportDetail(day + 900, 200, 8f, 150f), new SportDetail(nextDay, 50, 2f, 37.5f)), true);

        // The slot at nextDay is left out, so the end bound is exclusive; the two slots left come
        // back in ascending time order.
        List<SportDetail> slots = SportDao.selectSportDetail(db, day, nextDay);
        assertEquals(2, slots.size());
        assertEquals(day + 900, slots.get(1).getTimestampS());

        List<SportSummary> days = SportDao.querySportSummary(db, day, nextDay);
        assertEquals(1, days.size());
        assertEquals("2026-12-14", days.get(0).getDate());
        // The first day's two slots give 100 + 200 = 300 steps and 75 + 150 = 225 distance.
        assertEquals(300, days.get(0).getSteps());
        assertEquals(225f, days.get(0).getDistance(), 0.01f);
        // From day, both days' summaries are returned; from one second later, the first day's row
        // is dropped and only nextDay's remains.
        assertEquals(2, SportDao.selectSportSummary(db, (int) day).size());
        assertEquals(1, SportDao.selectSportSummary(db, (int) day + 1).size());

        // A slot stored again replaces the old one, and its day is summed again.
        SportDao.insertSportDetails(db, Collections.singletonList(new SportDetail(day, 300, 12f, 225f)), true);
        // The new 300 replaces the old 100 in the day-start slot, so the day sums 300 + 200 = 500,
        // not 600.
        assertEquals(500, SportDao.querySportSummary(db, day, nextDay).get(0).getSteps());
    }
}
