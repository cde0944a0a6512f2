/*
 * Holds one workout's summary: time, duration, distance in km, average speed in km/h, elevation
 * gain and loss in meters, calories, sport type, file names, sizes and start and end place data.
 * The formatting methods turn these values into display strings. They convert to the unit system
 * Myapp reports (metric, imperial, or otherwise nautical) and to local date and time text. update
 * rewrites the measured fields and rederives timestampKey, and the object travels through a Parcel
 * with a fixed field order.
 */
package com.norritec.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SummaryData implements Parcelable {
    /**
     * -1 marks a summary not yet tied to a row; setRowId and the full and Parcel constructors are
     * what give it another value.
     */
    int rowId = -1;
    /**
     * The time as a 14-digit yyyyMMddHHmmss string; update and the timestamp constructor derive it
     * from timestamp.
     */
    public String timestampKey = "";
    public double durationSeconds = 0;
    public double distanceKm = 0;
    public double avgSpeedKmh = 0;
    public double elevationGain = 0;
    public double elevationLoss = 0;
    public double calorie = 0;
    public int sportType = 0;
    public long timestamp = 0;
    /**
     * Not written to the Parcel, so a restored object reports false from isFinished.
     */
    boolean finished = false;
    public String mapFile = "";
    public String note = "";
    public String mapLargeFile = "";
    public boolean hasNmea = false;
    public int workoutSize = 0;
    public int nmeaSize = 0;
    /**
     * These four are set by the Context and timestamp constructors (empty names, ids -1) and by
     * the Parcel, but not by the full constructor or update.
     */
    public String placeNameStart;
    public String placeNameEnd;
    public long placeIdStart;
    public long placeIdEnd;

    /**
     * The context is not used. placeIdStart and placeIdEnd of -1 mark them as unset.
     */
    public SummaryData(Context mct) {
        placeNameStart = "";
        placeNameEnd = "";
        placeIdStart = -1;
        placeIdEnd = -1;
    }

    /**
     * Rebuilds a summary from stored values; the place fields are not assigned here, so the names
     * stay null and the ids 0.
     */
    public SummaryData(int rowId, String timestampKey, long timestamp,
                       double durationSeconds, double distanceKm, double avgSpeedKmh,
                       double elevationGain, double elevationLoss, double calorie,
                       int sportType,
                       String mapFile, String note, String mapLargeFile,
                       boolean hasNmea, int workoutSize, int nmeaSize) {
        this.rowId = rowId;
        this.timestampKey = timestampKey;
        // update derives timestampKey from timestamp; the assignment after it puts back the key
        // passed in, so the stored key is the caller's even where the two differ.
        update(timestamp, durationSeconds, distanceKm, avgSpeedKmh,
                elevationGain, elevationLoss, calorie,
                sportType,
                mapFile, note, mapLargeFile,
                hasNmea, workoutSize, nmeaSize);
        this.timestampKey = timestampKey;
    }

    /**
     * (Constructor  for a known timestamp)
     * <p>
     * a new SummaryData object for given T.
     */
    public SummaryData(long timestamp) {
        this.timestamp = timestamp;
        // SimpleDateFormat uses the default time zone, so the key reflects local time; with the
        // year first, string order follows time order within one zone.
        this.timestampKey = new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp);
        this.rowId = -1;
        this.durationSeconds = 0;
        this.distanceKm = 0;
        this.avgSpeedKmh = 0;
        this.elevationGain = 0;
        this.elevationLoss = 0;
        this.calorie = 0;
        this.sportType = 0;
        this.finished = false;
        this.mapFile = "";
        this.note = "";
        this.mapLargeFile = "";
        this.hasNmea = false;
        this.workoutSize = 0;
        this.nmeaSize = 0;
        this.placeNameStart = "";
        this.placeNameEnd = "";
        this.placeIdStart = -1;
        this.placeIdEnd = -1;
    }

    public void setRowId(int xid) {
        this.rowId = xid;
    }

    public int getRowId() {
        return rowId;
    }

    public int getYear() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(this.timestamp);
        int year = c.get(Calendar.YEAR);
        return year;
    }

    public int getMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(this.timestamp);
        // Calendar.MONTH is zero-based, so January returns 0.
        int month = c.get(Calendar.MONTH);
        return month;
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public String formatDay(Context ctx) {
        // The pattern formats use the default locale and time zone; the Context argument is not
        // used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(this.timestamp);
    }

    public String formatDateTimeSeconds(Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return sdf.format(this.timestamp);
    }

    public String formatDateTimeLocale() {
        // Uses the default locale's own date and time style rather than a fixed pattern.
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(this.timestamp);
    }

    public String formatDateLocale() {
        DateFormat df = DateFormat.getDateInstance();
        return df.format(this.timestamp);
    }

    public String formatTimeLocale() {
        DateFormat df = DateFormat.getTimeInstance();
        return df.format(this.timestamp);
    }

    public String formatDayTime(Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return sdf.format(this.timestamp);
    }

    public String getMonthKey() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(this.timestamp);

        // MMM gives the abbreviated month name in the default locale, so the key is text rather
        // than a month number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM");
        return sdf.format(c.getTime());
    }

    public String getTimestampKey() {
        return timestampKey;
    }

    /**
     * Convert to "HH:MM:SS"
     *
     * @param sec
     * @return String in "HH:MM:SS"
     */
    public static String formatSeconds(double sec) {
        // Works in whole seconds, with fractions dropped by the cast to tmp: 3725.9 s gives hour
        // 1, tmp 125, minute 2, second 5, shown as 1:02:05. Hours are not padded and can exceed
        // 24.
        int hour = (int) (sec / 3600);
        int tmp = (int) (sec - hour * 3600);
        int minute = tmp / 60;
        int second = tmp - minute * 60;

        String s = String.format("%d:%02d:%02d", hour, minute, second);
        return s;
    }

    /**
     * Convert durationSeconds to [HH:MM:SS]
     *
     * @return String [HH:MM:SS]
     */
    public String formatDuration() {
        // Same split as formatSeconds applied to durationSeconds, truncating at each step: 3725.9
        // again gives 1, 2 and 5.
        int hour = (int) (durationSeconds / 3600);
        int minute = (int) ((durationSeconds - hour * 3600) / 60);
        int second = (int) (durationSeconds - hour * 3600 - minute * 60);
        String s = String.format("%d:%02d:%02d", hour, minute, second);
        return s;
    }

    /**
     * Convert KM to meters
     */
    public String formatDistanceMeters(Context ctx) {
        // Rounds to whole meters with Locale.US digits, so 1.2346 km gives 1235; the Context is
        // not used.
        String s = String.format(Locale.US, "%.0f", (distanceKm * 1000.0));
        return s;
    }

    /**
     * Convert  KM to ___.___ KM / MILE units
     */
    public String formatDistanceWithUnit(Context ctx, boolean bShowUnit) {
        // Factors convert km to statute and nautical miles, indexed by mode 0, 1 and 2 in the same
        // order as the unit checks below.
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        String unit = "KM";
        Myapp myapp = (Myapp) ctx.getApplicationContext();
        if (myapp.isMetric()) {
            mode = 0;
            unit = ctx.getString(R.string.KM);
        } else if (myapp.isImperial()) {
            mode = 1;
            unit = ctx.getString(R.string.MILE);
        } else {
            mode = 2;
            unit = ctx.getString(R.string.NAUTICAL_DIST);
        }
        if (bShowUnit) {
            // One decimal in the default locale: 10 km in imperial mode is 6.21371, shown as 6.2
            // followed by the mile unit.
            return String.format("%.1f %s", distanceKm * convert[mode], unit);
        } else {
            return String.format("%.1f", distanceKm * convert[mode]);
        }
    }

    /**
     * Convert  KM/H to KM/H or MILE / H
     */
    public String formatSpeed(Context ctx, boolean bShowUnit) {
        double[] convert = {1.0, 0.621371, 0.539956803};
        int mode = 0;
        String unit = " KM/H";
        // Each unit string starts with a space because it is appended after formatting rather than
        // passed to the format.
        Myapp app = (Myapp) ctx.getApplicationContext();
        if (app.isMetric()) {
            mode = 0;
            unit = " " + ctx.getString(R.string.KMH);
        } else if (app.isImperial()) {
            mode = 1;
            unit = " " + ctx.getString(R.string.MPH);
        } else {
            mode = 2;
            unit = " " + ctx.getString(R.string.NAUTICAL_SPEED);
        }

        if (bShowUnit)
            return String.format("%.1f", avgSpeedKmh * convert[mode]) + unit;
        else
            return String.format("%.1f", avgSpeedKmh * convert[mode]);
    }

    /**
     * Convert  KM/H to pace [M:SS] per KM / MILE / nautical mile
     */
    public String formatPace(Context ctx, boolean bShowUnit) {
        double[] convert = {1.0, 0.621371, 0.539956803};
        double pace_min_km;
        String unit = " KM/H";
        Myapp app = (Myapp) ctx.getApplicationContext();
        double speed_conv = 0;
        // Dividing 60 by speed in units per hour gives minutes per unit. At 9 km/h metric that is
        // 6.667 minutes, so minute 6 and 40 seconds, shown as 6:40. In imperial mode 10 km/h
        // becomes 6.214 mph, so 9.656 minutes, shown as 9:39.
        if (app.isMetric()) {
            speed_conv = avgSpeedKmh;
            unit = " " + ctx.getString(R.string.PACE_MIN_KM);
        } else if (app.isImperial()) {
            speed_conv = avgSpeedKmh * convert[1];
            unit = " " + ctx.getString(R.string.PACE_MIN_MILE);
        } else {
            speed_conv = avgSpeedKmh * convert[2];
            unit = " " + ctx.getString(R.string.PACE_MIN_NM);
        }
        // Zero speed yields pace 0 and so 0:00, avoiding a division by zero.
        pace_min_km = (speed_conv != 0) ? (60.0 / speed_conv) : 0;
        int minute = (int) pace_min_km;
        // Seconds are truncated, not rounded; the small addend keeps a floating error from cutting one.
        double sec = 60 * (pace_min_km - minute);      // sec < 60
        String result = String.format("%d:%02d", minute, (int) (sec + 1e-9));
        if (bShowUnit)
            return result + unit;
        else
            return result;
    }

    /**
     * Convert  KM/H to KM/H / MILE/H / knots
     */
    public static String formatSpeedValue(Context ctx, boolean bShowUnit, double speed) {
        // Applies the distance factors and speed unit names to the given value.
        double[] convert = {1.0, 0.621371, 0.539956803};
        // Unlike the instance formatters, the unit has no leading space; the format string puts
        // one space before it.
        int mode = 0;
        String unit = "KM/H";
        Myapp app = (Myapp) ctx.getApplicationContext();
        if (app.isMetric()) {
            mode = 0;
            unit = ctx.getString(R.string.KMH);
        } else if (app.isImperial()) {
            mode = 1;
            unit = ctx.getString(R.string.MPH);
        } else {
            mode = 2;
            unit = ctx.getString(R.string.NAUTICAL_SPEED);
        }
        if (bShowUnit)
            return String.format("%.1f %s", speed * convert[mode], unit);
        else
            return String.format("%.1f", speed * convert[mode]);
    }

    /**
     * Convert meters to meter / feet units
     */
    public String formatElevationGain(Context ctx, boolean bShowUnit) {
        // Feet are used for every non-metric mode, so only the first two factors are chosen.
        double[] convert = {1.0, 3.28084, 3.28084};
        Myapp myapp = (Myapp) ctx.getApplicationContext();
        int mode = 0;
        String unit = " M";
        if (myapp.isMetric()) {
            mode = 0;
            unit = " " + ctx.getString(R.string.METER);
        } else {
            mode = 1;
            unit = " " + ctx.getString(R.string.FEET);
        }
        if (bShowUnit) {
            return String.format("%.1f", elevationGain * convert[mode]) + unit;
        } else {
            return String.format("%.1f", elevationGain * convert[mode]);
        }
    }

    /**
     * Convert meters to meter / feet units
     */
    public String formatElevationLoss(Context ctx, boolean bShowUnit) {
        // Same conversion as formatElevationGain, applied to elevationLoss with its stored sign
        // kept.
        double[] convert = {1.0, 3.28084, 3.28084};
        Myapp myapp = (Myapp) ctx.getApplicationContext();
        int mode = 0;
        String unit = " M";
        if (myapp.isMetric()) {
            mode = 0;
            unit = " " + ctx.getString(R.string.METER);
        } else {
            mode = 1;
            unit = " " + ctx.getString(R.string.FEET);
        }
        if (bShowUnit) {
            return String.format("%.1f", elevationLoss * convert[mode]) + unit;
        } else {
            return String.format("%.1f", elevationLoss * convert[mode]);
        }
    }

    public int getSportType() {
        return sportType;
    }

    /**
     * update all parameter,  rowId is not changed
     */
    public void update(long timestamp, double durationSeconds, double distanceKm,
                       double avgSpeedKmh, double elevationGain, double elevationLoss,
                       double calorie, int sportType,
                       String mapFile, String note, String mapLargeFile,
                       boolean hasNmea, int workoutSize, int nmeaSize) {
        // rowId, finished and the place fields keep their current values.
        this.timestamp = timestamp;
        // timestampKey is rederived from the new timestamp, replacing any earlier key.
        this.timestampKey = new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp);
        this.durationSeconds = durationSeconds;
        this.distanceKm = distanceKm;
        this.avgSpeedKmh = avgSpeedKmh;
        this.elevationGain = elevationGain;
        this.elevationLoss = elevationLoss;
        this.calorie = calorie;
        this.sportType = sportType;
        // Null strings become empty, so later string use needs no null check for these three
        // fields.
        this.mapFile = (mapFile == null) ? "" : mapFile;
        this.note = (note == null) ? "" : note;
        this.mapLargeFile = (mapLargeFile == null) ? "" : mapLargeFile;
        this.hasNmea = hasNmea;
        this.workoutSize = workoutSize;
        this.nmeaSize = nmeaSize;
    }

    public SummaryData(Parcel p) {
        // Reads fields in exactly the order writeToParcel writes them; any change must be made on
        // both sides.
        rowId = p.readInt();
        timestampKey = p.readString();
        durationSeconds = p.readDouble();
        distanceKm = p.readDouble();
        avgSpeedKmh = p.readDouble();
        elevationGain = p.readDouble();
        elevationLoss = p.readDouble();
        calorie = p.readDouble();
        sportType = p.readInt();
        timestamp = p.readLong();
        mapFile = p.readString();
        note = p.readString();
        mapLargeFile = p.readString();
        // hasNmea travels as an int, 1 for true and 0 for false.
        hasNmea = (p.readInt() == 1) ? true : false;
        workoutSize = p.readInt();
        nmeaSize = p.readInt();
        placeNameStart = p.readString();
        placeNameEnd = p.readString();
        placeIdStart = p.readLong();
        placeIdEnd = p.readLong();
    }

    public static final Creator<SummaryData> CREATOR = new Creator<SummaryData>() {
        @Override
        public SummaryData createFromParcel(Parcel parcel) {
            return new SummaryData(parcel);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(timestampKey);
        dest.writeDouble(durationSeconds);
        dest.writeDouble(distanceKm);
        dest.writeDouble(avgSpeedKmh);
        dest.writeDouble(elevationGain);
        dest.writeDouble(elevationLoss);
        dest.writeDouble(calorie);
        dest.writeInt(sportType);
        dest.writeLong(timestamp);
        dest.writeString(mapFile);
        dest.writeString(note);
        dest.writeString(mapLargeFile);
        dest.writeInt(hasNmea ? 1 : 0);
        dest.writeInt(workoutSize);
        dest.writeInt(nmeaSize);
        dest.writeString(placeNameStart);
        dest.writeString(placeNameEnd);
        dest.writeLong(placeIdStart);
        dest.writeLong(placeIdEnd);
    }
}
