/*
 * Tests that each row of the settings screen starts its own screen and that the back control
 * finishes the settings screen.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachRowOpensItsScreenAndBackCloses() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // This array and the screens array are parallel: clicking rows[i] must start screens[i],
        // so adding a row means adding its screen at the same index.
        int[] rows = {R.id.setting_profile_layout, R.id.setting_target_layout, R.id.setting_warn_layout,
                R.id.setting_query_history_data_layout, R.id.setting_backup_restore_layout};
        Class<?>[] screens = {ProfileActivity.class, TargetActivity.class, MyAlarmSettingActivity.class,
                HistoryQueryActivity.class, BackupRestoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // activity started by that click.
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.setting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
