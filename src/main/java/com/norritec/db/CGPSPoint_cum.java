/*
 * Accumulates statistics for one stretch of a track from CGPSPoint samples. Starting from a first
 * point, each addPoint call adds the great-circle distance from the previous position and splits
 * the altitude change into ascent or descent. It also derives current speed, average speed and
 * elapsed time from the millisecond timestamps. The prev fields and lastTime carry the previous
 * sample between calls, so points must be added in time order. Totals can be read in kilometres,
 * miles or nautical miles, start and end points can be turned into addresses through the platform
 * Geocoder when a network is connected, and the whole state travels through a Parcel.
 */
package com.norritec.db;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.misc.FileUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CGPSPoint_cum implements Parcelable {
    public CGPSPoint startPoint;            // first point of this cum info
    public CGPSPoint endPoint;              // latest point
    /**
     * Timestamp of the previous point in milliseconds, held as a double; it is the time base for
     * currentSpeed.
     */
    double lastTime;
    public double totalDistance = 0.0;      // meter
    /**
     * Position of the previous point, the origin of the next segment distance; addPoint and
     * resetSegment move it.
     */
    double prevLatitude = 0;
    double prevLongitude = 0;
    /**
     * Previous altitude after the clamp to zero or above that every altitude passes through.
     */
    double prevAltitude = 0;
    public double totalAscent = 0.0;        // meter
    /**
     * Sum of the non-positive altitude changes, so it is zero or negative rather than a positive
     * amount.
     */
    public double totalDescent = 0.0;       // meter
    public double currentSpeed = 0.0;       // meter per second
    double averageSpeed = 0.0;              // meter per second
    /**
     * Seconds from the start point to the latest added point whose time differs from the start.
     */
    double elapsedSeconds;

    public void reset(Context ctx) {
    }

    /**
     * constructor
     *
     * @param startPoint point of the first point of this period
     */
    public CGPSPoint_cum(Context ctx, CGPSPoint startPoint) {
        // Start and end share the same object until the first addPoint replaces endPoint.
        this.startPoint = startPoint;
        this.endPoint = startPoint;
        // Negative altitude is treated as 0, the same clamp addPoint applies, so both ends of the
        // first altitude step follow one rule.
        double prev_altitude = (startPoint.altitude < 0) ? 0 : startPoint.altitude;

        lastTime = startPoint.time;
        totalDistance = 0.0;
        prevLatitude = startPoint.latitude;
        prevLongitude = startPoint.longitude;
        prevAltitude = prev_altitude;
        totalAscent = 0;
        totalDescent = 0;
        currentSpeed = 0;
        averageSpeed = 0;
        elapsedSeconds = 0;
    }

    public double getCurrentSpeedKmh()
    {
        // Converts m/s to km/h and rounds half up to one decimal: 1.23 m/s is 4.428 km/h, 44.28 +
        // 0.5 truncates to 44, returned as 4.4.
        return (int)(currentSpeed*3.6*10 +0.5)/10.0;
    }

    public double getAverageSpeedKmh()
    {
        return (int)(averageSpeed*3.6*10 + 0.5)/10.0;
    }

    /**
     * add a point to this period. the end point will be replaced by this point.
     * This will also get the speed and distance
     * @param point
     */
    public void addPoint(CGPSPoint point)
    {
        endPoint = point;
        // The segment runs from the stored previous position, so it must be measured before the
        // prev fields are overwritten below; greatCircleDistance uses only its arguments.
        double segment_dist = point.greatCircleDistance(prevLatitude, prevLongitude, point.latitude, point.longitude);
        totalDistance += segment_dist;
        double altitude = (point.altitude<0)?0:point.altitude;
        // A change of exactly 0 takes the descent branch and adds nothing; a drop is added as a
        // negative number, so 120 m to 115 m adds -5 to totalDescent.
        double delta_alt = altitude - prevAltitude;
        if (delta_alt>0){
            totalAscent += delta_alt;
        } else{
            totalDescent += delta_alt;
        }
        if (lastTime != point.time) {
            // Meters times 1000 over a millisecond gap gives meters per second: 10 m over 2000 ms
            // is 5 m/s. Equal timestamps give 0 instead of a division by zero.
            currentSpeed = (segment_dist * 1000) / (point.time - lastTime);
        } else {
            currentSpeed = 0;
        }

        lastTime = point.time;
        prevLatitude = point.latitude;
        prevLongitude = point.longitude;
        prevAltitude = altitude;

        // averageSpeed keeps its previous value, 0 at first, until some distance has been covered;
        // it is total meters per second since the start point.
        if (totalDistance != 0) {
            averageSpeed = (startPoint.time == point.time) ? 0 : (totalDistance * 1000) / (point.time - startPoint.time);
        }
        if (startPoint.time != point.time)
            elapsedSeconds = (point.time - startPoint.time)/(1000.0);
    }

    /**
     * (Create from Parcel)
     * Constructor combined with old data from parcel
     *
     * @param in Parcel containing old data
     */
    public CGPSPoint_cum(Parcel in) {
        // Reads back in exactly the order writeToParcel writes; changing one side without the
        // other shifts every later field.
        startPoint = in.readParcelable(CGPSPoint.class.getClassLoader());
        endPoint = in.readParcelable(CGPSPoint.class.getClassLoader());
        lastTime = in.readDouble();
        totalDistance = in.readDouble();
        prevLatitude = in.readDouble();
        prevLongitude = in.readDouble();
        prevAltitude = in.readDouble();
        totalAscent = in.readDouble();
        totalDescent = in.readDouble();
        currentSpeed = in.readDouble();
        averageSpeed = in.readDouble();
        elapsedSeconds = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeDouble(lastTime);
        dest.writeDouble(totalDistance);
        dest.writeDouble(prevLatitude);
        dest.writeDouble(prevLongitude);
        dest.writeDouble(prevAltitude);
        dest.writeDouble(totalAscent);
        dest.writeDouble(totalDescent);
        dest.writeDouble(currentSpeed);
        dest.writeDouble(averageSpeed);
        dest.writeDouble(elapsedSeconds);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CGPSPoint_cum createFromParcel(Parcel in) {
            return new CGPSPoint_cum(in);
        }

        @Override
        public CGPSPoint_cum[] newArray(int size) {
            return new CGPSPoint_cum[size];
        }
    };

    /**
     * Restarts the distance count at gp1 without touching altitude, time, ascent, descent or
     * speeds.
     */
    public void resetSegment(CGPSPoint gp1) {
        totalDistance = 0.0;
        prevLatitude = gp1.latitude;
        prevLongitude = gp1.longitude;
    }

    public double getTotalDistanceKm() {
        // Rounds the meter total to the nearest whole meter and returns it in km: 1234.6 m becomes
        // 1235, returned as 1.235.
        return (int)(totalDistance/1000 * 1000 + 0.5)/1000.0;
    }

    public double getDistanceKm() {
        return totalDistance / 1000.0;
    }

    public double getDistanceMiles() {
        return totalDistance / 1000.0 * 0.621371;
    }

    public double getDistanceNauticalMiles() {
        return totalDistance / 1000.0 * 0.539956803;
    }

    public void updateSegmentDistance(CGPSPoint gp1) {
        // Replaces totalDistance, rather than adding to it, with the direct distance from the
        // stored previous position to gp1, and leaves that position unchanged. After
        // resetSegment(a), repeated calls therefore all measure from a.
        totalDistance = gp1.greatCircleDistance(prevLatitude, prevLongitude, gp1.latitude, gp1.longitude);
    }

    public double getElapsedSeconds()
    {
        return elapsedSeconds;
    }

    public String getStartAddress(Context ctx) {
        // Without a network connection no lookup is tried and the empty string is returned.
        if (FileUtils.isNetworkConnected(ctx)) {
            return getAddress(ctx, startPoint.latitude, startPoint.longitude);
        } else {
            return "";
        }
    }

    public String getEndAddress(Context ctx) {
        if (FileUtils.isNetworkConnected(ctx)) {
            return getAddress(ctx, endPoint.latitude, endPoint.longitude);
        } else {
            return "";
        }
    }

    /**
     * Return address from latitude and longitude.
     */
    public String getAddress(Context ctx, double latitude, double longitude) {
        if (FileUtils.isNetworkConnected(ctx)) {
            // Place names come back in the device's default locale, and at most one result is
            // requested.
            Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                // A lookup failure leaves addresses null, which falls through to the empty-string
                // result.
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() != 0) {

                boolean is_start = true;
                String s = "";

                String addr = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

                if (addr == null)
                    addr = "";
                if (city == null)
                    city = "";
                if (state == null)
                    state = "";
                if (country == null)
                    country = "";
                if (postalCode == null)
                    postalCode = "";
                if (knownName == null)
                    knownName = "";

                Log.v("GPSLogger", "Address=" + addr);
                Log.v("GPSLogger", "city=" + city);
                Log.v("GPSLogger", "state=" + state);
                Log.v("GPSLogger", "country=" + country);
                Log.v("GPSLogger", "postalCode=" + postalCode);
                Log.v("GPSLogger", "knownName=" + knownName);

                // Joins the non-empty address line, city, state and country with ", ", skipping
                // missing parts, so a result with only city and country reads as the city, a comma
                // and the country; postal code and feature name are only logged.
                if (addr.length() != 0) {
                    s = s + addr;
                    is_start = false;
                }
                if (city.length() != 0) {
                    s = s + (is_start ? "" : ", ");
                    s = s + city;
                    is_start = false;
                }
                if (state.length() != 0) {
                    s = s + (is_start ? "" : ", ");
                    s = s + state;
                    is_start = false;
                }
                if (country.length() != 0) {
                    s = s + (is_start ? "" : ", ");
                    s = s + country;
                    is_start = false;
                }
                return s;
            } else
                return "";
        } else {
            return "";
        }
    }
}
