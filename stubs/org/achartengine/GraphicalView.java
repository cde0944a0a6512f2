// Stand-in for AChartEngine's GraphicalView: draws each series of the dataset as a line over the x range,
// against the y range of its scale, with axes, grid and labels as the renderer sets them. A range the
// renderer leaves unset comes from the data. One-finger drags pan the x range when x panning is enabled.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike AChartEngine, draws no legend, chart or axis titles, point markers or chart values.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat format;
    private final Paint paint = new Paint();
    private float lastX;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        // A null format throws here, whereas AChartEngine's time chart then picks a date format
        // from the x range.
        this.format = new SimpleDateFormat(format, Locale.getDefault());
    }

    /** Redraws the chart, from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /** {min, max} of x, or of y on the given scale (scale -1 means x). */
    private double[] range(int scale) {
        double min = scale < 0 ? renderer.getXAxisMin() : renderer.getYAxisMin(scale);
        double max = scale < 0 ? renderer.getXAxisMax() : renderer.getYAxisMax(scale);
        double dataMin = Double.MAX_VALUE, dataMax = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            if (s.getItemCount() == 0 || (scale >= 0 && s.getScaleNumber() != scale)) continue;
            dataMin = Math.min(dataMin, scale < 0 ? s.getMinX() : s.getMinY());
            dataMax = Math.max(dataMax, scale < 0 ? s.getMaxX() : s.getMaxY());
        }
        if (Double.isNaN(min)) min = dataMin <= dataMax ? dataMin : 0;
        if (Double.isNaN(max)) max = dataMin <= dataMax ? dataMax : min + 1;
        return new double[]{min, max > min ? max : min + 1};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins(); // top, left, bottom, right
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        paint.setAntiAlias(renderer.isAntialiasing());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        canvas.drawColor(renderer.getMarginsColor());
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        double[] x = range(-1);
        int n = Math.max(1, renderer.getXLabels());
        paint.setTextAlign(renderer.getXLabelsAlign());
        // Labels sit at even steps of the x range, not at the rounded values AChartEngine chooses.
        for (int i = 0; i <= n; i++) {
            float px = left + (right - left) * i / n;
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor(0));
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawText(format.format(new Date((long) (x[0] + (x[1] - x[0]) * i / n))), px, bottom + paint.getTextSize() + 2, paint);
        }
        double[][] y = new double[renderer.getScalesCount()][];
        for (int s = 0; s < y.length; s++) {
            y[s] = range(s);
            boolean atRight = renderer.getYAxisAlign(s) == Align.RIGHT;
            float axisX = atRight ? right : left;
            int k = Math.max(1, renderer.getYLabels());
            paint.setTextAlign(renderer.getYLabelsAlign(s));
            for (int i = 0; i <= k; i++) {
                float py = bottom - (bottom - top) * i / k;
                if (renderer.isShowGridY()) {
                    paint.setColor(renderer.getGridColor(s));
                    canvas.drawLine(left, py, right, py, paint);
                }
                double v = y[s][0] + (y[s][1] - y[s][0]) * i / k;
                paint.setColor(renderer.getYLabelsColor(s));
                canvas.drawText(String.format(Locale.getDefault(), Math.abs(v) >= 100 ? "%.0f" : "%.1f", v),
                        atRight ? axisX + 4 : axisX - 4, py + paint.getTextSize() / 3, paint);
            }
            if (renderer.isShowAxes()) {
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(axisX, top, axisX, bottom, paint);
            }
        }
        if (renderer.isShowAxes()) canvas.drawLine(left, bottom, right, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            double[] ys = y[Math.min(s.getScaleNumber(), y.length - 1)];
            Path path = new Path();
            for (int j = 0; j < s.getItemCount(); j++) {
                float px = (float) (left + (s.getX(j) - x[0]) / (x[1] - x[0]) * (right - left));
                float py = (float) (bottom - (s.getY(j) - ys[0]) / (ys[1] - ys[0]) * (bottom - top));
                if (j == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only one-finger x panning happens here; AChartEngine also pans y when enabled and zooms
        // with a pinch.
        if (!renderer.isPanXEnabled()) return super.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int[] m = renderer.getMargins();
            double[] x = range(-1);
            double shift = (lastX - e.getX()) / Math.max(1, getWidth() - m[1] - m[3]) * (x[1] - x[0]);
            renderer.setXAxisMin(x[0] + shift);
            renderer.setXAxisMax(x[1] + shift);
            invalidate();
        }
        lastX = e.getX();
        return true;
    }
}
