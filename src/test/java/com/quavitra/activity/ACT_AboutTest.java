/*
 * Builds ACT_About through its full start, checks that the layout's title shows the about_title
 * string, and checks that clicking the back view finishes the activity.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ACT_AboutTest {

    @Test
    public void aboutInflatesItsLayoutAndBackFinishes() {
        ActivityController<ACT_About> controller = Robolectric.buildActivity(ACT_About.class).setup();
        ACT_About activity = controller.get();
        TextView title = (TextView) activity.findViewById(R.id.about_title_text);
        assertEquals(activity.getString(R.string.about_title), title.getText().toString());
        // isFinishing shows that finish was called, not that the activity was destroyed.
        activity.findViewById(R.id.about_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
