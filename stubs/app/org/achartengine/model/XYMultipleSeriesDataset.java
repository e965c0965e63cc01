/*
 * Replaces org.achartengine.model.XYMultipleSeriesDataset of the chart library AChartEngine
 * (modified copy, not served): the series a chart draws, written from the callers
 * SportsDetailChartView and SleepDetailChartView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public void clear() {
        mSeries.clear();
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
