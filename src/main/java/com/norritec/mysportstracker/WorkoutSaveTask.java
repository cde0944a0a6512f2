/*
 * Fills a SQLite database with generated workouts on a background thread while a progress dialog
 * shows on the UI thread. For each of workoutCount workouts, doInBackground builds
 * pointsPerWorkout random points one second apart and inserts a summary row with zero totals to
 * get its ID. It then computes each point's speed and cumulative distance, updates that row with
 * the totals and inserts the points. With withNmea set, it also inserts five NMEA sentences per
 * point. The fields points, summaryId and workoutIndex carry state between these steps, so they
 * must run in this order for each workout; when all are done the dialog is dismissed and the
 * listener is called.
 */
package com.norritec.mysportstracker;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.norritec.db.CGPSPoint;
import com.norritec.db.WorkoutDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * The String parameters are ignored, progress values are indexes of inserted points, and there is
 * no result.
 */
public class WorkoutSaveTask extends AsyncTask<String, Integer, Void> {
    Context context;
    ProgressDialog progressDialog;

    /**
     * If either count is zero, doInBackground closes the database and writes nothing.
     */
    long workoutCount, pointsPerWorkout;
    boolean withNmea;
    /**
     * Holds only the current workout's points; it is cleared and refilled for each workout.
     */
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();

    WorkoutDbHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Written on the background thread and read on the UI thread by onProgressUpdate for the
     * dialog message.
     */
    long workoutIndex;

    String startTimeText = "";
    /**
     * A value of -1 makes upsertSummary insert a new row; otherwise it is the row ID that the
     * point and NMEA inserts are linked to.
     */
    int summaryId = -1;

    public interface ResultListener {
        public abstract void onResult(String sts, int n);
    }

    private WorkoutSaveTask.ResultListener listener;

