/*
 * Groups four separate alarm settings, each a small mutable holder with public fields and its own
 * defaults; the outer object only stores and returns references, so each getter yields null until
 * its setter is called.
 */
package com.baidu.wearable.alarm;

public class Alarm {
    private AntiLost mAntiLost;
    private Still mStill;
    private WristLeftRight mWristLeftRight;
    private Finish mFinish;

    public void setAntiLost(AntiLost antiLost) {
        mAntiLost = antiLost;
    }

    public void setStill(Still still) {
        mStill = still;
    }

    public void setWristLeftRight(WristLeftRight wristLeftRight) {
        mWristLeftRight = wristLeftRight;
    }

    public void setFinish(Finish finish) {
        mFinish = finish;
    }

    public AntiLost getAntiLost() {
        return mAntiLost;
    }
    public Still getStill() {
        return mStill;
    }
    public WristLeftRight getWristLeftRight() {
        return mWristLeftRight;
    }
    public Finish getFinish() {
        return mFinish;
    }

    public static class AntiLost {
        public boolean on = false;
    }

    public static class Still {
        public boolean on = false;
        /**
         * Starts at zero; nothing here limits its range.
         */
        public int value = 0;
    }

    public static class WristLeftRight {
        public boolean right = false;
    }

    public static class FinishTime {
        public int hour;
        public int minute;
    }

    public static class Finish {
        /**
         * String keys for the finish settings; nothing shown here reads or writes them.
         */
        public final static String HOUR = "warn_finish_rate_hour";
        public final static String MINUTE = "warn_finish_rate_minute";
        public final static String TIME = "warn_finish_rate_time";
        public final static String SWITCH = "warn_finish_rate_switch";
        /**
         * Hour and minute joined by a colon, with the minute not padded.
         */
        public final static String DEFAULT_TIME = "22:0";
        /**
         * Created up front so time is never null, but hour and minute start at zero, not at
         * DEFAULT_TIME.
         */
        public FinishTime time = new FinishTime();
        public boolean onOrOff = true;
    }

}
