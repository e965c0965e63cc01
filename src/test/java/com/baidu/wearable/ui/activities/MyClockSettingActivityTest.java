/*
 * Tests the alarm-clock settings screen against its stored and synced state. The clock list is
 * edited through the time-picker dialog and the row widgets. A second instance of the screen is
 * then started, and it must read back what the first one saved. The lists handed to the sync
 * manager's clock listener are recorded, so each step can also be checked against what was pushed
 * for syncing. A separate test fills the store to five clocks and checks that adding a sixth is
 * refused.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.wearable.alarm.clock.ClockListener;
import com.baidu.wearable.alarm.clock.ClockStorage;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.sync.SettingsSyncManager;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyClockSettingActivityTest {

    /**
     * Every clock list the sync manager passes to the registered listener, in arrival order. The
     * assertions read only the last entry, treating it as the current synced state.
     */
    private final List<List<Clock>> mSynced = new ArrayList<List<Clock>>();

    /**
     * Drives the activity through setup and then runs the main looper until it is empty, so that
     * posted work such as loading the list from the database has finished before any view is read.
     * Calling it a second time builds a fresh activity over the same database, which is how a
     * restart is simulated.
     */
    private MyClockSettingActivity start() {
        ActivityController<MyClockSettingActivity> controller = Robolectric.buildActivity(MyClockSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Measuring and laying out the list at a fixed 480x1600 forces the adapter to create its child
     * views, which otherwise never exist under Robolectric. The child index equals the adapter
     * position only because the list is never scrolled.
     */
    private static View row(MyClockSettingActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.my_clock_setting_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    /**
     * Works on whatever dialog was shown last, so it must directly follow a click that opens a
     * TimePickerDialog; any other dialog type fails the cast. Pressing the positive button commits
     * the time, and idling lets the save and sync run.
     */
    private static void setTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addSetRepeatSwitchAndDeleteSurviveARestartAndAreSynced() {
        MyClockSettingActivity activity = start();
        SettingsSyncManager.getInstance(activity).registerClockListener(new ClockListener() {
            @Override
            public void onResult(List<Clock> clocks) {
                mSynced.add(clocks);
            }
        });
        activity.findViewById(R.id.my_clock_setting_add).performClick();
        setTime(6, 30);
        activity.findViewById(R.id.my_clock_setting_add).performClick();
        setTime(21, 5);
        // After two adds, the latest sync carries both clocks.
        assertEquals(2, mSynced.get(mSynced.size() - 1).size());

        View first = row(activity, 0);
        assertEquals("06:30", ((TextView) first.findViewById(R.id.my_clock_setting_item_time)).getText().toString());
        // Tapping the time of an existing row reopens the picker for that clock, so the new time
        // replaces 06:30 instead of adding a clock.
        first.findViewById(R.id.my_clock_setting_item_time).performClick();
        setTime(7, 15);
        // The row is looked up again after every change because the list may rebuild its child
        // views when its data changes.
        row(activity, 0).findViewById(R.id.my_clock_setting_item_monday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 0).findViewById(R.id.my_clock_setting_item_friday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 1).findViewById(R.id.my_clock_setting_item_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MyClockSettingActivity restarted = start();
        View kept = row(restarted, 0);
        assertEquals("07:15", ((TextView) kept.findViewById(R.id.my_clock_setting_item_time)).getText().toString());
        assertTrue(((ToggleButton) kept.findViewById(R.id.my_clock_setting_item_monday)).isChecked());
        assertFalse(((ToggleButton) kept.findViewById(R.id.my_clock_setting_item_tuesday)).isChecked());
        assertTrue(((ToggleButton) kept.findViewById(R.id.my_clock_setting_item_friday)).isChecked());
        assertFalse(((ToggleButton) row(restarted, 1).findViewById(R.id.my_clock_setting_item_switch)).isChecked());
        List<Clock> last = mSynced.get(mSynced.size() - 1);
        // Monday and Friday were switched on, and the expected mask has bit 0 and bit 4 set.
        // Because << binds tighter than |, 1 | 1 << 4 = 1 | 16 = 17.
        assertEquals(1 | 1 << 4, last.get(0).getWeekdays());
        assertFalse(last.get(1).isOn());

        row(restarted, 1).findViewById(R.id.my_clock_setting_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mSynced.get(mSynced.size() - 1).size());
        final List<Clock> stored = new ArrayList<Clock>();
        // Reads the store directly rather than through the screen, to prove the deletion reached
        // the database. The result arrives by callback, so the looper is idled before the list is
        // checked.
        ClockStorage.selectClock(Database.getDb(restarted), new ClockStorage.SelectClockListener() {
            @Override
            public void onResult(List<Clock> clocks) {
                stored.addAll(clocks);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored.size());
        assertEquals(7, stored.get(0).getHour());
    }

    @Test
    public void aSixthClockIsRefused() {
        // Five clocks are stored before the screen starts, so the list is already full when it
        // loads.
        for (int i = 0; i < 5; i++) {
            ClockStorage.insertClock(Database.getDb(RuntimeEnvironment.getApplication()),
                    new Clock(0, 8 + i, 0, 0, false, 0));
        }
        MyClockSettingActivity activity = start();
        // Clears the record of earlier dialogs, so a null latest dialog proves that the add click
        // opened no time picker.
        ShadowDialog.reset();
        activity.findViewById(R.id.my_clock_setting_add).performClick();
        assertEquals(activity.getString(R.string.setting_my_clock_max_count),
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
