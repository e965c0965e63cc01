/*
 * Lists the stored clocks in a ListView backed by mClocks. Every edit follows the same path: write
 * the clock to the database through ClockStorage, then re-read with loadClocks(true). The re-read
 * refreshes the list and passes the fresh list to SettingsSyncManager.updateClocks. The first load
 * in onCreate passes false, so opening the screen does not push anything.
 */
package com.baidu.wearable.ui.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.wearable.alarm.clock.ClockManager;
import com.baidu.wearable.alarm.clock.ClockStorage;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.sync.SettingsSyncManager;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bracelet's alarm clocks: add one (at a picked time, ringing once), change its time and the
 * weekdays it repeats on, switch it on or off, delete it. Every change is stored and the new list
 * is handed on to be synced.
 */
public class MyClockSettingActivity extends BaseActivity {
    private static final String TAG = "MyClockSettingActivity";
    /** The bracelet holds this many clocks. */
    private static final int MAX_CLOCKS = 5;
    /**
     * The index in this array is the weekday's bit: Monday is bit 0 (1) and Sunday is bit 6 (64).
     * A weekdays value of 5 therefore means Monday and Wednesday.
     */
    private static final int[] WEEKDAY_IDS = {
            R.id.my_clock_setting_item_monday, R.id.my_clock_setting_item_tuesday,
            R.id.my_clock_setting_item_wednesday, R.id.my_clock_setting_item_thursday,
            R.id.my_clock_setting_item_friday, R.id.my_clock_setting_item_saturday,
            R.id.my_clock_setting_item_sunday
    };

    /**
     * Refilled wholesale on each load, so it always matches the last database read.
     */
    private final List<Clock> mClocks = new ArrayList<Clock>();
    private ClockAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clock_setting);
        mAdapter = new ClockAdapter();
        ListView list = (ListView) findViewById(R.id.my_clock_setting_listview);
        list.setAdapter(mAdapter);
        findViewById(R.id.my_clock_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.my_clock_setting_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClocks.size() >= MAX_CLOCKS) {
                    Toast.makeText(MyClockSettingActivity.this, R.string.setting_my_clock_max_count,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                pickTime(null);
            }
        });
        loadClocks(false);
    }

    /** Reads the clocks back; after a change they are also handed on to be synced. */
    private void loadClocks(final boolean changed) {
        ClockManager.getClockFromDb(this, new ClockStorage.SelectClockListener() {
            @Override
            public void onResult(List<Clock> clocks) {
                // Cleared and refilled so that deleted clocks disappear and the adapter reflects
                // exactly what the database returned.
                mClocks.clear();
                mClocks.addAll(clocks);
                mAdapter.notifyDataSetChanged();
                // The synced list is the one just read back, so it already includes the edit that
                // triggered the reload.
                if (changed) {
                    SettingsSyncManager.getInstance(MyClockSettingActivity.this).updateClocks(clocks);
                }
            }
        });
    }

    /** A new clock (clock null) rings once; a changed time switches the clock on. */
    private void pickTime(final Clock clock) {
        // A new clock starts the picker at 07:00.
        int hour = clock == null ? 7 : clock.getHour();
        int minute = clock == null ? 0 : clock.getMinute();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                if (clock == null) {
                    // Weekdays 0 means no repeat day, so the new clock rings once.
                    Clock added = new Clock(0, hourOfDay, minuteOfHour, 0, false, 0);
                    added.setOn(true);
                    ClockStorage.insertClock(Database.getDb(MyClockSettingActivity.this), added);
                    LogUtil.d(TAG, "added clock " + added.getId());
                } else {
                    // Keeps the id and weekdays but resets the on-time argument to 0, then
                    // switches the clock on.
                    Clock changed = new Clock(clock.getId(), hourOfDay, minuteOfHour, clock.getWeekdays(), false, 0);
                    changed.setOn(true);
                    store(changed);
                }
                loadClocks(true);
            }
        }, hour, minute, true).show();
    }

    private void store(Clock clock) {
        ClockStorage.updateClock(Database.getDb(this), clock, null);
    }

    private static String formatTime(Clock clock) {
        // Zero-padded, so 7:05 shows as "07:05".
        return String.format("%02d:%02d", clock.getHour(), clock.getMinute());
    }

    private class ClockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mClocks.size();
        }

        @Override
        public Clock getItem(int position) {
            return mClocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The clock's own id serves as the row id.
            return mClocks.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so every listener and checked state below
            // must be reset for this clock.
            View view = convertView != null ? convertView : LayoutInflater.from(MyClockSettingActivity.this)
                    .inflate(R.layout.layout_my_clock_item, parent, false);
            // Captured as final so the listeners below act on this row's clock, not on whatever
            // clock the row shows later.
            final Clock clock = getItem(position);
            TextView time = (TextView) view.findViewById(R.id.my_clock_setting_item_time);
            time.setText(formatTime(clock));
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickTime(clock);
                }
            });
            ToggleButton onOff = (ToggleButton) view.findViewById(R.id.my_clock_setting_item_switch);
            // The old listener is removed before setChecked. Otherwise a recycled row's listener
            // would fire and store a change on the clock that row showed before.
            onOff.setOnCheckedChangeListener(null);
            onOff.setChecked(clock.isOn());
            onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row's Clock object is changed in place before it is stored. The reload
                    // then replaces it in mClocks.
                    clock.setOn(isChecked);
                    store(clock);
                    loadClocks(true);
                }
            });
            for (int day = 0; day < WEEKDAY_IDS.length; day++) {
                // For example, day 2 (Wednesday) gives bit 4.
                final int bit = 1 << day;
                ToggleButton weekday = (ToggleButton) view.findViewById(WEEKDAY_IDS[day]);
                weekday.setOnCheckedChangeListener(null);
                weekday.setChecked((clock.getWeekdays() & bit) != 0);
                weekday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sets or clears only this day's bit. With weekdays 5 and Monday
                        // unchecked, 5 & ~1 gives 4.
                        int weekdays = isChecked ? clock.getWeekdays() | bit : clock.getWeekdays() & ~bit;
                        // Stored as a new Clock carrying every other field over, so the row's
                        // clock keeps its old weekdays until the reload.
                        store(new Clock(clock.getId(), clock.getHour(), clock.getMinute(), weekdays,
                                clock.isOn(), clock.getOnTimeS()));
                        loadClocks(true);
                    }
                });
            }
            view.findViewById(R.id.my_clock_setting_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row disappears only when the reload refills mClocks.
                    ClockStorage.deleteClock(Database.getDb(MyClockSettingActivity.this), clock);
                    loadClocks(true);
                }
            });
            return view;
        }
    }
}
