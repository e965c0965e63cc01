/*
 * Lets a tester type a day offset, an hour and a minute (plus a state number for events), then
 * writes one sleep event or one sleep duration straight into the app database through SleepDao.
 * What was written is echoed to the log and to a text view. onClick tells the two buttons apart by
 * id. Times are carried as whole seconds since the epoch, built by readTime from fields parsed by
 * readNumber.
 */
package com.baidu.wearable.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SleepDao;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Tester's screen: stores sleep events (time and state) and sleep durations (start and end) as if
 * the bracelet had sent them, so the main screen's day pages show them. A time is given as days
 * back from today (0 = today), hour and minute.
 */
public class TestBlueToothActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TestBlueToothActivity";

    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_test);
        mResult = (TextView) findViewById(R.id.sleep_result_db);
        findViewById(R.id.sleep_detail_db_add).setOnClickListener(this);
        findViewById(R.id.sleep_duration_db_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other click id, which here is only the duration button, takes the else branch.
        if (v.getId() == R.id.sleep_detail_db_add) {
            long timeS = readTime(R.id.sleep_detail_day_input, R.id.sleep_detail_hour_input,
                    R.id.sleep_detail_minute_input);
            SleepState state = SleepState.valueOf(readNumber(R.id.sleep_detail_state_input));
            SleepDao.insertSleepDetails(Database.getDb(this),
                    Collections.singletonList(new SleepDetail(timeS, state)), true);
            // Seconds are turned back into milliseconds for Date, which prints in the device's
            // time zone.
            show(getString(R.string.str_sleep_state) + ": " + new Date(timeS * 1000) + " " + state);
        } else {
            long startS = readTime(R.id.sleep_duration_start_day_input, R.id.sleep_duration_start_hour_input,
                    R.id.sleep_duration_start_minute_input);
            long endS = readTime(R.id.sleep_duration_end_day_input, R.id.sleep_duration_end_hour_input,
                    R.id.sleep_duration_end_minute_input);
            // Start and end are stored in the order they were typed.
            SleepDao.insertSleepDurations(Database.getDb(this),
                    Collections.singletonList(new SleepDuration(startS, endS)), true);
            show(getString(R.string.str_sleep_duration) + ": " + new Date(startS * 1000) + " - "
                    + new Date(endS * 1000));
        }
    }

    private void show(String text) {
        LogUtil.d(TAG, text);
        mResult.setText(text);
    }

    /** Seconds of the given day back from today, hour and minute. */
    private long readTime(int dayId, int hourId, int minuteId) {
        Calendar time = Calendar.getInstance();
        // The day offset is subtracted first, so day 1 with hour 23 and minute 30 gives 23:30
        // yesterday in local time. Seconds and milliseconds are zeroed, so the result falls on a
        // whole minute.
        time.add(Calendar.DAY_OF_MONTH, -readNumber(dayId));
        time.set(Calendar.HOUR_OF_DAY, readNumber(hourId));
        time.set(Calendar.MINUTE, readNumber(minuteId));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Milliseconds were zeroed above, so this division loses nothing.
        return time.getTimeInMillis() / 1000;
    }

    /** An empty field counts as 0 (the fields take digits only). */
    private int readNumber(int id) {
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
