/*
 * Immutable pair of a time in seconds and the SleepState that starts at it. Sleep measures each
 * state's span up to the next event's time.
 */
package com.baidu.wearable.sleep;

import java.io.Serializable;

/** A sleep event: from its time (seconds) the sleeper is in its state. */
public class SleepDetail implements Serializable {

    private final long timestampS;
    private final SleepState state;

    public SleepDetail(long timestampS, SleepState state) {
        this.timestampS = timestampS;
        this.state = state;
    }

    public long getTimestampS() {
        return timestampS;
    }

    public SleepState getState() {
        return state;
    }
}
