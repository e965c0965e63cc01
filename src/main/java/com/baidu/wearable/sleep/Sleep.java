/*
 * Holds one night's log and its events, and derives durations from them. Each event's state counts
 * from its time to the next event's time, and the last one counts up to the log's end. secondsIn
 * adds up those spans for one state, and the deep, light and total figures and the efficiency are
 * built on it. The span logic follows list order, so the events must be sorted by time.
 */
package com.baidu.wearable.sleep;

import java.io.Serializable;
import java.util.List;

/**
 * A night: its log and the events within it. Each event's state lasts until the next event, the last
 * one until the end of the log.
 */
public class Sleep implements Serializable {

    private final String date;
    private final SleepDuration sleepDuration;
    private final List<SleepDetail> sleepDetails;

    public Sleep(String date, SleepDuration sleepDuration, List<SleepDetail> sleepDetails) {
        this.date = date;
        this.sleepDuration = sleepDuration;
        this.sleepDetails = sleepDetails;
    }

    /** The day the night belongs to, "yyyy-MM-dd". */
    public String getDate() {
        return date;
    }

    public SleepDuration getSleepDuration() {
        return sleepDuration;
    }

    public List<SleepDetail> getSleepDetails() {
        return sleepDetails;
    }

    public long getTotalDeepSleepInSeconds() {
        return secondsIn(SleepState.DEEP_SLEEP);
    }

    public long getTotalLightSleepInSeconds() {
        return secondsIn(SleepState.LIGHT_SLEEP);
    }

    public long getTotalSleepInSeconds() {
        return getTotalDeepSleepInSeconds() + getTotalLightSleepInSeconds();
    }

    /** The share of the night spent asleep, 0 to 1. */
    public double getSleepEfficiency() {
        // Example: a log from 23:00 to 07:00 lasts 28800 s, and 21600 s of deep plus light sleep
        // gives 0.75. A zero or negative length returns 0 instead of dividing.
        long total = sleepDuration.getTotalTime();
        return total <= 0 ? 0 : (double) getTotalSleepInSeconds() / total;
    }

    /** The time from going to bed to the first event of sleep. */
    public long getSleepConsumeInSeconds() {
        if (sleepDetails != null) {
            for (SleepDetail detail : sleepDetails) {
                // The first event that is not AWAKE marks falling asleep. An event before the log
                // start is clamped to 0, and a night with no such event reports 0.
                if (detail.getState() != SleepState.AWAKE) {
                    return Math.max(0, detail.getTimestampS() - sleepDuration.getStartTime());
                }
            }
        }
        return 0;
    }

    private long secondsIn(SleepState state) {
        long seconds = 0;
        if (sleepDetails == null) {
            return 0;
        }
        for (int i = 0; i < sleepDetails.size(); i++) {
            SleepDetail detail = sleepDetails.get(i);
            // Example: events LIGHT at 100 and DEEP at 400, in a log ending at 1000, give 300 s of
            // light sleep and 600 s of deep sleep.
            long end = i + 1 < sleepDetails.size() ? sleepDetails.get(i + 1).getTimestampS() : sleepDuration.getEndTime();
            // A span whose end is not after its start, as happens with unsorted events or events
            // past the log end, adds nothing instead of a negative amount.
            if (detail.getState() == state && end > detail.getTimestampS()) {
                seconds += end - detail.getTimestampS();
            }
        }
        return seconds;
    }
}
