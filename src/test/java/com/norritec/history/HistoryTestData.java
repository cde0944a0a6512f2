package com.norritec.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.norritec.TestFiles;
import com.norritec.db.DbUpgradeV2ToV3;
import com.norritec.db.DbUpgradeV3ToV4;
import com.norritec.db.DbUpgradeV4ToV5;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds workout.db the way the app does (setup, then the schema upgrades the main screen runs)
 * and inserts sessions with plain SQL in that schema.
 */
class HistoryTestData {
    static void createSchema(Context c) throws Exception {
        TestFiles.clearFileProviderCache();
        WorkoutDatabase.setupDatabase(c, false);
        new DbUpgradeV2ToV3(c).upgrade();
        new DbUpgradeV3ToV4(c).upgrade();
        new DbUpgradeV4ToV5(c).upgrade();
        ArrayList<String> cols = WorkoutDatabase.listColumns(c, "summary");
        for (String col : new String[]{"NMEA", "WORKOUT_SIZE", "NMEA_SIZE"}) {
            if (!cols.contains(col)) WorkoutDatabase.addColumn(c, "summary", col + " integer");
        }
    }

    /**
     * One session of sport type 1 starting at start (yyyyMMddHHmmss, local time) with points
     * one second apart; returns its summary ID.
     */
    static int addSession(Context c, String start, double km, double seconds, String note, int points) throws Exception {
        long ms = new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime();
        SQLiteDatabase db = new WorkoutDbHelper(c, "workout.db", null, 1).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("STARTTIME_MS", ms);
        v.put("STARTTIME", start);
        v.put("DURATION", seconds);
        v.put("DISTANCE", km);
        v.put("AVG_SPEED", km / seconds * 3600);
        v.put("ELEVATION_GAIN", 12.0);
        v.put("ELEVATION_LOSS", 3.0);
        v.put("CALORIE", 0.0);
        v.put("SPORTTYPE", 1);
        v.put("GMAP", "");
        v.put("NOTE", note);
        v.put("GMAP_L", "");
        v.put("NMEA", 0);
        v.put("WORKOUT_SIZE", points);
        v.put("NMEA_SIZE", 0);
        int id = (int) db.insert("summary", null, v);
        for (int i = 0; i < points; i++) {
            ContentValues w = new ContentValues();
            w.put("SUMMARY_ID", id);
            w.put("TIMESTAMP", (double) (ms + i * 1000L));
            w.put("LATITUDE", 25.0 + i * 0.0001);
            w.put("LONGITUDE", 121.5);
            w.put("ALTIUDE", 10.0 + i);
            w.put("SPEED", 10.0 + i % 5);
            w.put("DISTANCE", i * 0.003);
            w.put("HR", 0);
            db.insert("workout", null, w);
        }
        db.close();
        return id;
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
    static void press(android.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for the app's AsyncTasks. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
