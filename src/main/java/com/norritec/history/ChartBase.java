/*
 * Applies a fixed set of sizes and margins to the renderer, then adds one sub-renderer per entry
 * of values, paired by index with color, so color must be at least as long as values.
 */
package com.norritec.history;

public abstract class ChartBase {
    protected void populateChart(org.achartengine.h.d renderer, int[] values, org.achartengine.f.d[] color)
    {
        renderer.f(16.0F);
        renderer.a(20.0F);
        renderer.b(15.0F);
        renderer.c(15.0F);
        renderer.g(5.0F);
        renderer.a(new int[] { 20, 30, 15, 20 });
        int n=values.length;
        for (int i=0;i<n;i++)
        {
            org.achartengine.h.e r1 = new org.achartengine.h.e();
            r1.a(values[i]);
            r1.a(color[i]);
            renderer.a(r1);
        }
    }
}
