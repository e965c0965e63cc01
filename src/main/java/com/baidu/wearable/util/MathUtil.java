/*
 * Stateless static helpers.
 */
package com.baidu.wearable.util;

/** Rounding and maxima for the charts. */
public class MathUtil {

    /** The value rounded to two decimals. */
    public static double convert(float value) {
        // Rounds half up at the hundredths, e.g. 3.456f gives 3.46.
        return Math.round(value * 100d) / 100d;
    }

    public static double getMax(double[] values) {
        // Starting at 0 means the result is never negative: an empty array or all-negative values
        // give 0.
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
