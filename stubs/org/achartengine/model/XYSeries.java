// Stand-in for AChartEngine's XYSeries: a list of (x, y) points on one y scale; the title isn't drawn.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();
    // An empty series has the widest possible "no data" range, min above max.
    private double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

    public XYSeries(String title, int scaleNumber) {
        this.scaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public int getScaleNumber() { return scaleNumber; }
    public synchronized int getItemCount() { return points.size(); }
    public synchronized double getX(int index) { return points.get(index)[0]; }
    public synchronized double getY(int index) { return points.get(index)[1]; }
    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public double getMinY() { return minY; }
    public double getMaxY() { return maxY; }
}
