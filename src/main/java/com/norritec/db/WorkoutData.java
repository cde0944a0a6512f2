package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.mysportstracker.Myapp;

/**
 * One GPS record
 */
public class WorkoutData implements Parcelable {
    /**
     * Plain data holder: every field is public and the Parcel constructor and writeToParcel must
     * list them in the same order and with the same types.
     */
    public long id;
    public long summaryId;
    public long time;
    public double latitude;
    public double longitude;
    public double altitude;
    public int heartRate;

    /**
     * Speed at the point and the distance from the start of the track; setLocation resets both
     * to 0.
     */
    public double speed;           // speed in km/h
    public double distance;        // cumulative distance in km

    /**
     * -1 in both ids marks a record not yet tied to a stored row or summary.
     */
    public WorkoutData() {
        id = -1;
        summaryId = -1;
        time = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        heartRate = 0;
        speed = 0;
        distance = 0;
    }

    /**
     * Copy time and position into a new CGPSPoint
     */
    public CGPSPoint toGpsPoint(Context context) {
        CGPSPoint pt = new CGPSPoint(context);
        pt.time = this.time;
        pt.latitude = this.latitude;
        pt.longitude = this.longitude;
        pt.altitude = this.altitude;
        return pt;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later value.
     */
    public WorkoutData(Parcel in) {
        id = in.readLong();
        summaryId = in.readLong();
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        heartRate = in.readInt();
        speed = in.readDouble();
        distance = in.readDouble();
    }

    public static final Creator<WorkoutData> CREATOR = new Creator<WorkoutData>() {
        @Override
        public WorkoutData createFromParcel(Parcel in) {
            return new WorkoutData(in);
        }

        @Override
        public WorkoutData[] newArray(int size) {
            return new WorkoutData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(summaryId);
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeInt(heartRate);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
    }

    /**
     * Get speed converted to the unit chosen in the app
     */
    public double getSpeed(Context ctx) {
        // Factors applied to the stored speed: metric keeps it, e.g. 10.0 becomes 6.21371
        // imperial or 5.39956803 nautical.
        double dist_table[] = {1.0, 0.621371, 0.539956803}; //metric, imperial, nautical factors
        Myapp myapp = (Myapp) ctx.getApplicationContext();

        int unitLookup[] = {0, 1, 2};
        int idx = 0;
        // Metric wins if set; otherwise imperial; anything else falls through to the nautical
        // factor.
        if (myapp.isMetric()) {
            idx = unitLookup[0];
        } else {
            if (myapp.isImperial()) {
                idx = unitLookup[1];
            } else {
                idx = unitLookup[2];
            }
        }
        return speed * dist_table[idx];
    }

    /**
     * Set the GPS location data, resetting the other fields
     */
    public void setLocation(long tmLocation, double dLatitude, double dLongitude, double dAltitude) {
        // Starts a fresh point: ids, heartRate and the running totals are cleared, so callers must
        // fill speed and distance afterwards if needed.
        id = -1;
        summaryId = -1;
        time = tmLocation;
        latitude = dLatitude;
        longitude = dLongitude;
        altitude = dAltitude;
        heartRate = 0;
        speed = 0;
        distance = 0;
    }

    /**
     * Set all track record data
     */
    public void setRecord(long tmLocation, double dLatitude, double dLongitude, double dAltitude, int heartRate, double dSpeed, double dDistance) {
        // Ids are still reset to -1 here even though all track values are taken from the
        // arguments.
        id = -1;
        summaryId = -1;
        time = tmLocation;
        latitude = dLatitude;
        longitude = dLongitude;
        altitude = dAltitude;
        this.heartRate = heartRate;
        speed = dSpeed;
        distance = dDistance;
    }
}
