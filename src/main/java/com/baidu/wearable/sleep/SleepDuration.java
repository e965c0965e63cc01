/*
 * Immutable log with its start and end in seconds. getTotalTime is end minus start, and it is
 * negative if the end comes first. Sleep then reports an efficiency of 0, and SleepController
 * skips the log as too short.
 */
package com.baidu.wearable.sleep;

import java.io.Serializable;

/** A night's sleep log: from going to bed to getting up, in seconds. */
public class SleepDuration implements Serializable {

    private final long startTime;
    private final long endTime;

    public SleepDuration(long startS, long endS) {
        this.startTime = startS;
        this.endTime = endS;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTotalTime() {
        return endTime - startTime;
    }
}
