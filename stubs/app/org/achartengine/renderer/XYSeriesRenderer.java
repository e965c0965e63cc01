/*
 * Replaces org.achartengine.renderer.XYSeriesRenderer of the chart library AChartEngine (modified
 * copy, not served): how one series is drawn, written from the callers SportsDetailChartView and
 * SleepDetailChartView.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.text.NumberFormat;

/**
 * Unlike AChartEngine, where XYSeriesRenderer extends SimpleSeriesRenderer and gets its colour and
 * value display from it, this stub extends nothing and keeps those fields itself; setPointStyle
 * also drops its argument here, while AChartEngine stores the style for getPointStyle.
 */
public class XYSeriesRenderer {

    /** How the values written on the chart read: DECIMALS are fractions ("85%"), TIME seconds ("7:30"). */
    public enum DataAryType {
        DECIMALS, TIME
    }

    private int mColor = 0xff0000ff;
    private boolean mFillPoints = false;
    private float mLineWidth = 1;
    private boolean mDisplayChartValues = false;
    private NumberFormat mChartValuesFormat = NumberFormat.getInstance();
    private DataAryType mDataAryType = null;
    private int mDateVisibleIndex = -1;
    private double mEligibleValue = 0;
    private boolean mEligibleEnable = false;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** CUSTOM is the only style; LineChart draws its marker. */
    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Writes each point's value above it. */
    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    public void setChartValuesFormat(NumberFormat format) {
        mChartValuesFormat = format;
    }

    public void setDataAryType(DataAryType type) {
        mDataAryType = type;
    }

    /** The text written for a value: by the data type if one is set, else by the values format. */
    public String formatValue(double value) {
        if (mDataAryType == DataAryType.DECIMALS) {
            return (int) (value * 100) + "%";
        } else if (mDataAryType == DataAryType.TIME) {
            return String.format("%d:%02d", (int) (value / 3600), (int) ((value % 3600) / 60));
        }
        return mChartValuesFormat.format(value);
    }

    /** The index of the highlighted point, -1 for none. */
    public void setDateVisibleIndex(int index) {
        mDateVisibleIndex = index;
    }

    public int getDateVisibleIndex() {
        return mDateVisibleIndex;
    }

    /** The target: the y value at or above which a value counts as reached. */
    public void setEligibleValue(double value) {
        mEligibleValue = value;
    }

    public double getEligibleValue() {
        return mEligibleValue;
    }

    /** Draws the target line and colours the series by the target (see XYMultipleSeriesRenderer). */
    public void setEligibleEnable(boolean enable) {
        mEligibleEnable = enable;
    }

    public boolean isEligibleEnable() {
        return mEligibleEnable;
    }
}
