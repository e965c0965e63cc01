/*
 * Replaces org.achartengine.ChartFactory of the chart library AChartEngine (modified copy, not
 * served), written from the callers SportsDetailChartView and SleepDetailChartView.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * A view drawing a line chart of the dataset with the renderer. Both are kept, not copied, so
     * later changes show on the next repaint.
     */
    public static CustomGraphicView getCustomLineChartView(Context context,
            XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new CustomGraphicView(context, new LineChart(dataset, renderer));
    }
}
