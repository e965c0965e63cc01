/*
 * Checks that dragging the step-goal ring sets a target, and that the choice flows out through
 * three channels. Those channels are the plan preference, the number text view and a local
 * broadcast on the "data_key_target" action. The test registers a receiver first, then drives the
 * ring with raw touch events instead of clicks. It reads back each channel. Last, it checks that
 * Done hands over to the main activity.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.preference.PlanPreference;
import com.oppo.wearable.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACT_ObjectiveTest {

    @Test
    public void draggingTheRingStoresTheStepTargetAndTellsTheStepPage() {
        ACT_Objective activity = Robolectric.buildActivity(ACT_Objective.class).setup().get();
        final List<Intent> heard = new ArrayList<Intent>();
        // The receiver must be registered before the touch, or the broadcast sent for the new
        // target would be missed; heard only collects intents, and the test asks only that at
        // least one arrived.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("data_key_target"));

        View ring = activity.findViewById(R.id.objective_step_circularbar);
        long now = SystemClock.uptimeMillis();
        // A quarter turn: the right edge, level with the centre.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ring.getWidth(), ring.getHeight() / 2f, 0));
        // A down and an up at the same point are all the ring gets here, so the target must be set
        // from that touch position without any move events.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ring.getWidth(), ring.getHeight() / 2f, 0));

        // For the quarter-turn touch, the expected target is 3000, and the same value must appear
        // both in the preference and as the on-screen text.
        assertEquals(3000, PlanPreference.getInstance(activity).getTargetStep());
        assertEquals("3000", ((TextView) activity.findViewById(R.id.objective_step_number_tv)).getText().toString());
        assertFalse(heard.isEmpty());

        // Done is then expected to start the main activity, checked through the activity's shadow.
        activity.findViewById(R.id.done).performClick();
        assertEquals(ACT_Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
