/*
 * Converts a signed decimal coordinate into display text, either as degrees with decimal minutes
 * or as degrees, minutes and seconds. Both forms end with a hemisphere letter chosen from the axis
 * and the sign of the value. Both methods split the value the same way: truncating toward zero
 * gives the whole degrees, and the absolute value of the fraction gives the rest.
 */
package com.norritec.data;

public class CoordinateFormat {
    public enum CoordinateAxis {
        LAT,
        LNG
    }


    public static String toDegreesMinutes(double coordinate, CoordinateAxis axis) {
        String hemisphereSymbol = "N";
        // The cast truncates toward zero, so -12.5 gives -12 degrees and a remainder of -0.5.
        // Taking the absolute value turns that into 0.5, which is 30.000 minutes.
        int degrees = (int) coordinate;
        double remainder = coordinate - degrees;
        remainder = Math.abs(remainder);
        degrees = Math.abs(degrees);
        double minutes = remainder * 60;
        if (axis == CoordinateAxis.LNG) {
            // Exactly 0.0 is not positive, so it is labelled W, or S on the latitude branch.
            hemisphereSymbol = (coordinate > 0) ? "E" : "W";
        } else {
            hemisphereSymbol = (coordinate > 0) ? "N" : "S";
        }

        return String.format("%d°%.3f\'%s", degrees, minutes, hemisphereSymbol);
    }


    public static String toDegreesMinutesSeconds(double coordinate, CoordinateAxis axis) {
        String hemisphereSymbol = "N";
        int degrees = (int) coordinate;
        double remainder = coordinate - degrees;
        remainder = Math.abs(remainder);
        degrees = Math.abs(degrees);
        // Example: a remainder of 0.5125 gives 1845 seconds, so mm is 30 and ss is 45.00.
        double seconds = remainder * 3600;
        int mm = (int) (seconds / 60);
        double ss = seconds - mm * 60;
        if (axis == CoordinateAxis.LNG) {
            hemisphereSymbol = (coordinate > 0) ? "E" : "W";
        } else {
            hemisphereSymbol = (coordinate > 0) ? "N" : "S";
        }

        return String.format("%d°%d\'%.2f\"%s", degrees, mm, ss, hemisphereSymbol);
    }


}
