/*
 * Callback that receives the full clock list after a sync with the bracelet.
 */
package com.baidu.wearable.alarm.clock;

import com.baidu.wearable.ble.model.Clock;

import java.util.List;

/** Told the clocks after they have been synced with the bracelet. */
public interface ClockListener {
    void onResult(List<Clock> clocks);
}
