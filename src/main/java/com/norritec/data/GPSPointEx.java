/*
 * Collects display values for one GPS fix: a CGPSPoint for position and time, plus accuracy,
 * distance, current speed and maximum speed. Each setter records its value and raises the matching
 * has-flag. The text getters check that flag before formatting through the point, and reset lowers
 * every flag. Parcelling writes the numbers, then the seven flags as ints, then the point; the
 * Parcel constructor reads them back in that order.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.db.CGPSPoint;
import com.norritec.mysportstracker.R;

/**
 * Display values for a GPS point. Each has*-flag marks whether its value is set; an unset position
 * or accuracy is shown as "---", an unset speed, distance or pace as "".
 */
public class GPSPointEx implements Parcelable {
    /**
     * Holds the coordinates and does all the formatting. The Context constructor creates it, and
     * the Parcel constructor restores it.
     */
    CGPSPoint point;

    public float accuracy = 0.0f;     // m
    double distance = 0.0, maxSpeed = 0.0, speed = 0.0;   // km, m/s, m/s

    boolean hasPosition, hasTime, hasLabel, hasDistance, hasMaxSpeed, hasSpeed, hasAccuracy;
    /**
     * Not written to the Parcel; after unparcelling, call setContext before getAccuracyText or
     * getLatitudeText.
     */
    Context context = null;


    // creates instances from a Parcel
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public GPSPointEx createFromParcel(Parcel source) {

            return new GPSPointEx(source);
        }

        @Override
        public GPSPointEx[] newArray(int size) {
            return new GPSPointEx[size];
        }
    };

    public GPSPointEx(Context context) {
        this.context = context;
        point = new CGPSPoint(context);
        // Starts with every value zeroed and every flag false, so every getter returns its
        // placeholder.
        reset();
    }

    /**
     * A position also marks time and label as set, so formatTime switches from "---" to the
     * point's time once the first position arrives.
     */
    public void setPosition(double lat, double lng, double altitude) {
        point.latitude = lat;
        point.longitude = lng;
        point.altitude = altitude;
        hasPosition = true;
        hasTime = true;
        hasLabel = true;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        hasSpeed = true;
    }


    /**
     * Keeps the largest value seen: after updateMaxSpeed(3) then updateMaxSpeed(2), maxSpeed stays
     * 3. The flag is raised even when v is not larger, so a first call with 0 makes the max texts
     * show a formatted 0.
     */
    public void updateMaxSpeed(double v) {
        if (v > maxSpeed) {
            maxSpeed = v;
        }
        hasMaxSpeed = true;
    }

    /**
     * Only the numbers held here and the flags are cleared; the point keeps its coordinates, but
     * the getters ignore them until setPosition raises hasPosition again.
     */
    public void reset() {
        accuracy = 0.0f;
        distance = 0.0;
        maxSpeed = 0.0;
        speed = 0.0;
        hasPosition = false;
        hasTime = false;
        hasLabel = false;
        hasDistance = false;
        hasMaxSpeed = false;
        hasSpeed = false;
        hasAccuracy = false;
    }

    public String getLatitudeText() {
        String s = "---";
        if (hasPosition) {
            s = point.formatLatitude();
        } else {
            // Without a position, latitude shows a string resource rather than "---", so both
            // branches replace the initial value and this branch needs a context.
            s = context.getString(R.string.LATLNG_SHORT);
        }
        return s;
    }

    public String getLongitudeText() {
        String s = "---";
        if (hasPosition) {
            s = point.formatLongitude();
        }
        return s;
    }

    public String getAltitudeText() {
        String s = "---";
        if (hasPosition) {
            s = point.formatAltitude();
        }
        return s;
    }

    public String getAccuracyText() {
        String s = "---";
        if (hasAccuracy) {
            // Accuracy is in metres and goes through the point's altitude formatter with a unit,
            // which needs the context.
            s = point.formatAltitudeWithUnit(accuracy, context);
        }
        return s;
    }

    // The speed, distance and pace texts are empty while unset, so the screen keeps its last text.
    public String getSpeedText() {
        String s = "";
        if (hasSpeed) {
            // The speed is passed in m/s, the unit noted on the field.
            s = point.formatSpeedFromMs(speed);
        }
        return s;
    }

    public String getPaceText() {
        String s = "";
        if (hasSpeed) {
            s = point.formatPace(speed);
        }
        return s;
    }

    public String getDistanceText() {
        String s = "";
        if (hasDistance) {
            s = point.formatDistanceValue(distance);
        }
        return s;
    }

    public String getMaxSpeedText() {
        String s = "";
        if (hasMaxSpeed) {
            s = point.formatSpeedFromMs(maxSpeed);
        }
        return s;
    }

    public String getMaxPaceText() {
        String s = "";
        if (hasMaxSpeed) {
            s = point.formatPace(maxSpeed);
        }
        return s;
    }

    public String formatTime() {
        String s = "---";
        if (hasTime) {
            s = point.formatTime();
        }
        return s;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        hasAccuracy = true;
    }

    public void setDistance(double distance) {
        this.distance = distance;
        hasDistance = true;
    }


    //write data to parcel
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeFloat(accuracy);
        dest.writeDouble(distance);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(speed);

        // Each flag is written as an int in a fixed order that the Parcel constructor reads back
        // one for one.
        dest.writeInt(hasPosition ? 1 : 0);
        dest.writeInt(hasTime ? 1 : 0);
        dest.writeInt(hasLabel ? 1 : 0);
        dest.writeInt(hasDistance ? 1 : 0);
        dest.writeInt(hasMaxSpeed ? 1 : 0);
        dest.writeInt(hasSpeed ? 1 : 0);
        dest.writeInt(hasAccuracy ? 1 : 0);

        // Written as a nested Parcelable; the reader needs CGPSPoint's class loader to rebuild it.
        dest.writeParcelable(point, flags);


    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // read from Parcel
    public GPSPointEx(Parcel source) {

        accuracy = source.readFloat();
        distance = source.readDouble();
        maxSpeed = source.readDouble();
        speed = source.readDouble();

        // Only 1 reads as true, matching the 1/0 written by writeToParcel.
        hasPosition = (source.readInt() == 1) ? true : false;
        hasTime = (source.readInt() == 1) ? true : false;
        hasLabel = (source.readInt() == 1) ? true : false;
        hasDistance = (source.readInt() == 1) ? true : false;
        hasMaxSpeed = (source.readInt() == 1) ? true : false;
        hasSpeed = (source.readInt() == 1) ? true : false;
        hasAccuracy = (source.readInt() == 1) ? true : false;

        // The context is not restored here and stays null.
        point = source.readParcelable(CGPSPoint.class.getClassLoader());
    }

}
