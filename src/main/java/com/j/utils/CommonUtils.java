/*
 * One stateless conversion helper.
 */
package com.j.utils;

import android.content.Context;

/**
 * Small unit conversions.
 */
public class CommonUtils {

    /** Density-independent pixels to screen pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest, e.g. 3 dp at density 1.5
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
