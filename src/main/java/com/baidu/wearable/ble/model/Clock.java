/*
 * Models one alarm clock as a plain value holder. Its only logic is in two places: setOn, which
 * stamps the switch-on time in seconds, and isExpire, which uses that stamp to decide whether a
 * one-shot clock has already rung.
 */
package com.baidu.wearable.ble.model;

import java.util.Calendar;

/**
 * A bracelet alarm clock: the time it rings, the weekdays it repeats on (a mask, bit 0 Monday to
 * bit 6 Sunday; 0 rings once) and whether it is on. A clock that rings once rings at the first
 * such time after it was switched on.
 */
public class Clock {

    private long id;
    private int hour;
    private int minute;
    private int weekdays;
    private boolean on;
    private long onTimeS;

    public Clock(long id, int hour, int minute, int weekdays, boolean on, long onTimeS) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.weekdays = weekdays;
        this.on = on;
        this.onTimeS = onTimeS;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public boolean isOn() {
        return on;
    }

    /** Switching a clock on starts its wait for the next ring from now. */
    public void setOn(boolean on) {
        this.on = on;
        if (on) {
            // Whole seconds, rounded down; isExpire multiplies this back to milliseconds.
            onTimeS = System.currentTimeMillis() / 1000;
        }
    }

    /** When the clock was last switched on, in seconds. */
    public long getOnTimeS() {
        return onTimeS;
    }

    /** True for a clock that is on, rings once, and has rung already. */
    public boolean isExpire() {
        if (!on || weekdays != 0) {
            return false;
        }
        // The ring moment is hour:minute on the local day of the switch-on time, moved to the next
        // day if it is not after switching on; e.g. a 07:30 clock switched on at 22:00 rings at
        // 07:30 the next day, and one switched on at 06:00 rings at 07:30 the same day.
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(onTimeS * 1000);
        ring.set(Calendar.HOUR_OF_DAY, hour);
        ring.set(Calendar.MINUTE, minute);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        // Because of <=, a clock switched on at exactly its ring minute, with zero seconds, waits
        // a full day.
        if (ring.getTimeInMillis() <= onTimeS * 1000) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Stays true from the ring moment on, until the clock is switched off or switched on
        // again.
        return System.currentTimeMillis() >= ring.getTimeInMillis();
    }
}
