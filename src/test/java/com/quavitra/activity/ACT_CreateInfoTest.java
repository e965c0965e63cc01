/*
 * Fills in the profile on ACT_CreateInfo through its pickers and checks what each one stores in
 * ProfilePreference and shows on screen. open clicks the parent row of a field and returns the
 * newest dialog. The birthday, height and weight dialogs store their value only through the sure
 * button. The test ends with the done button starting ACT_Objective.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ACT_CreateInfoTest {

    private ACT_CreateInfo mActivity;

    /**
     * The click goes to the field's parent view; for the gender row the value toggles at once, so
     * the returned dialog goes unused there.
     */
    private Dialog open(int id) {
        ((View) mActivity.findViewById(id).getParent()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickersStoreTheProfileAndNextOpensTheTargets() {
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the profile makes the first gender click store female and show 女; the second
        // click brings back male.
        profile.clear();
        mActivity = Robolectric.buildActivity(ACT_CreateInfo.class).setup().get();
        open(R.id.create_info_gender_man_tv);
        assertEquals(Gender.female, profile.getGender());
        assertEquals("女", text(R.id.create_info_gender_man_tv));
        open(R.id.create_info_gender_man_tv);
        assertEquals(Gender.male, profile.getGender());

        Dialog birthday = open(R.id.create_info_brithday_tv);
        ((HorizontalNumberPicker) birthday.findViewById(R.id.day_picker)).setValue(14);
        birthday.findViewById(R.id.sure_btn).performClick();
        assertEquals("1993-09-14", text(R.id.create_info_brithday_tv));
        assertEquals(1993, profile.getYear());
        assertEquals(9, profile.getMonth());
        assertEquals(14, profile.getDay());

        Dialog height = open(R.id.create_info_height_man_tv);
        HorizontalNumberPicker picker = (HorizontalNumberPicker) height.findViewById(R.id.height_picker);
        assertEquals(175, picker.getValue());
        // Dragging two thirds of the width to the left steps two values up.
        shadowOf(Looper.getMainLooper()).idle();
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag runs from 0.9 to 0.2 of the width, 0.7 of it to the left, and moves 175 to 177.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.9f, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, picker.getWidth() * 0.2f, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() * 0.2f, y, 0));
        height.findViewById(R.id.sure_btn).performClick();
        assertEquals(177, profile.getHeight());
        assertEquals("177cm", text(R.id.create_info_height_man_tv));

        Dialog weight = open(R.id.create_info_weight_tv);
        // Cancel leaves the cleared weight at 0; sure then stores the picker's starting value of
        // 50.
        weight.findViewById(R.id.cancel_btn).performClick();
        assertEquals(0, profile.getWeight());
        weight = open(R.id.create_info_weight_tv);
        weight.findViewById(R.id.sure_btn).performClick();
        assertEquals(50, profile.getWeight());

        mActivity.findViewById(R.id.done).performClick();
        assertEquals(ACT_Objective.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
