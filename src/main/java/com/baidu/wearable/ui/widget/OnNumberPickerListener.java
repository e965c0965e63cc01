/*
 * Callback for picker dialogs, given the picker and the value it was confirmed with.
 */
package com.baidu.wearable.ui.widget;

import com.baidu.wearable.ui.view.NumberPicker;

/**
 * Told the number a picker dialog was confirmed with.
 */
public interface OnNumberPickerListener {
    void onSet(NumberPicker view, int value);
}
