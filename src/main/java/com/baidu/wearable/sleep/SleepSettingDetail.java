/*
 * Immutable record pairing a timestamp in seconds with the SleepSettingState the bracelet switched
 * to at that moment.
 */
package com.baidu.wearable.sleep;

/** A switch of the bracelet between sleep and sport mode, at a time in seconds. */
public class SleepSettingDetail {

    private final long timestampS;
    private final SleepSettingState state;

    public SleepSettingDetail(long timestampS, SleepSettingState state) {
        this.timestampS = timestampS;
        this.state = state;
    }

    public long getTimestampS() {
        return timestampS;
    }

    public SleepSettingState getState() {
        return state;
    }
}
