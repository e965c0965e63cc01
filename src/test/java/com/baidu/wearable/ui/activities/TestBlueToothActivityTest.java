/*
 * Tests the manual data-entry screen end to end. A sleep duration and three sleep-state events are
 * typed into its fields and added to the database. The main flip screen is then started against a
 * local server and must show the total sleep on today's page. The server is stopped in a finally
 * block, so it is shut down even when an assertion fails.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.tracker.TrackerHelper;
import com.oppo.wearable.R;
import com.oppo.wearable.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestBlueToothActivityTest {

    /**
     * Writes text into an EditText found by id, the same way a tester would type it.
     */
    private static void type(TestBlueToothActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void sleepTypedByTheTesterShowsOnTodaysPage() throws Exception {
        TrackerHelper.getInstance(RuntimeEnvironment.getApplication()).savePhoneRegisterInfo();
        ProfilePreference.getInstance(RuntimeEnvironment.getApplication()).saveWeight(70);
        TestBlueToothActivity test = Robolectric.buildActivity(TestBlueToothActivity.class).setup().get();
        // The duration runs from 23:00 on day 1 to 07:00 on day 0.
        type(test, R.id.sleep_duration_start_day_input, "1");
        type(test, R.id.sleep_duration_start_hour_input, "23");
        type(test, R.id.sleep_duration_start_minute_input, "0");
        type(test, R.id.sleep_duration_end_day_input, "0");
        type(test, R.id.sleep_duration_end_hour_input, "7");
        type(test, R.id.sleep_duration_end_minute_input, "0");
        test.findViewById(R.id.sleep_duration_db_add).performClick();
        // Each row is day, hour, minute and state, in that order. The expected total of 7:30
        // matches the span from the first event at 23:00 on day 1 to the last at 6:30 on day 0.
        String[][] events = {{"1", "23", "0", "1"}, {"0", "2", "0", "2"}, {"0", "6", "30", "0"}};
        for (String[] event : events) {
            type(test, R.id.sleep_detail_day_input, event[0]);
            type(test, R.id.sleep_detail_hour_input, event[1]);
            type(test, R.id.sleep_detail_minute_input, event[2]);
            type(test, R.id.sleep_detail_state_input, event[3]);
            test.findViewById(R.id.sleep_detail_db_add).performClick();
        }
        assertTrue(((TextView) test.findViewById(R.id.sleep_result_db)).getText().length() > 0);

        LocalServer server = LocalServer.startForApp();
        try {
            // Closes the loader before the flip screen is built, so the new screen loads its data
            // itself.
            FlipActivity.FlipActivityDataLoader.close();
            ActivityController<FlipActivity> controller = Robolectric.buildActivity(FlipActivity.class).setup();
            FlipActivity flip = controller.get();
            // Runs main-looper tasks scheduled up to 1100 ms ahead, so delayed page loading has
            // happened before the pager is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            ViewPager pager = (ViewPager) flip.findViewById(R.id.filp_activity_viewpager);
            // The page tagged 6 is the one read as today's page.
            TextView total = (TextView) pager.findViewWithTag(6).findViewById(R.id.total_sleep_content);
            assertEquals("7:30", total.getText().toString());
            // Takes the screen through its teardown callbacks before the server is stopped in the
            // finally block.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
