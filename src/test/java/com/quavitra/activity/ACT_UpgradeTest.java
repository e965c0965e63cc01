/*
 * Checks that the upgrade screen opens and that its back button finishes it.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertTrue;

import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACT_UpgradeTest {

    @Test
    public void upgradeOpensAndBackFinishes() {
        ACT_Upgrade activity = Robolectric.buildActivity(ACT_Upgrade.class).setup().get();
        // A click on the view is enough; the test does not press the system back key.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
