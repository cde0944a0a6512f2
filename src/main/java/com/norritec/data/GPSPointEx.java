package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.db.CGPSPoint;
import com.norritec.mysportstracker.R;

/**
 * Display values for a GPS point. Each has*-flag marks whether its value is set; an unset value is
 * shown as "---".
 */
public class GPSPointEx implements Parcelable {
    CGPSPoint point;

    public float altitude = 0.0f;
    double latitude = 0.0, maxValue = 0.0, speed = 0.0;

    /**
     * setPosition also marks the time and label as set, since those come from the same point.
     */
    boolean hasPosition, hasTime, hasLabel, hasLatitude, hasMaxValue, hasSpeed, hasAltitude;
    /**
     * Not written to the Parcel; after unparcelling, call setContext before formatAltitude or
     * formatPosition.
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
        reset();
    }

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


    public void updateMaxValue(double v) {
        if (v > maxValue) {
            maxValue = v;
        }
        // Flagged as set even when v is not larger than the current max.
        hasMaxValue = true;
    }

    public void reset() {
        altitude = 0.0f;
        latitude = 0.0;
        maxValue = 0.0;
        speed = 0.0;
        hasPosition = false;
        hasTime = false;
        hasLabel = false;
        hasLatitude = false;
        hasMaxValue = false;
        hasSpeed = false;
        hasAltitude = false;
    }

    public String formatLatitude() {
        String s = "---";
        if (hasLatitude) {
            s = point.formatValue(latitude);
        }
        return s;
    }

    public String formatLatitudeDms() {
        String s = "---";
        if (hasLatitude) {
            s = point.formatValueDms(latitude);
        }
        return s;
    }

    public String formatAltitude() {
        String s = "---";
        if (hasAltitude) {
            s = point.formatAltitude(altitude, context);
        }
        return s;
    }


    public String formatSpeed() {
        String s = "---";
        if (hasSpeed) {
            s = point.formatSpeed(speed);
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

    public String formatLabel() {
        String s = "---";
        if (hasLabel) {
            s = point.formatLabel();
        }
        return s;
    }

    public String formatPosition() {
        String s = "---";
        if (hasPosition) {
            s = point.formatPosition();
        } else {
            // Without a position, a localized lat/lng placeholder is shown instead of "---".
            s = context.getString(R.string.LATLNG_SHORT);
        }
        return s;
    }

    public String formatMaxValue() {
        String s = "---";
        if (hasMaxValue) {
            s = point.formatValue(maxValue);
        }
        return s;
    }

    public String formatMaxValueDms() {
        String s = "---";
        if (hasMaxValue) {
            s = point.formatValueDms(maxValue);
        }
        return s;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
        hasAltitude = true;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        hasLatitude = true;
    }


    //write data to parcel
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeFloat(altitude);
        dest.writeDouble(latitude);
        dest.writeDouble(maxValue);
        dest.writeDouble(speed);

        // Booleans are written as ints in a fixed order that the Parcel constructor reads back the
        // same way.
        dest.writeInt(hasPosition ? 1 : 0);
        dest.writeInt(hasTime ? 1 : 0);
        dest.writeInt(hasLabel ? 1 : 0);
        dest.writeInt(hasLatitude ? 1 : 0);
        dest.writeInt(hasMaxValue ? 1 : 0);
        dest.writeInt(hasSpeed ? 1 : 0);
        dest.writeInt(hasAltitude ? 1 : 0);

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

        altitude = source.readFloat();
        latitude = source.readDouble();
        maxValue = source.readDouble();
        speed = source.readDouble();

        hasPosition = (source.readInt() == 1) ? true : false;
        hasTime = (source.readInt() == 1) ? true : false;
        hasLabel = (source.readInt() == 1) ? true : false;
        hasLatitude = (source.readInt() == 1) ? true : false;
        hasMaxValue = (source.readInt() == 1) ? true : false;
        hasSpeed = (source.readInt() == 1) ? true : false;
        hasAltitude = (source.readInt() == 1) ? true : false;

        point = (CGPSPoint)source.readParcelable(CGPSPoint.class.getClassLoader());
    }

}
