/*
 * Checks that ViewTest, once set up, has a window without a title bar and has not finished.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTestTest {

    @Test
    public void opensWithoutATitle() {
        // setup takes the activity through create, start and resume.
        ViewTest activity = Robolectric.buildActivity(ViewTest.class).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(activity.isFinishing());
    }
}
