/*
 * Replaces org.achartengine.model.XYSeries of the chart library AChartEngine (modified copy, not
 * served): one series of (x, y) points, written from the callers SportsDetailChartView and
 * SleepDetailChartView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> mPoints = new ArrayList<double[]>();

    /**
     * The title and the scale number serve a legend and several y scales in the library; this
     * chart draws no legend and has one scale, so neither is kept.
     */
    public XYSeries(String title, int scaleNumber) {
    }

    public void add(double x, double y) {
        mPoints.add(new double[] {x, y});
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }
}