    public WorkoutSaveTask(Context context, long workoutCount, long pointsPerWorkout, boolean withNmea) {
        this.context = context;
        this.workoutCount = workoutCount;
        this.pointsPerWorkout = pointsPerWorkout;
        this.withNmea = withNmea;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * Requires a non-empty points list, so generatePoints must run first. Resetting summaryId to
     * -1 forces an insert, and the returned rowid becomes the current summary ID.
     */
    private void saveInitialSummary() {
        summaryId = -1;
        CGPSPoint p = points.get(0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        startTimeText = fmt.format(Long.valueOf(p.time));
        // The NMEA size is five times the point count because saveNmeaSentences stores five
        // sentences per point.
        summaryId = (int) upsertSummary(summaryId, p.time, startTimeText, 0, 0, 0, 0, 0, 0, 0, "", "", "", withNmea, pointsPerWorkout, withNmea ? 5 * pointsPerWorkout : 0);
    }

    public void setListener(WorkoutSaveTask.ResultListener listener) {
        this.listener = listener;
    }


    /**
     * Requires saveInitialSummary to have set summaryId, because upsertSummary is then called with
     * that ID and updates the row instead of inserting one.
     */
    protected void calculateAndSaveSummary() {
        int i;
        double total_distance = 0, total_elevation_gain = 0, total_elevation_loss = 0, alt = 0, elevation_dif = 0;
        long last_timestamp = 0;
        double last_lat = 0, last_lon = 0, last_alt = 0, duration = 0;
        int SPEED_MULT = 10;
        int DIST_MULT = 1000;
        double avg_speed = 0, current_speed = 0, current_distance = 0;
        String date_s = "";
        int size = points.size();


        CGPSPoint p = points.get(0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        date_s = fmt.format(Long.valueOf(p.time));


        for (i = 0; i < size; i++) {
            CGPSPoint point = points.get(i);
            double distance_delta;
            double a, b;

            alt = point.altitude;
            // Negative altitudes are clamped to zero before they enter the elevation sums.
            if (alt < 0.0) alt = 0.0;
            // The first point is its own predecessor, so its timestamp matches last_timestamp and
            // its speed is 0.
            if (i == 0) {
                last_timestamp = point.time;
                last_lat = point.latitude;
                last_lon = point.longitude;
                last_alt = alt;
            }

            // distance from the previous point
            {
                distance_delta = point.greatCircleDistance(last_lat, last_lon, point.latitude, point.longitude);
                // calculate speed and accumulate distance.
                if (last_timestamp != point.time) {
                    // Metres times 1000 divided by milliseconds gives metres per second; for
                    // example, 5 m over 1000 ms gives 5 m/s.
                    a = distance_delta * 1000.0;
                    b = point.time - last_timestamp;
                    current_speed = a / b;
                } else
                    current_speed = 0;

                // accumulated on top of the rounded total so far
                current_distance = total_distance + distance_delta / 1000.0; // in km
                // Gain sums the positive differences and loss sums the rest, so the loss total is
                // zero or negative.
                elevation_dif = (alt - last_alt);
                if (elevation_dif > 0)
                    total_elevation_gain += elevation_dif;
                else
                    total_elevation_loss += elevation_dif;
            }

            // save speed /distance to point
            {
                // Converts m/s to km/h and rounds half up to one decimal: 1.2345 m/s gives 4.4442
                // km/h, then 44.442 + 0.5 truncates to 44, which stores 4.4.
                a = (current_speed * 3.6); // in kph
                a *= SPEED_MULT;
                a += 0.5;
                b = (int) a;
                a = b;
                point.speed = a / SPEED_MULT;
            }
            {
                // Rounds kilometres to three decimals: 0.0123456 km gives 12.8456, which truncates
                // to 12 and stores 0.012.
                a = current_distance * DIST_MULT + 0.5;
                b = (int) a;
                a = b;
                a = a / DIST_MULT;
                point.distance = a;
            }
            points.set(i, point);
            // The next point's distance builds on this rounded value, so rounding carries into the
            // total.
            total_distance = point.distance;
            last_timestamp = point.time;
            last_lat = point.latitude;
            last_lon = point.longitude;
            last_alt = alt;
        }

        //calculate duration and avg speed
        {
            CGPSPoint p1, p2;
            p1 = points.get(0);
            p2 = (points.size() == 1) ? p1 : points.get(points.size() - 1);
            duration = p2.time - p1.time;
            duration /= 1000.0; // in seconds
            // With a single point the duration is zero, so the average is set directly and no
            // division by zero happens.
            if (points.size() == 1)
                avg_speed = 0.0;
            else {
                // in km per hour
                avg_speed = 3600 * total_distance / duration;
            }
        }

        //write summary
        String gmap_arr[] = {"JPEG_20150328_152504_238393394.jpg",
                "JPEG_20150328_154101_-1809755464.jpg",
                "JPEG_20150329_174834_238393394.jpg"
        };
        String gmap_l_arr[] = {"JPEG_20150328_152504_1702915037.jpg",
                "JPEG_20150328_154101_443209494.jpg",
                "JPEG_20150329_174834_1702915037.jpg"
        };
        // Two independent draws in the range 0 to 2 pick the file names for the GMAP and GMAP_L
        // columns.
        Random rn = new Random(System.currentTimeMillis());
        int index = rn.nextInt(3);
        int index_l = rn.nextInt(3);
        upsertSummary(summaryId, points.get(0).time, date_s, duration, total_distance, avg_speed, total_elevation_gain, total_elevation_loss, 0.0, 0, gmap_arr[index], "", gmap_l_arr[index_l], withNmea, pointsPerWorkout, withNmea ? 5 * pointsPerWorkout : 0);
        //write workout
        saveWorkoutPoints(summaryId);

    }


    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Every run opens the same database file at version 1; the table layout comes from
        // WorkoutDbHelper.
        dbHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);

        db = dbHelper.getWritableDatabase();

        if (dbHelper == null || db == null)
            return null;

        if (workoutCount == 0 || pointsPerWorkout == 0) {
            db.close();
            dbHelper.close();
            return null;
        }


        // Each workout replaces the points list and summaryId, so these calls must stay in this
        // order inside the loop.
        for (long i = 0; i < workoutCount; i++) {
            workoutIndex = i;
            generatePoints(pointsPerWorkout);
            saveInitialSummary();
            calculateAndSaveSummary();
            if (withNmea) {
                saveNmeaSentences();
            }

        }


        db.close();
        dbHelper.close();
        return null;
    }

    /**
     * Random walk: each point shifts latitude and longitude by 0 to 999 ten-millionths of a degree
     * in a random direction from the previous point. For example, a draw of 500 with sign 0 moves
     * the value by -0.00005. Altitude is always 0 and timestamps advance 1000 ms from the current
     * time.
     */
    public void generatePoints(long nos_points) {
        points.clear();
        Random rn = new Random(System.currentTimeMillis());

        long start_timestamp = System.currentTimeMillis();
        double lat = 22.3927425;
        double lon = 113.9762127;
        for (int i = 0; i < nos_points; ++i) {
            CGPSPoint p = new CGPSPoint(context);
            p.time = start_timestamp;
            int sign_lat = rn.nextInt(2);
            int dif_lat = rn.nextInt(1000);
            int sign_lon = rn.nextInt(2);
            int dif_lon = rn.nextInt(1000);

            p.latitude = lat + (dif_lat * (sign_lat == 1 ? 1 : -1)) / 10000000.0;
            p.longitude = lon + (dif_lon * (sign_lon == 1 ? 1 : -1)) / 10000000.0;
            p.altitude = 0.0;

            points.add(p);
            lat = p.latitude;
            lon = p.longitude;
            start_timestamp += 1000;
        }

    }

    /**
     * Rounds the average speed to 0.1 and the distance to 0.001 before storing them; for example,
     * 6.26 becomes 63.1, truncates to 63 and stores 6.3. Returns the new rowid from insert, or the
     * given ID after an update.
     */
    private long upsertSummary(int summaryId, long timestamp, String startTime, double duration, double distance, double averageSpeed, double elevation_gain,
                               double elevation_loss, double calorie, int sporttype, String gmapImg, String note,
                               String gmap_l, boolean withNmea, long workout_size, long nmeaSize) {
        // Returns -1 without a database, which callers then keep as the summary ID.
        if (db == null) return -1;

        double a = averageSpeed * 10 + 0.5;
        int b = (int) a;
        double averageSpeedInt = b;

        a = distance * 1000 + 0.5;
        b = (int) a;
        double distanceInt = b;

        ContentValues data = new ContentValues();
        data.put("STARTTIME_MS", timestamp);
        data.put("STARTTIME", startTime);
        data.put("DURATION", duration);
        data.put("DISTANCE", distanceInt / 1000.0);
        data.put("AVG_SPEED", averageSpeedInt / 10.0);
        data.put("ELEVATION_GAIN", elevation_gain);
        data.put("ELEVATION_LOSS", elevation_loss);
        data.put("CALORIE", calorie);
        data.put("SPORTTYPE", sporttype);
        data.put("GMAP", gmapImg);
        data.put("NOTE", note);
        data.put("GMAP_L", gmap_l);
        data.put("NMEA", withNmea);
        data.put("WORKOUT_SIZE", (int) workout_size);
        data.put("NMEA_SIZE", (int) nmeaSize);

        if (summaryId == -1) {
            return db.insert("summary", null, data);
        } else {
            db.update("summary", data, "ID=" + summaryId, null);
            return summaryId;
        }

    }


    /**
     * All points go through one compiled statement in one transaction, so an exception before
     * setTransactionSuccessful rolls back every point of the workout.
     */
    private void saveWorkoutPoints(int id) {
        SQLiteStatement st;
        CGPSPoint p;
        String sql = "insert into workout (" +
                "\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE" +
                ") values(?,?,?,?,?,?,?)";

        st = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int j = 0; j < points.size(); j++) {
                p = points.get(j);
                st.clearBindings();
                st.bindLong(1, id);
                st.bindDouble(2, p.time);
                st.bindDouble(3, p.latitude);
                st.bindDouble(4, p.longitude);
                st.bindDouble(5, p.altitude);
                st.bindDouble(6, p.speed);
                st.bindDouble(7, p.distance);
                st.execute();
                // Reports progress at points 0, 1000, 2000 and so on.
                if ((j % 1000) == 0)
                    publishProgress(j);

            }
            st.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Five sentences are added per point, so the buffer reaches a multiple of 1000 every 200
     * points and is written then. For example, 250 points give 1250 sentences, written as one
     * batch of 1000 and then 250.
     */
    public void saveNmeaSentences() {

        String[] nmea_list = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GNGSA,A,1,,,,,,,,,,,,,,,*00\r\n",
                "$GPGSV,3,1,11,21,45,157,19,02,00,032,,05,12,057,,09,05,337,*7E\r\n",
                "$GPGSV,3,2,11,16,23,292,,20,03,019,,23,11,309,,25,24,113,*77\r\n",
                "$GPGSV,3,3,11,27,02,244,,29,48,064,,31,50,210,*4D\r\n",
        };
        ArrayList<String> buffer = new ArrayList<String>();
        for (int i = 0; i < pointsPerWorkout; i++) {
            buffer.add(nmea_list[0]);
            buffer.add(nmea_list[1]);
            buffer.add(nmea_list[2]);
            buffer.add(nmea_list[3]);
            buffer.add(nmea_list[4]);
            if (buffer.size() % 1000 == 0) {
                insertNmeaBatch(buffer);
                buffer.clear();
            }
        } //for(i)

        if (buffer.size() != 0) {
            insertNmeaBatch(buffer);
            buffer.clear();
        }

    }


    /**
     * Each batch commits in its own transaction and uses the summaryId field directly. The
     * timestamp is the clock time at insert, not a point's time.
     */
    private void insertNmeaBatch(ArrayList<String> buffer) {
        SQLiteStatement st;

        String sql = "insert into nmea (" +
                "\tSUMMARY_ID, TIMESTAMP ,SENTENCE" +
                ") values(?,?,?)";

        st = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < buffer.size(); i++) {
                st.clearBindings();
                st.bindLong(1, summaryId);
                st.bindDouble(2, System.currentTimeMillis());
                st.bindString(3, buffer.get(i));
                st.execute();
            }
            st.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Runs on the UI thread and shows the current workout index and the last reported point
        // index.
        progressDialog.setMessage("workout=" + workoutIndex + " data points=" + values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // setListener must be called before the task finishes, because listener is used here
        // without a null check; the arguments are fixed values.
        listener.onResult("abc", 123);
    }

}
