/*
 * Sums great-circle distances between successive CGPSPoints passed to addPoint, keeping only the
 * last position. getTotalDistance reads the running sum in whatever unit greatCircleDistance
 * returns.
 */
package com.norritec.db;

import java.util.ArrayList;

//calculate total distance
public class DistanceAccumulator {
    double totalDistance = 0;
    ArrayList<CGPSPoint> points = null;
    double lastLatitude = 0.0;
    double lastLongitude = 0.0;

    public DistanceAccumulator() {
        totalDistance = 0.0;
        lastLatitude = 0;
        lastLongitude = 0;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * break_point 0 starts a segment: it adds nothing but resets the last position, so points A
     * and B with 1 and then C with 0 add only A to B. A first call with a non-zero break_point
     * measures from latitude 0, longitude 0.
     */
    public void addPoint(CGPSPoint pt, int break_point) {
        double distance = 0.0;

        if (break_point == 0) {
            //start point
            distance = 0.0;
        } else {    //not start point
            //find delta distance
            distance = pt.greatCircleDistance(lastLatitude, lastLongitude, pt.latitude, pt.longitude);
        }
        totalDistance += distance;
        lastLatitude = pt.latitude;
        lastLongitude = pt.longitude;
    }

}
