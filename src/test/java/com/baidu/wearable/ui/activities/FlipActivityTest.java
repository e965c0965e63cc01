package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.ui.view.SportsSummaryPage;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FlipActivityTest {

    @Test
    public void showsTheWeekWithTodayLast() {
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        profile.saveGender(Gender.male);
        profile.saveBirth(1990, 1, 1);
        profile.saveHeight(175);
        profile.saveWeight(70);
        PlanPreference.getInstance(RuntimeEnvironment.getApplication()).saveTargetStep(10000);
        long now = System.currentTimeMillis();
        String today = TimeUtil.getDate(now);
        SportDao.insertSportSummaries(Database.getDb(RuntimeEnvironment.getApplication()), Collections.singletonList(
                new SportSummary(today, 4321, 150f, 3000f)));
        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.filp_activity_viewpager);
        assertEquals(6, pager.getCurrentItem());
        SportsSummaryPage page = (SportsSummaryPage) pager.findViewWithTag(6);
        assertNotNull(page);
        assertEquals("4321", ((TextView) page.findViewById(R.id.text_steps)).getText().toString());
    }
}
