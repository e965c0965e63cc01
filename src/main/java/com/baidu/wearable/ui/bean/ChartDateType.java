/*
 * Day, week or month; these are the only chart periods.
 */
package com.baidu.wearable.ui.bean;

/** The period a chart covers. */
public enum ChartDateType {
    DAY, WEEK, MONTH
}
