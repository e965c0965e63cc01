/*
 * Each state carries an int code. valueOf(int) searches the constants one by one and falls back to
 * AWAKE, so a bad code never throws.
 */
package com.baidu.wearable.sleep;

/** The state a sleep event starts; value() is its code in the database and on the wire. */
public enum SleepState {
    AWAKE(0), LIGHT_SLEEP(1), DEEP_SLEEP(2);

    private final int value;

    SleepState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The state of a code; an unknown code counts as awake. */
    public static SleepState valueOf(int value) {
        for (SleepState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        // Because of this fallback, events with unknown codes count toward neither the deep nor
        // the light sleep totals in Sleep.
        return AWAKE;
    }
}
