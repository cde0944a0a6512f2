// Stand-in for AChartEngine's XYMultipleSeriesRenderer: axis ranges, labels and colours per y scale.
// An axis limit never set is NaN, and the chart then takes it from the data.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.Arrays;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private final int scales;
    private final double[] yMin, yMax;
    private final Align[] yAxisAlign, yLabelsAlign;
    private final int[] gridColor, yLabelsColor;
    private double xMin = Double.NaN, xMax = Double.NaN;
    private boolean panX = true;
    private Align xLabelsAlign = Align.CENTER;
    private int marginsColor, xLabels = 5, xLabelsColor = 0xFFAAAAAA, yLabels = 5;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        scales = scaleNumber;
        yMin = new double[scales];
        yMax = new double[scales];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
        yAxisAlign = new Align[scales];
        yLabelsAlign = new Align[scales];
        Arrays.fill(yAxisAlign, Align.LEFT);
        Arrays.fill(yLabelsAlign, Align.CENTER);
        gridColor = new int[scales];
        yLabelsColor = new int[scales];
        Arrays.fill(gridColor, 0x75C8C8C8);
        Arrays.fill(yLabelsColor, 0xFFAAAAAA);
    }

    public int getScalesCount() { return scales; }
    /**
     * Ignored, as no axis titles are drawn here.
     */
    public void setAxisTitleTextSize(float size) { }
    /**
     * Ignored, as this chart draws no point markers.
     */
    public void setPointSize(float size) { }

    public void setXAxisMin(double min) { xMin = min; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double max) { xMax = max; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double min) { setYAxisMin(min, 0); }
    public void setYAxisMin(double min, int scale) { yMin[scale] = min; }
    public double getYAxisMin(int scale) { return yMin[scale]; }
    public void setYAxisMax(double max) { setYAxisMax(max, 0); }
    public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
    public double getYAxisMax(int scale) { return yMax[scale]; }

    /**
     * The y flag is ignored; AChartEngine can pan y too.
     */
    public void setPanEnabled(boolean x, boolean y) { panX = x; }
    public boolean isPanXEnabled() { return panX; }
    /**
     * Ignored, so the chart never zooms, unlike AChartEngine's pinch and button zoom.
     */
    public void setZoomEnabled(boolean x, boolean y) { }

    public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
    public Align getXLabelsAlign() { return xLabelsAlign; }
    public void setYAxisAlign(Align align, int scale) { yAxisAlign[scale] = align; }
    public Align getYAxisAlign(int scale) { return yAxisAlign[scale]; }
    public void setYLabelsAlign(Align align, int scale) { yLabelsAlign[scale] = align; }
    public Align getYLabelsAlign(int scale) { return yLabelsAlign[scale]; }
    public void setGridColor(int color, int scale) { gridColor[scale] = color; }
    public int getGridColor(int scale) { return gridColor[scale]; }
    public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
    public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }

    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setXLabels(int count) { xLabels = count; }
    public int getXLabels() { return xLabels; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }
}
