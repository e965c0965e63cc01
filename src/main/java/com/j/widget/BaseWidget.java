/*
 * Both constructors set vertical orientation after the superclass has read any XML attributes, so
 * the inflated children of a subclass always stack top to bottom.
 */
package com.j.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the app's compound widgets: each subclass inflates its own layout into itself
 * (inflate(context, layout, this)) and finds its children there.
 */
public class BaseWidget extends LinearLayout {

    public BaseWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
