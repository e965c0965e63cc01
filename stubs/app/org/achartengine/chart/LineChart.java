/*
 * Replaces org.achartengine.chart.LineChart of the chart library AChartEngine (modified copy, not
 * served), written from the callers SportsDetailChartView and SleepDetailChartView: each series as
 * a line through its points, with a dot on each point, a ring on the highlighted one and, if
 * asked, the values above the points. With the target on, the parts at or above the target take
 * the eligible colour and the parts below it the uneligible one.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {
    private static final int RING_INNER_COLOR = 0xffffffff;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, RectF area) {
        int count = series.getItemCount();
        double target = renderer.getEligibleValue();
        float targetY = toScreenY(target, area);
        for (int i = 0; i + 1 < count; i++) {
            double y1 = series.getY(i);
            double y2 = series.getY(i + 1);
            float sx1 = toScreenX(series.getX(i), area);
            float sy1 = toScreenY(y1, area);
            float sx2 = toScreenX(series.getX(i + 1), area);
            float sy2 = toScreenY(y2, area);
            if (renderer.isEligibleEnable() && (y1 >= target) != (y2 >= target)) {
                // The segment crosses the target: each part takes the colour of its side.
                float crossX = sx1 + (float) ((target - y1) / (y2 - y1)) * (sx2 - sx1);
                canvas.drawLine(sx1, sy1, crossX, targetY, linePaint(renderer, y1));
                canvas.drawLine(crossX, targetY, sx2, sy2, linePaint(renderer, y2));
            } else {
                canvas.drawLine(sx1, sy1, sx2, sy2, linePaint(renderer, y1));
            }
        }
        float size = mRenderer.getPointSize();
        for (int i = 0; i < count; i++) {
            double y = series.getY(i);
            float sx = toScreenX(series.getX(i), area);
            float sy = toScreenY(y, area);
            int color = colorOf(renderer, y);
            if (i == renderer.getDateVisibleIndex()) {
                canvas.drawCircle(sx, sy, 2 * size, newPaint(RING_INNER_COLOR));
                Paint ring = newPaint(color);
                ring.setStyle(Paint.Style.STROKE);
                ring.setStrokeWidth(size);
                canvas.drawCircle(sx, sy, 2 * size, ring);
            } else {
                Paint dot = newPaint(color);
                dot.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(sx, sy, size, dot);
            }
            if (renderer.isDisplayChartValues()) {
                Paint text = newPaint(color);
                text.setTextSize(mRenderer.getLabelsTextSize());
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(renderer.formatValue(y), sx, sy - 2 * size - 4, text);
            }
        }
    }

    private Paint linePaint(XYSeriesRenderer renderer, double y) {
        Paint paint = newPaint(colorOf(renderer, y));
        paint.setStrokeWidth(renderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private int colorOf(XYSeriesRenderer renderer, double y) {
        if (!renderer.isEligibleEnable()) {
            return renderer.getColor();
        }
        return y >= renderer.getEligibleValue() ? mRenderer.getEligibleColor()
                : mRenderer.getUnEligibleColor();
    }
}
