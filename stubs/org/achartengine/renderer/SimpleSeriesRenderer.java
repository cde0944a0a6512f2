// Stand-in for AChartEngine's SimpleSeriesRenderer: the colour of one series.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int color = 0xFF0000FF;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
}
