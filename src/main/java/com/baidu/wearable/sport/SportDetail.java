/*
 * A value object for one slot of activity: the counts are fixed at construction. The start time
 * can be given to the constructor or set afterwards, and the length is always the 15-minute slot.
 */
package com.baidu.wearable.sport;

/** One 15-minute slot of steps, calories (kcal) and distance (metres). */
public class SportDetail {

    /**
     * 900 s is 15 × 60. No setter exists, so every slot reports this length.
     */
    public static final int DURATION_S = 900;

    /**
     * Stays 0 when the three-argument constructor is used, until setTimestampS gives it a value.
     * It is the only mutable field besides durationS.
     */
    private long timestampS;
    private final int steps;
    private final float calories;
    private final float distance;
    private int durationS = DURATION_S;

    public SportDetail(int steps, float calories, float distanceM) {
        this.steps = steps;
        this.calories = calories;
        this.distance = distanceM;
    }

    /**
     * Delegates the counts to the three-argument constructor, then adds the start time in seconds.
     */
    public SportDetail(long timestampS, int steps, float calories, float distanceM) {
        this(steps, calories, distanceM);
        this.timestampS = timestampS;
    }

    public long getTimestampS() {
        return timestampS;
    }

    public void setTimestampS(long timestampS) {
        this.timestampS = timestampS;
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

    public int getDurationS() {
        return durationS;
    }
}
