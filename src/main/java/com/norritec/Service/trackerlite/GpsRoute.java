package com.norritec.Service.trackerlite;

/**
 * Steps through a fixed route of points (latitude, longitude, speed), one point per advance() call.
 * Unlike NmeaSentenceCycler it does not wrap: isEnd() reports the end and the caller restarts it.
 */
public class GpsRoute {
    // A short loop in Hong Kong, near the virtual GPS random-walk start point
    final double[][] points;
    int index;

    public GpsRoute() {
        points = new double[][]{
            {22.3927425, 113.9762127, 0},
            {22.3925169, 113.9762798, 5},
            {22.3923184, 113.9763334, 8},
            {22.3921622, 113.9763737, 10},
            {22.3921101, 113.9761618, 12},
            {22.3920581, 113.9759526, 14},
            {22.392006, 113.9757407, 8},
            {22.3919341, 113.9754698, 4},
            {22.3921374, 113.9754134, 2},
            {22.3923383, 113.9753544, 0},
        };
        index = 0;
    }

    /**
     * The getters are read after advance(), so an index past the end gives the last point.
     */
    double[] current() {
        return points[Math.max(0, Math.min(index, points.length - 1))];
    }

    public double getLatitude() {
        return current()[0];
    }

    public double getLongitude() {
        return current()[1];
    }

    public double getSpeed() {
        return current()[2];
    }

    public boolean isEnd() {
        return index >= points.length;
    }

    public void advance() {
        index++;
    }

    public void setIndex(int n) {
        index = n;
    }
}
