/*
 * Builds a NumberPicker whose indices stand for step counts through displayed strings. The
 * constructor maps the current target to the nearest index, and Done maps the chosen index back to
 * steps before calling the listener. Cancel only closes the dialog.
 */
package com.baidu.wearable.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.wearable.ui.view.NumberPicker;
import com.oppo.wearable.R;

/**
 * Picks the daily step target, from 1000 to 50000 steps in steps of 500, starting at the current
 * target; Done hands the chosen number of steps to the listener.
 */
public class StepPickerDialog extends AlertDialog {
    private static final int MIN_STEPS = 1000;
    private static final int MAX_STEPS = 50000;
    private static final int STEP = 500;

    public StepPickerDialog(Context context, long currentTarget, final OnNumberPickerListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.step_picker_dialog, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.stepPicker);
        // (50000 - 1000) / 500 + 1 = 99 entries, from 1000 to 50000.
        String[] values = new String[(MAX_STEPS - MIN_STEPS) / STEP + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(MIN_STEPS + i * STEP);
        }
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        // Adding half a step rounds to the nearest entry: a target of 7300 gives (6300 + 250) /
        // 500 = 13, shown as 7500. A target below 1000 or above 50000 is clamped to the first or
        // last entry.
        long index = (currentTarget - MIN_STEPS + STEP / 2) / STEP;
        picker.setValue((int) Math.max(0, Math.min(values.length - 1, index)));

        setTitle(R.string.step_picker_dialog_title);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.done), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the index back into steps, e.g. index 13 gives 1000 + 13 * 500 = 7500.
                listener.onSet(picker, MIN_STEPS + picker.getValue() * STEP);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
