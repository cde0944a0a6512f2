/*
 * Applies a fixed set of sizes and margins to the renderer, then adds one sub-renderer per entry
 * of colors, paired by index with styles, so styles must be at least as long as colors.
 */
package com.norritec.history;

public abstract class ChartBase {
    protected void populateChart(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int[] colors, org.achartengine.chart.PointStyle[] styles)
    {
        renderer.setAxisTitleTextSize(16.0F);
        renderer.setChartTitleTextSize(20.0F);
        renderer.setLabelsTextSize(15.0F);
        renderer.setLegendTextSize(15.0F);
        renderer.setPointSize(5.0F);
        renderer.setMargins(new int[] { 20, 30, 15, 20 });
        int n=colors.length;
        for (int i=0;i<n;i++)
        {
            org.achartengine.renderer.XYSeriesRenderer r1 = new org.achartengine.renderer.XYSeriesRenderer();
            r1.setColor(colors[i]);
            r1.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r1);
        }
    }
}
