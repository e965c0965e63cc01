/*
 * Holds three parallel arrays of one length, one slot per chart bucket, all zero at the start.
 * Each total adds up its whole array on every call.
 */
package com.baidu.wearable.ui.bean;

/** Steps, distances (km) and calories of a chart's buckets. */
public class SportData {

    public double[] steps;
    public double[] distances;
    public double[] calories;

    public SportData(int count) {
        steps = new double[count];
        distances = new double[count];
        calories = new double[count];
    }

    public double getStepsTotal() {
        return sum(steps);
    }

    public double getDistancesTotal() {
        return sum(distances);
    }

    public double getCaloriesTotal() {
        return sum(calories);
    }

    /**
     * An array of length 0, from a count of 0, sums to 0.
     */
    private static double sum(double[] values) {
        double total = 0;
        for (double value : values) {
            total += value;
        }
        return total;
    }
}
