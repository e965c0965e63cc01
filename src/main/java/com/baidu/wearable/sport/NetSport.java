/*
 * Immutable record of a sport session as the fit service exchanges it: start and length in
 * seconds, plus the SportDetail slots it covers. The slot list is kept as passed, not copied.
 */
package com.baidu.wearable.sport;

import java.util.List;

/** A sport record as the fit service keeps it: a start, a length and its 15-minute slots. */
public class NetSport {

    private final long startTime;
    private final long totalTime;
    private final List<SportDetail> detailSlots;

    public NetSport(long startTimeS, long totalTimeS, List<SportDetail> detailSlots) {
        this.startTime = startTimeS;
        this.totalTime = totalTimeS;
        this.detailSlots = detailSlots;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public List<SportDetail> getDetailSlots() {
        return detailSlots;
    }
}
