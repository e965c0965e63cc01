/*
 * Holds a day's totals, immutable once built, with the day kept as the date string. Its timestamp
 * is worked out from that string on each call, not stored.
 */
package com.baidu.wearable.sport;

import com.baidu.wearable.util.TimeUtil;

/** A day's steps, calories (kcal) and distance (metres); the date is local "yyyy-MM-dd". */
public class SportSummary {

    private final String date;
    private final int steps;
    private final float calories;
    private final float distance;

    public SportSummary(String date, int steps, float calories, float distanceM) {
        this.date = date;
        this.steps = steps;
        this.calories = calories;
        this.distance = distanceM;
    }

    public String getDate() {
        return date;
    }

    /** Local midnight of the day, in seconds. */
    public long getTimestampS() {
        // TimeUtil.getTimestamp yields milliseconds, and integer division drops the sub-second
        // part: 1,700,000,000,500 ms gives 1,700,000,000 s.
        return TimeUtil.getTimestamp(date) / 1000;
    }

    public int getSteps() {
        return steps;
    }

    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }
}
