/*
 * Applies a fixed set of sizes and margins to the renderer, then adds one sub-renderer per entry
 * of values, paired by index with color, so color must be at least as long as values.
 */
package com.norritec.history;

public abstract class ChartBase {
    protected void populateChart(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int[] values, org.achartengine.chart.PointStyle[] color)
    {
        renderer.setAxisTitleTextSize(16.0F);
        renderer.setChartTitleTextSize(20.0F);
        renderer.setLabelsTextSize(15.0F);
        renderer.setLegendTextSize(15.0F);
        renderer.setPointSize(5.0F);
        renderer.setMargins(new int[] { 20, 30, 15, 20 });
        int n=values.length;
        for (int i=0;i<n;i++)
        {
            org.achartengine.renderer.XYSeriesRenderer r1 = new org.achartengine.renderer.XYSeriesRenderer();
            r1.setColor(values[i]);
            r1.setPointStyle(color[i]);
            renderer.addSeriesRenderer(r1);
        }
    }
}
