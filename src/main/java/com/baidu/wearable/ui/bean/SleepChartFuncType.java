/*
 * Three sleep chart modes; each constant carries no data.
 */
package com.baidu.wearable.ui.bean;

/** What a sleep chart shows. */
public enum SleepChartFuncType {
    TOTAL_SLEEP, SLEEP_EFFI, SLEEP_CONSUME
}
