package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.preference.PlanPreference;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ACT_MainTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of the pager at position. */
    private static View page(ACT_Main activity, int position) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        android.app.Fragment fragment = (android.app.Fragment) ((com.quavitra.adapter.FragmentAdapter) pager.getAdapter()).getItem(position);
        return fragment.getView();
    }

    @Test
    public void todayShowsStepsCaloriesAndSleepOnTheirTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlanPreference.getInstance(app).saveTargetStep(3000);
        Data.sport(app, 0, 9, 0, 1000, 40, 800);
        Data.sport(app, 0, 14, 0, 500, 20, 400);
        Data.night(app, Data.at(1, 23, 0), Data.at(0, 7, 0));

        ACT_Main activity = Robolectric.buildActivity(ACT_Main.class).setup().get();
        Data.until(() -> page(activity, 0) != null && "1500".equals(text(page(activity, 0), R.id.value_)),
                () -> page(activity, 0) == null ? "no page" : text(page(activity, 0), R.id.value_));
        View step = page(activity, 0);
        assertEquals("Goal 3000.0", text(step, R.id.target_tv));
        assertEquals("Done 50.0%", text(step, R.id.per_));
        assertEquals("Steps", text(activity.getWindow().getDecorView(), R.id.act_title_name_tv));
        Map<Integer, Float> bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        assertEquals(1000 / 2000f, bars.get(10), 1e-4);

        activity.findViewById(R.id.main_btn_calorie).performClick();
        Data.until(() -> page(activity, 1) != null && "60".equals(text(page(activity, 1), R.id.value_)));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());

        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        Data.until(() -> activity.findViewById(R.id.main_btn_sleep).isSelected());
        View sleep = page(activity, 2);
        Data.until(() -> "8.00h".equals(text(sleep, R.id.value_)));
        assertEquals("Fell asleep 23:00", text(sleep, R.id.per_));
        assertEquals("Got up 07:00", text(sleep, R.id.target_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_detail).getVisibility());
        assertEquals("07:00", text(activity.findViewById(R.id.sleep_detail), R.id.end_time_tv));
    }
}
