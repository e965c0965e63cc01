/*
 * Replaces org.achartengine.chart.XYChart of the chart library AChartEngine (modified copy, not
 * served), written from the callers SportsDetailChartView and SleepDetailChartView: the frame of
 * an x/y chart (background, grid, target line, refer labels) and the mapping of values to px.
 * Subclasses draw the series.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public abstract class XYChart {
    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /** Draws the series of this chart into the points' area. */
    protected abstract void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer renderer,
            RectF area);

    public void draw(Canvas canvas, int width, int height) {
        RectF plot = getPlot(width, height);
        RectF area = getPointsArea(width, height);
        if (mRenderer.getMarginsColor() != 0) {
            canvas.drawRect(0, 0, width, height, newPaint(mRenderer.getMarginsColor()));
        }
        drawGrid(canvas, area);
        int count = mDataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
            if (seriesRenderer.isEligibleEnable()) {
                drawTargetLine(canvas, seriesRenderer.getEligibleValue(), plot, area);
            }
            drawSeries(canvas, mDataset.getSeriesAt(i), seriesRenderer, area);
        }
        drawReferLabels(canvas, width, height, area);
    }

    /** The px positions of the first series' points in a view of this size, in point order. */
    public void locatePoints(int width, int height, List<Float> xs, List<Float> ys) {
        xs.clear();
        ys.clear();
        if (mDataset.getSeriesCount() == 0) {
            return;
        }
        RectF area = getPointsArea(width, height);
        XYSeries series = mDataset.getSeriesAt(0);
        for (int i = 0; i < series.getItemCount(); i++) {
            xs.add(toScreenX(series.getX(i), area));
            ys.add(toScreenY(series.getY(i), area));
        }
    }

    /** Whether a px x lies between the plot's left and right edges. */
    public boolean isInPlot(float x, int width) {
        int[] margins = mRenderer.getMargins();
        return x >= margins[1] && x <= width - margins[3];
    }

    protected float toScreenX(double x, RectF area) {
        return area.left + (float) (fraction(x, mRenderer.getXAxisMin(), mRenderer.getXAxisMax())
                * area.width());
    }

    protected float toScreenY(double y, RectF area) {
        return area.bottom - (float) (fraction(y, mRenderer.getYAxisMin(), mRenderer.getYAxisMax())
                * area.height());
    }

    // The share of the range below the value; an empty range puts every value at its start.
    private static double fraction(double value, double min, double max) {
        return max == min ? 0 : (value - min) / (max - min);
    }

    protected static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    private RectF getPlot(int width, int height) {
        int[] margins = mRenderer.getMargins();
        return new RectF(margins[1], margins[0], width - margins[3], height - margins[2]);
    }

    private RectF getPointsArea(int width, int height) {
        RectF plot = getPlot(width, height);
        int[] up = mRenderer.getChartViewUpMargins();
        return new RectF(plot.left + up[1], plot.top + up[0], plot.right - up[3], plot.bottom - up[2]);
    }

    private void drawGrid(Canvas canvas, RectF area) {
        Paint paint = newPaint(mRenderer.getGridColor());
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        if (mRenderer.isShowGridY()) {
            int steps = mRenderer.getXLabels();
            for (int k = 0; k < steps; k++) {
                float x = toScreenX(xMin + (k + 0.5) * (xMax - xMin) / steps, area);
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
        }
        if (mRenderer.isShowGridX()) {
            int steps = mRenderer.getYLabels();
            for (int k = 1; k <= steps; k++) {
                float y = toScreenY(yMin + k * (yMax - yMin) / steps, area);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
        }
    }

    // A dashed line across the points' area at the target, with the start label above its left
    // end. A target outside the y range is not drawn.
    private void drawTargetLine(Canvas canvas, double target, RectF plot, RectF area) {
        if (target < mRenderer.getYAxisMin() || target > mRenderer.getYAxisMax()) {
            return;
        }
        float y = toScreenY(target, area);
        Paint line = newPaint(mRenderer.getYReferLabelColor());
        line.setStrokeWidth(2);
        line.setStyle(Paint.Style.STROKE);
        line.setPathEffect(new DashPathEffect(new float[] {10, 6}, 0));
        canvas.drawLine(area.left, y, area.right, y, line);
        String label = mRenderer.getYReferStartLabel();
        if (label != null) {
            Paint text = newPaint(mRenderer.getYReferLabelColor());
            text.setTextSize(mRenderer.getYReferLabelSize());
            canvas.drawText(label, plot.left, y - 6, text);
        }
    }

    // The refer labels in their strip at the bottom, the first one under the first point and the
    // last one under the last point, each centred on its place but kept inside the strip.
    private void drawReferLabels(Canvas canvas, int width, int height, RectF area) {
        String[] content = mRenderer.getXReferLabelContent();
        int count = mRenderer.getXReferLabelsCount();
        if (content == null || content.length == 0 || count <= 0 || mDataset.getSeriesCount() == 0
                || mDataset.getSeriesAt(0).getItemCount() == 0) {
            return;
        }
        XYSeries series = mDataset.getSeriesAt(0);
        float first = toScreenX(series.getX(0), area);
        float last = toScreenX(series.getX(series.getItemCount() - 1), area);
        int[] strip = mRenderer.getChartViewDownMargins();
        int[] margin = mRenderer.getXReferLabelMargin();
        float baseline = height - strip[2] - strip[0] + margin[0];
        float minLeft = strip[1] + margin[1];
        float maxRight = width - strip[3] - margin[3];
        Paint paint = newPaint(mRenderer.getXReferLabelColor());
        paint.setTextSize(mRenderer.getXReferLabelSize());
        for (int j = 0; j < count; j++) {
            float share = count == 1 ? 0 : (float) j / (count - 1);
            String label = content[Math.round(share * (content.length - 1))];
            float textWidth = paint.measureText(label);
            float left = first + share * (last - first) - textWidth / 2;
            left = Math.max(minLeft, Math.min(left, maxRight - textWidth));
            canvas.drawText(label, left, baseline, paint);
        }
    }
}
