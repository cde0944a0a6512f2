/*
 * Produces display text for a duration given in seconds and for a distance given in kilometres.
 * The distance is converted to the unit system the application object reports.
 */
package com.norritec.data;

import android.content.Context;

import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

public class UnitFormat {
    public static String formatDuration(double second) {
        // Worked example: 3725.9 s gives 1 hour, leaving 125.9, then 2 minutes and 5 seconds, so
        // "1:02:05". Fractions are dropped, not rounded.
        int hour = (int) (second / 3600);
        second -= hour * 3600;
        int min = (int) (second / 60);
        second -= min * 60;
        int sec = (int) second;
        return String.format("%d:%02d:%02d", hour, min, sec);
    }

    public static String formatDistance(Context ctx, double km, boolean bAddUnit) {
        // Factors from km, in the order metric, imperial, nautical, matching idx below.
        double multiplier[] = {1.0, 0.621371, 0.539956803};
        // The application context must be a Myapp, otherwise the cast throws ClassCastException.
        Myapp ma = (Myapp) ctx.getApplicationContext();
        String unit = "";
        int idx = 0;

        // Metric is checked first. If the format is neither metric nor imperial, the nautical
        // factor and label apply.
        if (ma.getUnitFormat() == Myapp.UnitFormat.METRIC) {
            idx = 0;
            unit = ctx.getString(R.string.KM);
        } else if (ma.isImperial()) {
            idx = 1;
            unit = ctx.getString(R.string.MILE);
        } else {
            idx = 2;
            unit = ctx.getString(R.string.NAUTICAL_DIST);
        }

        if (bAddUnit) {
            // For example, 10 km in imperial becomes 6.2 followed by the mile label.
            return String.format("%.1f %s", km * multiplier[idx], unit);
        } else {
            return String.format("%.1f", km * multiplier[idx]);
        }
    }


}
