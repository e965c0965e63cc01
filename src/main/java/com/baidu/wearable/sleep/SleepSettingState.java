/*
 * The two modes a SleepSettingDetail can record.
 */
package com.baidu.wearable.sleep;

/** The mode the bracelet is switched to. */
public enum SleepSettingState {
    SPORTS_MODE, SLEEP_MODE
}
