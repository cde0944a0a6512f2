/*
 * Saves a snapshot of a map as two image files and records their names in one summary row of the
 * workout database. doInBackground opens the database, waits three seconds, picks the two file
 * names, then posts takeMapSnapshot to the main thread. It then blocks on a latch until the
 * snapshot callback has written both files, updates the summary row and closes the database.
 * onPostExecute logs the total time and signals the caller's handler with message 0.
 */
package com.norritec.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.BitmapUtil;
import com.norritec.misc.FileUtils;
import com.norritec.mysportstracker.Myapp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MapSnapshotTask extends AsyncTask<String, Integer, Void> {
    Context context;
    String fileName;
    String largeFileName;
    Handler handler;
    GoogleMap map;
    long startTime, elapsedTime;
    int workoutId;
    Myapp app;
    CountDownLatch snapshotWritten = new CountDownLatch(1); // counted down once both files are written

    WorkoutDbHelper dbHelper;
    SQLiteDatabase db;

    public MapSnapshotTask(Context this_activity, Activity activity, ArrayList<WorkoutData> arrayList, int mWorkoutId, GoogleMap myMap, Polyline p, Handler h) {
        context = this_activity;
        workoutId = mWorkoutId;
        map = myMap;
        handler = h;
        app = (Myapp) activity.getApplication();
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    // busy-waits for the given number of seconds
    void waitSeconds(int num_sec) {
        long last_ms = System.currentTimeMillis();
        while (num_sec > 0) {
            long current = System.currentTimeMillis();
            // A second is counted only after more than 1000 ms have passed since the last count,
            // so waitSeconds(3) takes a little over three seconds. The loop spins without
            // sleeping, keeping this thread busy throughout.
            if ((current - last_ms) > 1000) {
                num_sec--;
                last_ms = current;
            }
        }
    }

    private void updateSummaryRecord() {
        ContentValues values = new ContentValues();

        // names of the image files in the files dir
        values.put("GMAP", FileUtils.getFileName(fileName));
        values.put("GMAP_L", FileUtils.getFileName(largeFileName));

        // Matches the row whose ID equals workoutId; only the two image-name columns change.
        db.update("summary", values, "ID=" + workoutId, null);
    }

    @Override
    protected Void doInBackground(String... params) {
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();

        if ((dbHelper == null) || (db == null)) {
            return null;
        }
        Log.v("GPSLogger", "TaskSnapShot()");
        waitSeconds(3);

        // If creating a file name throws, the exception is only printed and the task carries on.
        try {
            fileName = BitmapUtil.createImageFile(app.getFilesDirPath(context));
            largeFileName = BitmapUtil.createImageFile(app.getFilesDirPath(context));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The map takes calls on the main thread only, and delivers the snapshot later through a
        // callback that writes the images; this thread waits for both files before the update
        // below stores their names.
        new Handler(Looper.getMainLooper()).post(this::takeMapSnapshot);
        try {
            snapshotWritten.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs after the latch, so the row gets the names once both files have been written,
        // unless the wait was interrupted.
        updateSummaryRecord();

        // Close the database
        db.close();
        dbHelper.close();

        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    public void takeMapSnapshot() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                // The large file name is passed to saveScaledBitmap with 1024 and 768, and the
                // other to saveBitmap. Both writes run on the main thread inside the callback.
                BitmapUtil.saveScaledBitmap(context, largeFileName, snapshot, 1024, 768, false);
                BitmapUtil.saveBitmap(context, fileName, snapshot, false);
                snapshotWritten.countDown();
            }
        };

        map.snapshot(callback);
    }

    @Override
    protected void onPostExecute(Void unused) {
        // startTime was set in onPreExecute, so this span also covers the three-second wait and
        // the snapshot, not only the database write.
        elapsedTime = System.currentTimeMillis() - startTime;
        Log.v("GPSLogger", "Benchmark write DB = " + elapsedTime + " ms");

        // A null handler is allowed; in that case only the timing is logged.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
