// Stand-in for AChartEngine's DefaultRenderer: chart-wide settings and the series renderers. The stand-in
// chart draws with the colours, label size, margins, axes and antialiasing; the other setters do nothing.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private float labelsTextSize = 10;
    private int[] margins = {20, 30, 10, 20}; // top, left, bottom, right
    private int axesColor = 0xFFAAAAAA, backgroundColor = 0xFF000000;
    private boolean antialiasing = true, applyBackgroundColor, showAxes = true;
    private boolean showGridX, showGridY;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public int getSeriesRendererCount() { return renderers.size(); }

    public void setChartTitleTextSize(float size) { }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLegendTextSize(float size) { }
    public void setScale(float scale) { }
    public void setZoomRate(float rate) { }
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }

    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setLabelsColor(int color) { }
    public void setLegendHeight(int height) { }

    public void setAntialiasing(boolean on) { antialiasing = on; }
    public boolean isAntialiasing() { return antialiasing; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setClickEnabled(boolean on) { }
    public void setExternalZoomEnabled(boolean on) { }
    public void setFitLegend(boolean on) { }
    public void setInScroll(boolean on) { }
    public void setShowAxes(boolean show) { showAxes = show; }
    public boolean isShowAxes() { return showAxes; }
    /** Grid lines at both the x and the y labels. */
    public void setShowGrid(boolean show) { showGridX = show; showGridY = show; }
    /** Grid lines at the x labels (vertical lines). */
    public void setShowGridX(boolean show) { showGridX = show; }
    public boolean isShowGridX() { return showGridX; }
    /**
     * No setShowGridY exists here, so y grid lines follow only setShowGrid; AChartEngine has both
     * setters.
     */
    public boolean isShowGridY() { return showGridY; }
    /**
     * Ignored; AChartEngine draws a legend when this is on.
     */
    public void setShowLegend(boolean show) { }
    /**
     * Ignored, so no zoom buttons appear, unlike in AChartEngine.
     */
    public void setZoomButtonsVisible(boolean visible) { }
}
