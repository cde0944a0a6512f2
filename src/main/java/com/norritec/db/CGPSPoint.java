package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.data.CoordinateFormat;
import com.norritec.misc.TimeFormat;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.Myapp.LatLngFormat;
import com.norritec.mysportstracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single timestamped GPS fix with formatting helpers. Unit choices come from the application
 * settings: metric, imperial, or otherwise nautical.
 */
public class CGPSPoint implements Parcelable {


    /**
     * Time in milliseconds, as handed to Date in formatTime.
     */
    public long time;
    public double latitude;     // -90 south to 90 north
    public double longitude;    // -180 west to +180 east
    public double altitude;     // in meter
    /**
     * formatDistance and formatSpeed treat these as km and km/h, since they scale them by factors
     * based on km.
     */
    public double distance;
    public double speed;
    Myapp app;

    /**
     * (Constructor)
     * remember to call "update()" after  this function
     * or else, it will be uninitialized
     * @param ctx context
     */
    public CGPSPoint(Context ctx) {
        // Every format method reads unit settings through app. The position fields stay zero until
        // update() is called.
        app = (Myapp) ctx.getApplicationContext();
    }

    public void update(long time, double latitude, double longitude, double altitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public String getDistanceUnit(Context ctx)
    {
        if (app.isMetric())
            return ctx.getString(R.string.KM);
        else if (app.isImperial())
            return ctx.getString(R.string.MILE);
        else
            return ctx.getString(R.string.NAUTICAL_DIST);
    }

    /**
     * unit conversion of distance
     * @return String format of distance value
     */
    public String formatDistance()
    {
        // Factors from km, indexed by mode: 0 km, 1 statute mile, 2 nautical mile. For example, 10
        // km becomes 6.214 mi or 5.400 nmi.
        double[] multiply = {1.0, 0.621371, 0.539956803};     // conversion from km
        int mode = 0;       //0,1,2 = metric,imperial, nautical
        if (app.isMetric())
            mode = 0;
        else if (app.isImperial())
            mode = 1;
        else
            mode = 2;
        // The %s is filled with an empty string, so the result is the number and a trailing space
        // with no unit. getDistanceUnit supplies the unit.
        return String.format("%.3f %s", distance * multiply[mode],"");
    }

    public String getPaceUnit(Context ctx) {
        if (app.isMetric())
            return ctx.getString(R.string.PACE_MIN_KM);
        else if (app.isImperial())
            return ctx.getString(R.string.PACE_MIN_MILE);
        else
            return ctx.getString(R.string.PACE_MIN_NM);
    }


    public String getAltitudeUnit(Context ctx) {
        if (app.isMetric())
            return ctx.getString(R.string.METER);
        else
            return ctx.getString(R.string.FEET);
    }

    /**
     * get speed unit.
     *
     * @param ctx
     * @return String object, eg. "KM/hr" = [Kilometer] + "/" + [hour]
     */
    public String getSpeedUnit(Context ctx) {
        if (app.isMetric()) {
            return ctx.getString(R.string.KM) + "/" + ctx.getString(R.string.HOUR);
        } else if (app.isImperial()) {
            return ctx.getString(R.string.MILE) + "/" + ctx.getString(R.string.HOUR);
        } else {
            return ctx.getString(R.string.NAUTICAL_SPEED);
        }
    }

    /**
     * format given altitude (without unit), rounded, in meter or feet.
     */
    public String formatAltitudeWithUnit(float altitude, Context ctx) {
        // Imperial and nautical both show feet. Every non-metric setting maps to mode 1, so index
        // 2 is never read here.
        double[] convert = {1.0, 3.28084, 3.28084};
        int mode = 0;
        String unit;
        if (app.isMetric()) {
            mode = 0;
            unit = ctx.getString(R.string.METER);
        } else {
            mode = 1;
            unit = ctx.getString(R.string.FEET);
        }
        // Rounded to a whole number, e.g. 100 m in feet becomes 328.084, shown as "328".
        return String.format("%.0f", altitude * convert[mode]);
    }


    public String formatLatitudeDecimal() {
        return String.format("%.6f", latitude);
    }

    /**
     * Format latitude in the selected coordinate format.
     *
     * @return String with proper unit
     * @see CoordinateFormat
     * @see CGPSPoint#formatLongitude()
     */
    public String formatLatitude() {
        LatLngFormat latLngFormat = app.getLatLngFormat();
        if (latLngFormat == LatLngFormat.FORMAT_DEG)
            return String.format("%.6f", latitude);
        else if (latLngFormat == LatLngFormat.FORMAT_MIN)
            return CoordinateFormat.toDegreesMinutes(latitude, CoordinateFormat.CoordinateAxis.LAT);
        else
            return CoordinateFormat.toDegreesMinutesSeconds(latitude, CoordinateFormat.CoordinateAxis.LAT);
    }

    /**
     * format latitude longitude in "long,lat" format
     *
     * @return String
     * @see CGPSPoint#formatLongitudeDecimal()
     * @see CGPSPoint#formatLatitudeDecimal()
     */
    public String formatLatLng() {
        // Longitude comes before latitude here, matching the "long,lat" order.
        return String.format("%.6f,%.6f", longitude, latitude);
    }

    /**
     * format longitude
     *
     * @return String with longitude data
     */
    public String formatLongitudeDecimal() {
        return String.format("%.6f", longitude);
    }

    /**
     * format longitude in the selected coordinate format
     *
     * @see CoordinateFormat
     * @see CGPSPoint#formatLatitude()
     */
    public String formatLongitude() {
        LatLngFormat latLngFormat = app.getLatLngFormat();
        if (latLngFormat == LatLngFormat.FORMAT_DEG)
            return String.format("%.6f", longitude);
        else if (latLngFormat == LatLngFormat.FORMAT_MIN)
            return CoordinateFormat.toDegreesMinutes(longitude, CoordinateFormat.CoordinateAxis.LNG);
        else
            return CoordinateFormat.toDegreesMinutesSeconds(longitude, CoordinateFormat.CoordinateAxis.LNG);
    }


    /**
     * format altitude in meter or feet
     */
    public String formatAltitude() {
        // For example, 1500 m in feet becomes "4921.3".
        double[] convert = {1.0, 3.28084, 3.28084};
        int mode = 0;
        if (app.isMetric())
            mode = 0;
        else
            mode = 1;
        return String.format("%.1f", altitude * convert[mode]);
    }

    /**
     * return speed value string in the selected unit
     */
    public String formatSpeed() {
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        if (app.isMetric())
            mode = 0;
        else if (app.isImperial())
            mode = 1;
        else
            mode = 2;
        // speed is taken as already being km/h, so only the unit factor is applied.
        double speed_km = speed;
        return String.format("%.1f", speed_km * convert[mode]);
    }

    /**
     * format Pace .
     * @param ms   speed in meters per second
     * @return String representing pace per selected distance unit, "---" when not moving
     */
    public String formatPace(double ms) {
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        if (app.isMetric())
            mode = 0;
        else if (app.isImperial())
            mode = 1;
        else
            mode = 2;
        // Converts m/s to km/h (x3.6), then to the selected unit. For example, 2.5 m/s is 9 km/h,
        // a pace of 6.667 min/km.
        double speed_km = ms * 3.6 * convert[mode];
        // At zero speed this gives infinity. The next line only uses the value when speed_km is
        // nonzero.
        double pace_min_km = 60.0 / speed_km;
        // Shows "---" when standing still.
        String result = (speed_km!=0)?(TimeFormat.formatHoursMinutes(pace_min_km)):("---");
        return result;
    }

    /**
     * get time of this point in HH:mm:ss format
     */
    public String formatTime() {
        Date date = new Date(time);
        // No time zone is set, so the device default zone decides the hour.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

    public String formatSpeedFromMs(double speed_ms) {
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        if (app.isMetric())
            mode = 0;
        else if (app.isImperial())
            mode = 1;
        else
            mode = 2;
        // For example, 10 m/s is 36 km/h, shown as "22.4" when imperial is selected.
        double speed_km = speed_ms * 3.6;
        double result_speed = speed_km * convert[mode];
        return String.format("%.1f", result_speed);
    }

    /**
     * Calculate great circle distance between two points
     *
     * @param lat1 in degrees
     * @param lng1 in degrees
     * @param lat2 in degrees
     * @param lng2 in degrees
     * @return distance in meters
     */
    public double greatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
        // Spherical law of cosines using a mean Earth radius.
        final int R = 6371000;       //radius of Earth in meter
        double lat1_rad = Math.toRadians(lat1);
        double lng1_rad = Math.toRadians(lng1);
        double lat2_rad = Math.toRadians(lat2);
        double lng2_rad = Math.toRadians(lng2);

        double a_min = Math.sin(lat1_rad) * Math.sin(lat2_rad) + Math.cos(lat1_rad) * Math.cos(lat2_rad) * Math.cos(lng2_rad - lng1_rad);
        // Rounding can push the cosine slightly outside [-1, 1] for identical or antipodal points.
        // Clamping keeps acos from returning NaN.
        if (a_min > 1)
            a_min = 1;
        if (a_min < -1)
            a_min = -1;
        // Central angle in radians times the radius. For example, one degree of latitude is about
        // 111195 m.
        double a = Math.acos(a_min);
        return R * a;
    }

    public String formatDistanceValue(double distance) {
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        if (app.isMetric())
            mode = 0;
        else if (app.isImperial())
            mode = 1;
        else
            mode = 2;
        double dist_km = distance;
        return String.format("%.3f %s", dist_km * convert[mode],"");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CGPSPoint(Parcel); speed comes before
        // distance in both.
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
        dest.writeParcelable(app, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    public CGPSPoint(Parcel p) {
        time = p.readLong();
        latitude = p.readDouble();
        longitude = p.readDouble();
        altitude = p.readDouble();
        speed = p.readDouble();
        distance = p.readDouble();
        app = p.readParcelable(Myapp.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CGPSPoint createFromParcel(Parcel parcel) {
            return new CGPSPoint(parcel);
        }

        @Override
        public CGPSPoint[] newArray(int size) {
            return new CGPSPoint[size];
        }
    };
}
