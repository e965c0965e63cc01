/*
 * SportsSummaryPage stores the ordinal and indexes values() by it, so reordering these constants
 * changes what a stored value means.
 */
package com.baidu.wearable.ui.bean;

/** What a sport chart shows; its ordinal is kept in saved state, STEP first. */
public enum SportsChartFuncType {
    STEP, CALORIE, DISTANCE
}
