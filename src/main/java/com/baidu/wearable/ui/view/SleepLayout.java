/*
 * Fills three text views from a Sleep and toggles a sleep-mode note. The views are looked up by id
 * on every call, so both methods need the layout's children to exist already.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wearable.sleep.Sleep;
import com.oppo.wearable.R;

/**
 * The sleep block of a day page: total sleep, efficiency and time to fall asleep of the day's
 * sleep, and a note while the bracelet is in sleep mode.
 */
public class SleepLayout extends RelativeLayout {

    public SleepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the sleep's figures, or dashes when there is none. */
    public void setSleep(Sleep sleep) {
        // Null gives two dashes in all three fields. Efficiency is a fraction rounded to a whole
        // percent, so 0.876 shows 88%.
        String none = "--";
        ((TextView) findViewById(R.id.total_sleep_content)).setText(
                sleep == null ? none : formatTime(sleep.getTotalSleepInSeconds()));
        ((TextView) findViewById(R.id.sleep_effective_content)).setText(
                sleep == null ? none : Math.round(sleep.getSleepEfficiency() * 100) + "%");
        ((TextView) findViewById(R.id.ready_sleep_content)).setText(
                sleep == null ? none : formatTime(sleep.getSleepConsumeInSeconds()));
    }

    /** The sleep-mode note shows while the bracelet is in sleep mode. */
    public void updateAccordingSleepState(boolean inSleepState) {
        // INVISIBLE keeps the note's space, so the block does not shift when the note toggles.
        findViewById(R.id.text_sleep_state_click).setVisibility(inSleepState ? View.VISIBLE : View.INVISIBLE);
    }

    /** h:mm */
    private static String formatTime(long seconds) {
        // Leftover seconds are dropped and hours are not capped at 24; for example, 27000 s is 450
        // min and shows 7:30.
        long minutes = seconds / 60;
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }
}
