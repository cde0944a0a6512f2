/*
 * Moves a finished recording from the temporary session database into the permanent workout
 * database on a background thread, while a non-cancelable progress dialog shows the share of rows
 * copied. doInBackground opens both databases, optionally backs up the session file, counts the
 * rows to copy, requests a map snapshot and inserts a placeholder summary row whose id then tags
 * every copied nmea, workout and photo row. The order matters: the summary id must exist before
 * any copy, copyWorkouts rewrites that row with totals computed while copying, and updatePlaces
 * reads the place objects built by savePlaces. onPostExecute dismisses the dialog, asks the media
 * scanner to index the photo paths and calls the listener.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.norritec.data.NMEAData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityDao;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.PlaceDao;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.ExifReader;
import com.norritec.misc.FileUtils;
import com.norritec.misc.BitmapUtil;
import com.norritec.misc.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

//read from session_tmp.db
//write to workout.db
public class SessionSaveTask extends AsyncTask<String, Integer, Void>
{
    Context context;
    Activity activity;  //running Activity

    WorkoutDbHelper sessionHelper;     //for session_tmp.db to read
    WorkoutDbHelper workoutHelper;      //for workout.db to write

    /**
     * Both handles are opened and closed inside doInBackground, so every method that uses them is
     * only valid while that call runs.
     */
    SQLiteDatabase sessionDb;
    SQLiteDatabase writeDb;
    ProgressDialog progressDialog;
    long startTimeMs;                       //start time in ms of this save task
    long elapsedMs;                         //elapsed time of executing this task
    ArrayList<CGPSPoint> points = new ArrayList<>();
    ArrayList<NMEAData> nmeaData = new ArrayList<>();
    String mapPath;                 //map preview size
    String mapLargePath;            //map large size
    SummaryData summary;
    String note;
    /**
     * Zero skips the wait entirely.
     */
    int gmapDelayMs;              //busy-wait before the map snapshot, in ms

    private ResultListener listener;        //notified when saving is done
    /**
     * Written on the background thread and read on the UI thread by onProgressUpdate, which shows
     * copiedCount as a percentage of totalCount.
     */
    long copiedCount;                       //workout,nmea, copy count, for progress report
    long totalCount;

    /**
     * savePhotos replaces this list with the names read from the session database, so the list
     * given to the constructor is what onPostExecute scans only if savePhotos never ran.
     */
    ArrayList<String> photoPaths = new ArrayList<>();       //photo path. for media scan later

    GoogleMap map;              //map to take the snapshot from
    /**
     * Its start point supplies the final start time and time key, and it stands in for the totals
     * when no workout rows exist.
     */
    CGPSPoint_cum cumulativePoint;        //last cumulative point. used to update final result data

    String activityType;         //activity type name
    int sportType;
    String startPlaceName;      //start place name
    String endPlaceName;        //end place name
    PlaceData startPlace;       //place id start
    PlaceData endPlace;         //place id end

    /**
     * Rows per page in the copy loops; each page is one limit/offset read followed by one insert
     * call.
     */
    int batchSize = 120;                  //sqlite batch

    /**
     * Stays -1 when the session database has no summary or the insert fails, since
     * SQLiteDatabase.insert returns -1 on error; copied rows are then tagged with -1 and the final
     * insertSummary call takes its insert branch.
     */
    int summaryId = -1;                   //actual id after insertion into db


    //insert useful record  into summary record
    private void Add_Summary_Record() {
        ArrayList<SummaryData> s;
        s = SessionDatabase.getSummaries(context);   //get summary record from session_tmp.db
        Log.v("GPSLogger", "Add_Summary_Record() - session_tmp.db : # session =  " + s.size());
        if (s.size() == 0) return;

        // Only the first summary of the session database is used; any others are ignored.
        SummaryData one_session = s.get(0);

        // The sport type id is kept in a field because copyWorkouts writes it again when it
        // rewrites the row.
        sportType = (int) ActivityDao.getOrInsertActivityTypeId(context, writeDb, activityType);

        // Passing -1 selects the insert branch; the zero totals and the false nmea flag are
        // placeholders that copyWorkouts overwrites once the rows are copied.
        summaryId = (int) this.insertSummary(-1, one_session.timestamp, one_session.timestampKey, 0, 0, 0, 0, 0, 0,
                sportType, FileUtils.getFileName(mapPath), note, FileUtils.getFileName(mapLargePath), false, 0, 0);
    }




    //constructor
    public SessionSaveTask(Context context, Activity activity, ProgressDialog progressDialog, ArrayList<CGPSPoint> points, ArrayList<NMEAData> nmeaData,
                           String mapPath, String mapLargePath, SummaryData summary, String note,
                           ArrayList<String> pathArray, int gmapDelayMs,
                           GoogleMap mGoogleMap, CGPSPoint_cum cum, int gps_count,
                           String activityType, String start_place, String end_place
    ) {
        this.context=context;
        this.activity = activity;
        this.progressDialog=progressDialog;
        this.points=points;
        this.nmeaData=nmeaData;
        this.mapPath=mapPath;
        this.mapLargePath = mapLargePath;
        this.summary=summary;
        this.note=note;
        this.photoPaths=pathArray;
        this.gmapDelayMs = gmapDelayMs;
        this.map=mGoogleMap;
        this.cumulativePoint=cum;
        this.activityType=activityType;
        this.startPlaceName=start_place;
        this.endPlaceName=end_place;
    }

    //set result listener
    public void setListener(ResultListener l) {
        this.listener = l;
    }



    //copy workout
    public void copyWorkouts() {

        // Pages are read with limit and offset, the offset advancing by the rows just read. With
        // 250 rows and a batch of 120, pages start at 0, 120 and 240 and return 120, 120 and 10
        // rows; the read at 250 is empty and ends the loop.
        String limitStr = String.format(" limit %d ", batchSize);
        String offsetStr;
        long offset = 0;
        // Progress is published at most about once a second rather than once per page, which keeps
        // UI updates few on long copies.
        long updateDone = System.currentTimeMillis();
        // With no workout rows the totals are those of the screen's own cumulative point.
        CGPSPoint_cum workoutCumPoint = cumulativePoint;

        boolean bFirstCumpoint = true;

        while (true) {
            offsetStr = String.format(" offset %d ", offset);
            ArrayList<WorkoutData> workouts = SessionDatabase.loadWorkoutsQuery(context, sessionDb, "", limitStr, offsetStr);
            if (workouts.size() == 0) break;       //data end

            for (int i = 0; i < workouts.size(); i++) {
                CGPSPoint mGPS = workouts.get(i).toGpsPoint(context);
                // The first point seeds the cumulative tracker, and each later point is added to
                // it. Each row therefore gets the current speed (km/h) and the running distance (km)
                // from the start.
                if (bFirstCumpoint) {
                    workoutCumPoint = new CGPSPoint_cum(context, mGPS);
                    bFirstCumpoint = false;
                } else {
                    workoutCumPoint.addPoint(mGPS); //update cum point
                }

                WorkoutData newWorkout = workouts.get(i);
                newWorkout.speed = workoutCumPoint.getCurrentSpeedKmh();    //SPEED column, km/h
                newWorkout.distance = workoutCumPoint.getTotalDistanceKm();     //DISTANCE column, cumulative km
                workouts.set(i, newWorkout);
            }

            // Each page is written under the current summary id, so the new rows belong to the
            // placeholder row created earlier.
            SessionDatabase.insertWorkouts(context, writeDb, workouts, summaryId);

            offset += workouts.size();
            copiedCount += workouts.size();
            Log.v("GPSLogger", String.format("copy workout, limit %d, offset %d ", batchSize, offset));

            //update progress monitor every seconds
            if (System.currentTimeMillis() - updateDone > 1000) {
                updateDone = System.currentTimeMillis();
                publishProgress(0);
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The time key comes from the screen's cumulative point rather than the recomputed one;
        // the pattern gives a 14-digit key with year, month, day, hour, minute and second.
        String timekey = sdf.format(cumulativePoint.startPoint.time);
        double total_time = workoutCumPoint.getElapsedSeconds();
        double total_dist = workoutCumPoint.getTotalDistanceKm();

        double total_ascent = workoutCumPoint.totalAscent;
        double total_descent = workoutCumPoint.totalDescent;
        double avgSpeed = workoutCumPoint.getAverageSpeedKmh();
        String condition;
        // Counting in workout.db by summary id gives the rows actually written for this summary;
        // copyNmea has already run, so the nmea flag is true only when at least one nmea row was
        // stored.
        condition = String.format(" where summary_id=%d", summaryId);
        int nmea_count = DatabaseUtils.countRowsInDatabase(context, writeDb, "nmea", condition);
        int workout_count = DatabaseUtils.countRowsInDatabase(context, writeDb, "workout", condition);
        // Rewrites the placeholder row by its id with the final totals; calorie is passed as 0.
        insertSummary(summaryId, cumulativePoint.startPoint.time, timekey, total_time, total_dist, avgSpeed, total_ascent, total_descent,
                0, sportType, FileUtils.getFileName(mapPath), note, FileUtils.getFileName(mapLargePath), nmea_count == 0 ? false : true, workout_count, nmea_count);
    }

    //copy nmea data
    protected void copyNmea() {

        // Uses the same limit/offset paging as copyWorkouts, with the offset clause passed in the
        // condition argument, and returns on the first empty page.
        String limitStr = String.format(" limit %d ", batchSize);
        long offset = 0;
        String condition;
        long updateDone = System.currentTimeMillis();

        while (true) {
            condition = String.format(" offset %d", offset);
            ArrayList<NMEAData> nmeas = SessionDatabase.loadNmeaData(context, sessionDb, "", limitStr, condition);
            if (nmeas.size() == 0) return;       //data end

            SessionDatabase.insertNmeaData(context, writeDb, nmeas, summaryId);
            offset += nmeas.size();
            copiedCount += nmeas.size();
            Log.v("GPSLogger", String.format("copy nmea, limit %d, offset %d ", batchSize, offset));
            if (System.currentTimeMillis() - updateDone > 1000) {
                updateDone = System.currentTimeMillis();
                publishProgress(0);
            }
        }
    }

    //save start and end places
    public void savePlaces() {
        // Only the names are set here; updatePlaces later reads rowId from these same objects, so
        // the summary stores whatever rowId they hold after savePlace.
        startPlace = new PlaceData();
        endPlace = new PlaceData();

        startPlace.name = this.startPlaceName;
        endPlace.name = this.endPlaceName;

        PlaceDao.savePlace(context, startPlace);
        PlaceDao.savePlace(context, endPlace);
    }

    //read photo from session_tmp.db and write to workout.db
    protected void savePhotos() {

        // The paths come from the session database, not from the constructor's list, and this
        // assignment also decides what onPostExecute sends to the media scanner.
        photoPaths = SessionDatabase.getPhotoNames(context, sessionDb);
        if (photoPaths.size() == 0) return;

        for (int i = 0; i < photoPaths.size(); i++) {
            String photoPath = photoPaths.get(i);

            // Three sizes are decoded from the same file: 2048x1536 for the stored photo, 1024x768
            // for display and 192x192 for the thumbnail.
            Bitmap srcBM = BitmapLoader.decodeSampledBitmap(photoPath, 2048, 1536);
            Bitmap m_BM = BitmapLoader.decodeSampledBitmap(photoPath, 1024, 768);       //for display 4:3 size
            Bitmap tn_BM = BitmapLoader.decodeSampledBitmap(photoPath, 192, 192);        //thumbnail
            // The skip depends only on the largest decode.
            if (srcBM == null) continue;        //photo gone or unreadable, nothing to store

            // The raw EXIF orientation value is stored with the photo; the pixels themselves are
            // not rotated here.
            int orientation = this.readOrientation(photoPath);

            Bundle exif_info = new Bundle();
            ExifReader.readExifTags(photoPath, exif_info);

            // Each photo is written in its own transaction by insertPhoto.
            this.insertPhoto(srcBM, m_BM, tn_BM, summaryId, orientation, exif_info);
        }
    }

    //copy session_tmp.db to external storage when enabled in Myapp
    public void backupSessionDb() {
        // The copy is made only when the application's debug flag is set; the file name is
        // prefixed with the current time so repeated saves do not overwrite each other.
        Myapp myapp = ((Myapp) context.getApplicationContext());
        if (myapp.debugSessionTmpDb) {
            Log.v("GPSLogger", "generate session_tmp.db");
            String savePath;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(System.currentTimeMillis());
            savePath = Environment.getExternalStorageDirectory().toString() + "/My_Sports_Tracker/" + timestamp + "_session_tmp.db";

            File src_file = context.getDatabasePath("session_tmp.db");
            File dst_file = new File(savePath);
            FileUtils.copyFile(src_file, dst_file);

            //media scanner update
            FileUtils.scanMediaFiles(context, new String[]{savePath, savePath});
        }
    }

    //dismiss progress dialog
    public void dismissProgress() {
        // Checking isShowing keeps dismiss from being called on a dialog that is already closed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    //pre execute. UI thread
    @Override
    protected void onPreExecute() {
        int data_size = points.size() + nmeaData.size();
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        // A non-cancelable dialog stops the user from dismissing it while the copy is still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The start time feeds the benchmark logged in onPostExecute.
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... params) {
        String old_summary_tag;

        // execute must be given at least one string, since params[0] is read without a length
        // check.
        old_summary_tag = params[0];

        // write DB
        workoutHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        writeDb = workoutHelper.getWritableDatabase();

        if (workoutHelper != null && writeDb != null) {

            //read session_tmp.db
            sessionHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
            sessionDb = sessionHelper.getWritableDatabase();

            backupSessionDb();

            String condition;
            // Only rows with positive ids are counted; photos are not counted, so the percentage
            // can reach 100 before the photos are saved.
            condition = " where id > 0 ";
            totalCount = DatabaseUtils.countRowsInDatabase(context, sessionDb, "workout", condition);
            totalCount += DatabaseUtils.countRowsInDatabase(context, sessionDb, "nmea", condition);
            copiedCount = 0;

            // The snapshot is requested first so the main thread can take it while the copies run;
            // Add_Summary_Record then stores the map file names before those files exist.
            saveMapSnapshot();
            Add_Summary_Record();

            // copyNmea must run before copyWorkouts, because copyWorkouts counts the nmea rows
            // already written to set the nmea flag and size.
            copyNmea();
            savePlaces();

            long ss = System.currentTimeMillis();
            copyWorkouts();
            double dd = (System.currentTimeMillis() - ss);
            Log.v("GPSLogger", "Elapse write DB = " + (dd / 1000) + " s");

            // This update touches only the two place columns, which the summary rewrite in
            // copyWorkouts never writes, so the two updates do not overwrite each other.
            updatePlaces(summaryId, startPlace, endPlace);
            savePhotos();

            // All four handles are closed here, so no database work can follow in this task.
            writeDb.close();
            workoutHelper.close();
            sessionHelper.close();
            sessionDb.close();
        }
        return null;
    }

    public void saveMapSnapshot() {

        // An empty map path means no map image is wanted, and no snapshot is requested.
        if (mapPath.length() == 0) return;

        // The loop spins the background thread without sleeping; with a delay of 1500 the thread
        // is busy for about 1.5 s before the request is posted.
        if (gmapDelayMs != 0) {
            //busy-wait before taking the snapshot
            long ss = System.currentTimeMillis();
            while (true) {
                long elapse = System.currentTimeMillis() - ss;
                if (elapse >= gmapDelayMs) break;
            }
        }

        // The map is asked on the main thread, as it must be, and the snapshot arrives later
        // through this callback, so both map files may still be unwritten when the summary row
        // that names them is inserted.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                // The large file is scaled to 1024x768, while the preview is saved at the
                // snapshot's own size.
                BitmapUtil.saveScaledBitmap(context, mapLargePath, snapshot, 1024, 768, false);
                BitmapUtil.saveBitmap(context, mapPath, snapshot, false);
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                map.snapshot(callback);
            }
        });
    }

    // return jpeg ByteArray. quality is 90%
    public byte[] compressJpeg(Bitmap b) {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // Quality 90 on the 0 to 100 scale is applied to all three photo sizes.
        b.compress(Bitmap.CompressFormat.JPEG, 90, boas);   //0...100
        return boas.toByteArray();
    }

    public int readOrientation(String filename) {
        ExifInterface intf = null;
        try {
            // EXIF orientation values run from 1 to 8, and ExifInterface uses 0 for undefined, so
            // 0 cannot be told apart from a failed read.
            intf = new ExifInterface(filename);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Returns 0 when the file has no orientation tag, or cannot be read.
        return intf.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    // insert photo into DB using a compiled statement
    public void insertPhoto(Bitmap b, Bitmap m_bm, Bitmap tn_bm, int summary_id, int orientation, Bundle exif_info) {
        // The three bitmaps are stored as separate JPEG blobs: full size, thumbnail and medium
        // size.
        byte[] data = compressJpeg(b);
        byte[] tn = compressJpeg(tn_bm);
        byte[] data_m = compressJpeg(m_bm);         //medium size

        String exif_date = exif_info.getString(ExifInterface.TAG_DATETIME);
        String exif_lat = exif_info.getString(ExifInterface.TAG_GPS_LATITUDE);
        String exif_lat_direction = exif_info.getString(ExifInterface.TAG_GPS_LATITUDE_REF);
        String exif_lng = exif_info.getString(ExifInterface.TAG_GPS_LONGITUDE);
        String exif_lng_direction = exif_info.getString(ExifInterface.TAG_GPS_LONGITUDE_REF);

        // Missing tags become empty strings because SQLiteStatement.bindString rejects null
        // values.
        if (exif_date == null) exif_date = "";
        if (exif_lat == null) exif_lat = "";
        if (exif_lat_direction == null) exif_lat_direction = "";
        if (exif_lng == null) exif_lng = "";
        if (exif_lng_direction == null) exif_lng_direction = "";


        String sql = "insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M," +
                "DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)";
        // The statement is compiled for each photo and closed inside the try once it has executed.
        SQLiteStatement insertStmt = writeDb.compileStatement(sql);
        // If anything throws before setTransactionSuccessful, endTransaction in the finally block
        // rolls the insert back.
        writeDb.beginTransaction();
        try {
            insertStmt.clearBindings();
            insertStmt.bindLong(1, summary_id);
            insertStmt.bindBlob(2, data);
            insertStmt.bindBlob(3, tn);
            insertStmt.bindLong(4, orientation);
            insertStmt.bindBlob(5, data_m);
            insertStmt.bindString(6, exif_date);
            insertStmt.bindString(7, exif_lat);
            insertStmt.bindString(8, exif_lat_direction);
            insertStmt.bindString(9, exif_lng);
            insertStmt.bindString(10, exif_lng_direction);
            insertStmt.execute();
            insertStmt.close();
            writeDb.setTransactionSuccessful();
        } finally {
            writeDb.endTransaction();
        }
    }

    /**
     * insert a summary record to database. If id == -1, it is a new data to be inserted.
     * else update the data with corresponding ID. Return the actual ID in table
     *
     * @param id
     * @param starttime_ms
     * @param starttime
     * @param duration
     * @param distance
     * @param avg_speed
     * @param up
     * @param down
     * @param calorie
     * @param sporttype
     * @param gmap_small
     * @param note
     * @param gmap_large
     * @param has_nmea
     * @param workout_size
     * @param nmea_size
     * @return id
     */
    private long insertSummary(int id, long starttime_ms, String starttime, double duration, double distance, double avg_speed, double up, double down, double calorie, int sporttype,
                               String gmap_small, String note, String gmap_large, boolean has_nmea, int workout_size, int nmea_size) {
        // -1 is returned when there is no writable database, the same value that marks a new row.
        if (writeDb == null) return -1;

        int avg_speed_x10;
        // Average speed is rounded half up to one decimal: 12.345 gives 123.95, truncated to 123,
        // stored as 12.3, while 12.36 gives 124.1, truncated to 124, stored as 12.4.
        avg_speed_x10 = (int) (avg_speed * 10.0 + 0.5);
        avg_speed = avg_speed_x10;
        avg_speed = avg_speed / 10.0;

        // Distance in km is rounded to whole metres the same way: 5.12345 gives 5123.95, truncated
        // to 5123, stored as 5.123.
        int distance_m = (int) (distance * 1000.0 + 0.5);
        distance = distance_m / 1000.0;

        ContentValues initialValues = new ContentValues();
        initialValues.put("STARTTIME_MS", starttime_ms);
        initialValues.put("STARTTIME", starttime);
        initialValues.put("DURATION", duration);
        initialValues.put("DISTANCE", distance);
        initialValues.put("AVG_SPEED", avg_speed);

        initialValues.put("ELEVATION_GAIN", up);
        initialValues.put("ELEVATION_LOSS", down);
        initialValues.put("CALORIE", calorie);
        initialValues.put("SPORTTYPE", sporttype);

        initialValues.put("GMAP", gmap_small);
        initialValues.put("NOTE", note);
        initialValues.put("GMAP_L", gmap_large);
        initialValues.put("NMEA", has_nmea);
        initialValues.put("WORKOUT_SIZE", workout_size);
        initialValues.put("NMEA_SIZE", nmea_size);

        // The insert branch returns the new row id, or -1 on failure; the update branch returns
        // the given id whether or not a row matched it.
        if (id == -1) {     //new summary
            return writeDb.insert("summary", null, initialValues);
        } else {        //update summary
            writeDb.update("summary", initialValues, "ID=" + id, null);
            return id;
        }
    }

    /**
     * Only the two place id columns of the summary row are changed; the summary id is returned
     * unchanged.
     */
    private long updatePlaces(int summaryId, PlaceData startPlace, PlaceData endPlace) {
        if (writeDb == null) return -1;

        ContentValues initialValues = new ContentValues();
        initialValues.put("PLACE_ID_START", startPlace.rowId);
        initialValues.put("PLACE_ID_END", endPlace.rowId);
        writeDb.update("summary", initialValues, "ID=" + summaryId, null);
        return summaryId;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The guard avoids dividing by zero when nothing was counted. The clamp holds the value at
        // 100 because copiedCount counts every row read, while totalCount counts only rows with
        // positive ids; 300 of 1200 shows "25.00 %".
        if (totalCount != 0) {
            double perc = copiedCount * 100.0 / totalCount;
            if (perc > 100) perc = 100.0;
            String msg = String.format("%.2f %%", perc);
            progressDialog.setMessage(msg);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // The elapsed time runs from onPreExecute to here, so it covers the whole save, photos
        // included.
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("GPSLogger", "Benchmark write DB = " + elapsedMs + " ms");

        // The dialog is dismissed only while the activity is not finishing.
        if (!activity.isFinishing()) {
            dismissProgress();
        }

        // These are the session photo paths set by savePhotos, now handed to the media scanner.
        String[] arrayPhoto = new String[photoPaths.size()];
        arrayPhoto = photoPaths.toArray(arrayPhoto);

        //media scan
        FileUtils.scanMediaFiles(context, arrayPhoto);

        //notify listener
        listener.onResult("abc", 123);


    }

    /**
     * onResult is called once per save, on the UI thread, from onPostExecute.
     */
    public interface ResultListener {
        void onResult(String tag, int value);
    }
}
