/*
 * Runs one-off database maintenance on a background thread behind a non-cancelable progress
 * dialog, choosing the steps from three flags passed to the constructor. For the NMEA and
 * workout-size steps, it first adds columns to the summary table. It then walks every summary row
 * and writes a value computed from the nmea and workout tables. For indexes, it creates and
 * rebuilds the summary_id indexes. The database and helper are opened in doInBackground, shared
 * with the step methods through fields and closed at the end, so the step methods work only while
 * doInBackground runs. When the work is done, the listener is told on the main thread.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDbHelper;

public class DbOptimizeTask extends AsyncTask<String, Integer, Void> {
    WorkoutDbHelper helper;
    SQLiteDatabase database;
    Activity activity;
    Context context;

    ProgressDialog progressDialog;

    private OptimizeListener listener;

    /**
     * A true flag means the step is already done and is skipped; a false one makes doInBackground
     * run it.
     */
    boolean nmeaDone;
    boolean indexDone;
    boolean workoutSizeDone;

    public DbOptimizeTask(Context context, Activity activity, ProgressDialog progressDialog, boolean nmea_done, boolean index_done, boolean workoutsize_done) {
        this.context = context;
        this.nmeaDone = nmea_done;
        this.indexDone= index_done;
        this.workoutSizeDone = workoutsize_done;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    public void setListener(OptimizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The progress dialog is dismissed only while the activity is not finishing. The listener
        // is called in either case, with fixed arguments that carry no outcome, and must have been
        // set beforehand.
        if (!activity.isFinishing()) dismissProgress();
        listener.onResult("abc", 123);
    }

    public void addNmeaColumn() {

        helper.execute(database, "alter table summary add NMEA integer");
    }

    /**
     * Adds both size columns to summary; fillWorkoutSizes writes into them, so this must run
     * first.
     */
    public void addWorkoutSizeColumns() {
        helper.execute(database, "alter table summary add WORKOUT_SIZE integer");
        helper.execute(database, "alter table summary add NMEA_SIZE integer");
    }

    public void createIndexes() {
        Log.v("GPSLogger", "create index ...");
        // IF NOT EXISTS lets this step run again without failing on existing indexes; REINDEX then
        // rebuilds both, whether they are new or old.
        helper.execute(database,"CREATE INDEX  IF NOT EXISTS summaryindex on workout ( summary_id ) ");
        helper.execute(database,"CREATE INDEX  IF NOT EXISTS nmeaindex on nmea ( summary_id ) ");

        Log.v("GPSLogger", "reindex summaryindex ...");
        helper.execute(database,"REINDEX summaryindex");

        Log.v("GPSLogger", "reindex nmeaindex ...");
        helper.execute(database,"REINDEX nmeaindex");

    }

    /**
     * fill in NMEA flags based on hasNmeaData() in each summary
     */
    public void fillNmeaFlags() {
        // The NMEA column must exist before this runs, because it is read for every row and then
        // updated; that is why addNmeaColumn is called first.
        Cursor cursor = database.rawQuery("SELECT * FROM summary", null);

        if (cursor.moveToFirst()) {
            do {


                SummaryData summaryData = new SummaryData(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("STARTTIME")),
                        cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                        cursor.getDouble(cursor.getColumnIndex("DURATION")),
                        cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                        cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                        cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                        cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                        cursor.getString(cursor.getColumnIndex("GMAP")),
                        cursor.getString(cursor.getColumnIndex("NOTE")),
                        cursor.getString(cursor.getColumnIndex("GMAP_L")),
                        (cursor.getInt(cursor.getColumnIndex("NMEA")))==1,0,0 ) ;

                // Example: a summary with ID 7 and at least one nmea row with summary_id 7 gets
                // NMEA=1; one with none gets 0. If the nmea query fails, hasNmeaData returns false
                // and the row gets 0.
                int nmea=0;
                if (hasNmeaData( summaryData.getRowId()))  nmea = 1;

                ContentValues newRow = new ContentValues();
                newRow.put("NMEA", nmea);
                database.update("summary", newRow, "ID="+summaryData.getRowId(), null);
            } while (cursor.moveToNext());
        }
        if (cursor!= null) cursor.close();
    }

    /**
     * Add workout size and nmea size to all summary
     */
    protected void fillWorkoutSizes() {
        // Also reads the NMEA column, so it depends on that column already existing, whether from
        // this run's NMEA step or an earlier one.
        Cursor cursor = database.rawQuery("SELECT * FROM summary", null);

        if (cursor.moveToFirst()) {
            do {
                SummaryData summaryData = new SummaryData(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("STARTTIME")),
                        cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                        cursor.getDouble(cursor.getColumnIndex("DURATION")),
                        cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                        cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                        cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                        cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                        cursor.getString(cursor.getColumnIndex("GMAP")),
                        cursor.getString(cursor.getColumnIndex("NOTE")),
                        cursor.getString(cursor.getColumnIndex("GMAP_L")),
                        (cursor.getInt(cursor.getColumnIndex("NMEA")))==1,0,0 ) ;

                // Example: a summary with 350 workout rows and no nmea rows gets WORKOUT_SIZE=350
                // and NMEA_SIZE=0. A failed count gives 0.
                int workout_size = countRows("workout", summaryData.getRowId());
                int nmea_size = countRows("nmea", summaryData.getRowId());

                // workoutSize and nmeaSize are set only on this local object for the log line below;
                // the database gets the values through newRow.
                summaryData.workoutSize = workout_size;
                summaryData.nmeaSize = nmea_size;

                ContentValues newRow = new ContentValues();
                newRow.put("WORKOUT_SIZE", workout_size);
                newRow.put("NMEA_SIZE", nmea_size);
                database.update("summary", newRow, "ID="+summaryData.getRowId(), null);
                Log.v("GPSLogger", "SummaryID="+summaryData.getRowId() + " workout size="+summaryData.workoutSize + " nmea size="+summaryData.nmeaSize);
            } while (cursor.moveToNext());
        }
        if (cursor!= null) cursor.close();
    }

    public boolean hasNmeaData(int summary_id) {
        boolean result = false;

        try {
            Cursor c = database.rawQuery("SELECT * FROM nmea where summary_id=" + summary_id, null);

            // moveToFirst is true only if at least one row matched; any exception is logged and
            // leaves the result false.
            result = c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            Log.i("GPSLogger", ex.getMessage());
        }

        return result;
    }

    /**
     * get row count of the given table (workout or nmea) for a summary
     */
    public int countRows(String tablename, int summary_id) {
        int result = 0;
        try {
            // tablename is joined into the SQL text, so it must be a plain table name; the callers
            // here pass only "workout" and "nmea".
            Cursor c = database.rawQuery("SELECT count(*) FROM " + tablename + " where summary_id=" + summary_id, null);
            // count(*) returns one row; if it does not, the guard keeps the result at 0.
            if (c.moveToFirst())  result = c.getInt(0);
            c.close();
        } catch (Exception ex) {
            Log.i("GPSLogger", ex.getMessage());
        }
        return result;
    }

    public void dismissProgress() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground; the dialog cannot be cancelled, so it
        // stays up until onPostExecute.
        progressDialog.setTitle(context.getString(R.string.DB_OPTIMIZATION)+"...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        // execute must be called with at least one argument, since strings[0] is read.
        String s = strings[0];
        // Opens workout.db at version 1 through the helper; the steps below share this connection
        // through fields.
        helper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = helper.getWritableDatabase();
        if (helper != null && database != null) {
            // Order matters: the NMEA column is added before fillWorkoutSizes reads it, and the
            // indexes are built last.
            if (nmeaDone==false) {
                Log.v("GPSLogger", "Add nmea column");
                addNmeaColumn();
                fillNmeaFlags();
            }
            if (workoutSizeDone==false) {
                Log.v("GPSLogger", "Add workoutsize column");
                addWorkoutSizeColumns();
                fillWorkoutSizes();
            }

            if (indexDone==false) {
                createIndexes();
            }
            // Both are closed only inside this branch, after every chosen step has run.
            database.close();
            helper.close();
        }

        return null;
    }

    public interface OptimizeListener {
        void onResult(String result, int value);
    }


}
