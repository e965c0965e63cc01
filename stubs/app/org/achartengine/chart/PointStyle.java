/*
 * Replaces org.achartengine.chart.PointStyle of the chart library AChartEngine (modified copy, not
 * served). The callers SportsDetailChartView and SleepDetailChartView use only CUSTOM, the app's
 * own marker: a dot, drawn as a ring on the highlighted point (see LineChart).
 */
package org.achartengine.chart;

public enum PointStyle {
    CUSTOM
}
