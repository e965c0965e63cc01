/*
 * Replaces org.achartengine.renderer.XYMultipleSeriesRenderer of the chart library AChartEngine
 * (modified copy, not served): the settings of a whole chart, written from the callers
 * SportsDetailChartView and SleepDetailChartView. Margins are in px, in the order
 * {top, left, bottom, right}.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();
    private float mPointSize = 3;
    private int[] mMargins = {0, 0, 0, 0};
    private int mMarginsColor = 0;
    private double mXAxisMin = 0;
    private double mXAxisMax = 1;
    private double mYAxisMin = 0;
    private double mYAxisMax = 1;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mShowGridX = false;
    private boolean mShowGridY = false;
    private int mGridColor = 0xff888888;
    private float mLabelsTextSize = 10;
    private int mYReferLabelSize = 10;
    private int mYReferLabelColor = 0xff888888;
    private String mYReferStartLabel = null;
    private int mXReferLabelsCount = 0;
    private String[] mXReferLabelContent = null;
    private int[] mXReferLabelMargin = {0, 0, 0, 0};
    private int mXReferLabelSize = 10;
    private int mXReferLabelColor = 0xff404040;
    private int mEligibleColor = 0xffff0000;
    private int mUnEligibleColor = 0xff00ff00;
    private int[] mChartViewUpMargins = {0, 0, 0, 0};
    private int[] mChartViewDownMargins = {0, 0, 0, 0};

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mSeriesRenderers.get(index);
    }

    // This chart draws no titles, no legend, no axes and no numeric axis labels (the refer
    // labels below take their place), and it never zooms or pans: these settings have no effect.

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setChartTitle(String title) {
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title) {
    }

    public void setAxesColor(int color) {
    }

    public void setLabelsColor(int color) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    /** Text size of the values written on the chart (XYSeriesRenderer.setDisplayChartValues). */
    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    /** Radius of the point markers. */
    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    /** Space between the view's edges and the plot. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    /** The background of the whole view. */
    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    /** Number of x steps: one vertical grid line in the middle of each. */
    public void setXLabels(int count) {
        mXLabels = count;
    }

    public int getXLabels() {
        return mXLabels;
    }

    /** Number of y steps: one horizontal grid line at the top of each. */
    public void setYLabels(int count) {
        mYLabels = count;
    }

    public int getYLabels() {
        return mYLabels;
    }

    /** Horizontal grid lines, at the y steps. */
    public void setShowGridX(boolean show) {
        mShowGridX = show;
    }

    public boolean isShowGridX() {
        return mShowGridX;
    }

    /** Vertical grid lines, at the x steps. */
    public void setShowGridY(boolean show) {
        mShowGridY = show;
    }

    public boolean isShowGridY() {
        return mShowGridY;
    }

    /** The chart has a single scale, so the scale number is not needed. */
    public void setGridColor(int color, int scale) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Text size of the label at the start of the target line. */
    public void setYReferLabelSize(int size) {
        mYReferLabelSize = size;
    }

    public int getYReferLabelSize() {
        return mYReferLabelSize;
    }

    /** Colour of the target line and of its label. */
    public void setYReferLabelColor(int color) {
        mYReferLabelColor = color;
    }

    public int getYReferLabelColor() {
        return mYReferLabelColor;
    }

    /** The label written at the left end of the target line. */
    public void setYReferStartLabel(String label) {
        mYReferStartLabel = label;
    }

    public String getYReferStartLabel() {
        return mYReferStartLabel;
    }

    /** How many of the refer labels are written under the plot, spread from the first point to the last. */
    public void setXReferLabelsCount(int count) {
        mXReferLabelsCount = count;
    }

    public int getXReferLabelsCount() {
        return mXReferLabelsCount;
    }

    /** The refer labels; the written ones are taken evenly from first to last. */
    public void setXReferLabelContent(String[] content) {
        mXReferLabelContent = content;
    }

    public String[] getXReferLabelContent() {
        return mXReferLabelContent;
    }

    /**
     * Place of the refer labels in their strip (setChartViewDownMargins): top is the baseline's
     * depth in the strip, left and right the least room the texts keep to the strip's sides;
     * bottom is not used.
     */
    public void setXReferLabelMargin(int[] margin) {
        mXReferLabelMargin = margin;
    }

    public int[] getXReferLabelMargin() {
        return mXReferLabelMargin;
    }

    public void setXReferLabelSize(int size) {
        mXReferLabelSize = size;
    }

    public int getXReferLabelSize() {
        return mXReferLabelSize;
    }

    public void setXReferLabelColor(int color) {
        mXReferLabelColor = color;
    }

    public int getXReferLabelColor() {
        return mXReferLabelColor;
    }

    /** Colour of the line above the target and of the points at or above it. */
    public void setEligibleColor(int color) {
        mEligibleColor = color;
    }

    public int getEligibleColor() {
        return mEligibleColor;
    }

    /** Colour of the line below the target and of the points below it. */
    public void setUnEligibleColor(int color) {
        mUnEligibleColor = color;
    }

    public int getUnEligibleColor() {
        return mUnEligibleColor;
    }

    /** Space between the plot's edges and the points' area inside it. */
    public void setChartViewUpMargins(int[] margins) {
        mChartViewUpMargins = margins;
    }

    public int[] getChartViewUpMargins() {
        return mChartViewUpMargins;
    }

    /**
     * The strip that holds the refer labels: top is its height, measured up from the view's
     * bottom edge less bottom; left and right are its insets from the view's sides.
     */
    public void setChartViewDownMargins(int[] margins) {
        mChartViewDownMargins = margins;
    }

    public int[] getChartViewDownMargins() {
        return mChartViewDownMargins;
    }
}
