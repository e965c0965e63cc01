/*
 * Subclass of the platform NumberPicker with only the layout constructor, so it can be named in
 * XML layouts.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's number picker: a scrolling wheel of whole numbers.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
