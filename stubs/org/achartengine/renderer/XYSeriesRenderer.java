// Stand-in for AChartEngine's XYSeriesRenderer: how one series' line is drawn. Only the line colour and
// width are drawn; the point setters do nothing.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;

    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setPointStyle(PointStyle style) { }
    public void setDisplayChartValues(boolean display) { }
    public void setFillPoints(boolean fill) { }
}
