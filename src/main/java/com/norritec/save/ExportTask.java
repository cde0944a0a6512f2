/*
 * Exports one recorded workout, chosen by summaryId, from a local SQLite database into track files
 * (CSV, KML, GPX, NMEA text, TCX, fitlog) on a background thread. doInBackground opens the
 * database and then calls one writer for each bit set in exportFlags. Each writer queries the
 * workout or nmea rows of that summary and streams them into a file under the app's share path. It
 * records the file's absolute path in its own field only once the whole file is written. Writers
 * publish progress every 50 rows, and this advances a progress bar on the activity. onPostExecute
 * collects the non-empty paths, sends them to a media scan and hands them to the listener, so
 * exportFlags and the listener must be set before the task runs and finishes.
 */
package com.norritec.save;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritec.data.TimeFormat;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DistanceAccumulator;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.FileUtils;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The String parameter is the base file name without extension, progress values are row counts,
 * and there is no result. The UI callbacks look up progressBar2 and saving_file_tv in activity, so
 * that activity must contain both views.
 */
public class ExportTask extends AsyncTask<String, Integer, Void> {
    /**
     * Called once in onPostExecute with the exported paths, with no null check there, so
     * setListener must run before the task finishes.
     */
    private ExportListener listener;
    /**
     * Bit set that chooses the formats: 1 KML, 2 GPX, 4 CSV, 8 NMEA, 16 TCX, 32 fitlog, 64
     * writeOther. For example, 6 writes CSV and then GPX, and 0 writes nothing, so the listener
     * receives an empty array.
     */
    protected int exportFlags = 0;

    /**
     * context supplies strings, resources and the locale to restore afterwards; activity is used
     * only to find the progress views.
     */
    Context context;
    Activity activity;
    /**
     * Both are created in doInBackground and closed at its end, and every writer reads through
     * database, so the writers only work while doInBackground is running.
     */
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;
    /**
     * summary supplies the TCX lap distance; summaryId selects the rows of workout and nmea that
     * belong to this export.
     */
    SummaryData summary;
    int summaryId;
    /**
     * Supplies the KML line colour and the switches for the data-point and distance-marker
     * folders.
     */
    KMLSetting kmlSetting;
    /**
     * Application object that gives the share directory and the unit system used for distance
     * markers.
     */
    Myapp app;


    /**
     * onPreExecute uses this as the bar's maximum, so the value present when the task starts is
     * the one used.
     */
    int maxProgress = 0;

    /**
     * Each path stays empty unless its writer reached the end of its try block. onPostExecute
     * shares only the non-empty ones, so a format that failed is left out of the result.
     */
    String gpxPath = "";
    String csvPath = "";
    String kmlPath = "";
    String nmeaPath = "";
    String tcxPath = "";
    String fitlogPath = "";
    String extraPath = "";


    /**
     * Only stores the inputs; no database or file work happens until the task runs.
     */
    public ExportTask(Context ctx, Activity act, SummaryData summary, int summaryId, KMLSetting kmlSetting) {
        this.context = ctx;
        this.activity = act;
        this.summary = summary;
        this.summaryId = summaryId;
        this.kmlSetting = kmlSetting;
        // The application context is cast to Myapp, so the task needs that application class to be
        // the running one.
        app = (Myapp) ctx.getApplicationContext();
    }

    public void setListener(ExportListener l) {
        this.listener = l;
    }

    /**
     * Read the NMEA sentence of the current cursor row
     *
     * @param c Cursor
     * @return sentence, or "" if none
     */
    public String readSentence(Cursor c) {
        String ret = "";
        if (c == null) {
            return ret;
        }
        ret = c.getString(c.getColumnIndex("SENTENCE"));
        // A null cursor and a null SENTENCE value both give an empty string, so writeNmea can
        // append the result without checks.
        if (ret == null) ret = "";
        return ret;
    }

    /**
     * Writes a GPX 1.1 file with one track and one segment, holding one trkpt per workout row in
     * query order: latitude and longitude to six decimals, elevation to one decimal, and an ISO
     * timestamp.
     */
    protected void writeGpx(String filename) {

        // The configuration locale is captured so the default can be put back at the end. That
        // restore comes after the try/catch, so it also runs when writing fails.
        Locale current = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);           // GPX Track point and elevation use US format always

        CGPSPoint p;

        // The share directory is created when missing, parents included, before any file is opened
        // in it.
        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        new SimpleDateFormat("yyyyMMddHHmmss").format(summary.timestamp);
        String fn;
        fn = filename + ".gpx";


        try {
            // Reads the first row only to get the start time for the track name. With no rows it
            // throws before the file is made, and the catch below leaves gpxPath empty.
            p = readPointAt(c, 0);
            // The name is the caller's base name plus .gpx. createNewFile leaves an existing file
            // in place, and FileOutputStream then truncates it, so exporting again overwrites the
            // earlier file.
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // No charset is given, so the platform default is used, which is UTF-8 on Android and
            // matches the encoding declared in the header.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n");
            myOutWriter.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"GPSLog\" version=\"1.1\"\r\n");
            myOutWriter.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
            myOutWriter.append("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\r\n");
            myOutWriter.append("xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\r\n");
            // The track name is "1 (" followed by the start time in local yyyy-MM-dd HH:mm:ss
            // form. SimpleDateFormat.format accepts p.time as a Long of milliseconds since the
            // epoch.
            myOutWriter.append("<trk>\r\n<name>1 (" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.time) + ")" + "</name>\r\n<number>1</number>\r\n<trkseg>\r\n");
            int count = 0;

            // The earlier cursor is closed before it is replaced; the last one is closed after the
            // try block.
            c.close();
            // A new cursor is placed before its first row, so moveToFirst and moveToNext walk
            // every row from the start.
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    // Progress is published before the 51st, 101st and later rows are written,
                    // never at row 0. For 120 rows that happens at counts 50 and 100.
                    if (count != 0 && count % 50 == 0) {
                        publishProgress(count);  // call onProgressUpdate
                    }
                    p = readPoint(c);
                    String line;
                    // With the US default locale, %.6f always uses a dot, so 48.1234567 becomes
                    // "48.123457".
                    line = String.format("<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele>", p.latitude, p.longitude, p.altitude);
                    line += String.format("<time>%s</time></trkpt>\r\n", TimeFormat.toIsoTimestamp(p.time));
                    myOutWriter.append(line);
                    count++;

                } while (c.moveToNext());
            }

            myOutWriter.append("</trkseg>\r\n</trk>\r\n<extensions></extensions>\r\n</gpx>");

            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask GPX", "write completed");
            // The path is set only after both close calls succeed, so a half-written file is never
            // reported.
            gpxPath = file.getAbsolutePath();
        } catch (Exception e) {
            // Any exception inside the try ends the GPX export here, an empty result among them,
            // and gpxPath stays empty.
            Log.e("AyncTask GPX Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }
        Locale.setDefault(current);
    }


    /**
     * Copies the stored NMEA sentences of this summary, in query order, into a .txt file encoded
     * as windows-1252. Each sentence is appended as it is, with nothing added between sentences,
     * so the file has line breaks only where the stored text has them.
     */
    protected void writeNmea(String filename) {
        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }

        String fn;
        fn = filename + ".txt";

        // Declared outside the try so that the cursor can be closed after a failure. Unlike the
        // other writers, an nmea query with no rows still produces an empty file and sets
        // nmeaPath.
        Cursor c = null;

        try {
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "windows-1252");

            int count = 0;

            c = database.rawQuery("SELECT * FROM nmea where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    String line;
                    line = this.readSentence(c);
                    myOutWriter.append(line);
                    // Here progress is published after the row is appended, with the same 50-row
                    // step as the other writers.
                    if (count != 0 && count % 50 == 0) {
                        publishProgress(count);  // call onProgressUpdate
                    }
                    count++;
                } while (c.moveToNext());
            }

            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask nmea", "write completed");
            nmeaPath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask nmea Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Writes a TrainingCenterDatabase file with one activity of sport Other and one lap. The
     * header values come from the first and last rows. Each row then becomes a Trackpoint with
     * time, position, altitude and a running distance.
     */
    protected void writeTcx(String filename) {

        Locale current = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);           // TCX Track point and elevation use US format always

        CGPSPoint p;

        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        new SimpleDateFormat("yyyyMMddHHmmss").format(summary.timestamp);

        String fn = filename + ".tcx";


        try {
            // p holds the first point for the Id, lap StartTime and elapsed-time calculation below.
            // With no rows it throws before the file is made.
            p = readPointAt(c, 0);
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\r\n");
            myOutWriter.append("<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"\r\n");
            myOutWriter.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n");
            myOutWriter.append("xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 \r\n");
            myOutWriter.append("http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">\r\n");
            myOutWriter.append("<Activities>\r\n");
            myOutWriter.append("<Activity Sport=\"Other\">\r\n");
            // The first point's time is used both as the activity Id and as the lap StartTime, so
            // two exports of the same workout carry the same Id.
            myOutWriter.append(String.format("<Id>%s</Id>\r\n", TimeFormat.toIsoTimestamp(p.time)));

            myOutWriter.append(String.format("<Lap StartTime=\"%s\">\r\n", TimeFormat.toIsoTimestamp(p.time)));


            // A fresh cursor is queried to count the rows and read the last one.
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            // nRecord is at least 1 here, because readPointAt(c, 0) above throws on an empty
            // result. With one row, nRecord - 1 is 0, so both branches read the same row.
            int nRecord = c.getCount();
            CGPSPoint p_last;
            if (nRecord != 1) {
                p_last = readPointAt(c, nRecord - 1);   // p_last = last point
            } else p_last = readPointAt(c, 0);   // only 1 record, p_last = first point

            // Elapsed time is the last row's time minus the first row's time, formatted by
            // TimeFormat; for a single row the difference is zero.
            String time = TimeFormat.formatElapsedSeconds(p_last.time, p.time);
            myOutWriter.append("<TotalTimeSeconds>" + time + "</TotalTimeSeconds>\r\n");
            // The lap distance comes from the summary record rather than from the rows, so it is
            // independent of the per-point totals written below.
            myOutWriter.append("<DistanceMeters>" + summary.formatDistanceMeters(context) + "</DistanceMeters>\r\n");

            myOutWriter.append("<Calories>0</Calories>\r\n");
            myOutWriter.append("<Intensity>Active</Intensity>\r\n");
            myOutWriter.append("<TriggerMethod>Distance</TriggerMethod>\r\n");
            myOutWriter.append("\t<Track>\r\n");

            // Every row is fed to the accumulator in order, and its total after each addPoint
            // becomes that point's DistanceMeters.
            DistanceAccumulator da = new DistanceAccumulator();


            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int count = 0;
                do {
                    if (count != 0 && count % 50 == 0) {
                        publishProgress(count);  // call onProgressUpdate
                    }
                    // readPointAt(c, count) moves to the row the loop is already on, because count
                    // rises with each moveToNext. moveToNext then continues from that same
                    // position.
                    p = readPointAt(c, count);

                    da.addPoint(p, count);
                    myOutWriter.append("\t\t<Trackpoint>\r\n");
                    myOutWriter.append("\t\t\t<Time>" + TimeFormat.toIsoTimestamp(p.time) + "</Time>\r\n");
                    myOutWriter.append("\t\t\t<Position>\r\n");
                    // With the US locale %f prints six decimals with a dot, so 2.5 becomes
                    // "2.500000".
                    myOutWriter.append(String.format("\t\t\t\t<LatitudeDegrees>%f</LatitudeDegrees>\r\n", p.latitude));
                    myOutWriter.append(String.format("\t\t\t\t<LongitudeDegrees>%f</LongitudeDegrees>\r\n", p.longitude));
                    myOutWriter.append("\t\t\t</Position>\r\n");
                    myOutWriter.append(String.format("\t\t\t<AltitudeMeters>%f</AltitudeMeters>\r\n", p.altitude));
                    myOutWriter.append(String.format("\t\t\t<DistanceMeters>%f</DistanceMeters>\r\n", da.getTotalDistance()));
                    myOutWriter.append("\t\t\t<SensorState>Present</SensorState>\r\n");
                    myOutWriter.append("\t\t</Trackpoint>\r\n");
                    count++;
                } while (c.moveToNext());
            }
            myOutWriter.append("</Track>\r\n</Lap>\r\n</Activity>\r\n</Activities>\r\n</TrainingCenterDatabase>");
            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask TCX", "write completed");
            tcxPath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask TCX Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }
        Locale.setDefault(current);
    }

    /**
     * Runs on the UI thread before doInBackground and shows the bar at zero together with the
     * saving label.
     */
    @Override
    protected void onPreExecute() {

        ProgressBar pb_save = activity.findViewById(R.id.progressBar2);
        pb_save.setVisibility(View.VISIBLE);
        // ProgressBar clamps later setProgress calls to this maximum.
        pb_save.setMax(maxProgress);
        pb_save.setProgress(0);
        TextView tv_progress = activity.findViewById(R.id.saving_file_tv);
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText(context.getString(R.string.SAVING));
    }

    /**
     * Runs off the UI thread. The writers run one after another in a fixed order (CSV, KML, GPX,
     * NMEA, TCX, fitlog, other), whatever the bit order. Each writer catches the exceptions raised
     * inside its own try block, so one failing format does not stop the next.
     */
    @Override
    protected Void doInBackground(String... params) {
        // Opens workout.db at version 1 through WorkoutDbHelper. This one connection is shared by
        // every writer and closed after the last one.
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();
        if (dbHelper == null || database == null) return null;

        // params[0] is the base name, and each writer appends its own extension, so execute must
        // be given at least one string.
        String filename = params[0];
        if ((exportFlags & 4) == 4) {           // CSV
            writeCsv(filename);
        }
        if ((exportFlags & 1) == 1) {           // KML
            writeKml(filename, true);
        }
        if ((exportFlags & 2) == 2) {           // GPX
            writeGpx(filename);
        }
        if ((exportFlags & 8) == 8) {           // NMEA
            writeNmea(filename);
        }
        if ((exportFlags & 16) == 16) {         // TCX
            writeTcx(filename);
        }
        if ((exportFlags & 32) == 32) {         // fitlog
            writeFitlog(filename);
        }
        if ((exportFlags & 64) == 64) {         // other
            writeOther(filename);
        }
        database.close();
        dbHelper.close();
        return null;
    }

    /**
     * Writes a FitnessWorkbook logbook with one activity and one track. Each row becomes a pt
     * element with the seconds since the first point, latitude, longitude and elevation.
     */
    protected void writeFitlog(String filename) {

        Locale current = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);           // fitlog Track point and elevation use US format always

        CGPSPoint p;

        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        new SimpleDateFormat("yyyyMMddHHmmss").format(summary.timestamp);
        String fn;

        fn = filename + ".fitlog";


        try {
            // With no rows this throws before the file is made.
            p = readPointAt(c, 0);
            // startTime is the reference for tm, so the first point is always written as 0.000000.
            long startTime = p.time;
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            myOutWriter.append("<FitnessWorkbook xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
            myOutWriter.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n");
            myOutWriter.append("xmlns=\"http://www.zonefivesoftware.com/xmlschemas/FitnessLogbook/v2\">\r\n");
            myOutWriter.append("<AthleteLog>\r\n");
            myOutWriter.append(String.format("<Activity StartTime=\"%s\">\r\n", TimeFormat.toIsoTimestamp(p.time)));
            myOutWriter.append(String.format("<Track StartTime=\"%s\">\r\n",TimeFormat.toIsoTimestamp(p.time)));

            int count = 0;
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    if (count != 0 && count % 50 == 0) {
                        publishProgress(count);  // call onProgressUpdate
                    }
                    p = readPoint(c);
                    // Times are in milliseconds, so a point 2,500 ms after the start gives tm
                    // 2.500000.
                    double time_diff = (p.time - startTime) / 1000.0;   // time since first point (s)
                    String line;
                    line = String.format("\t<pt tm=\"%f\" lat=\"%f\" lon=\"%f\" ele=\"%f\" />\r\n",  time_diff , p.latitude, p.longitude, p.altitude);
                    myOutWriter.append(line);
                    count++;
                } while (c.moveToNext());
            }
            myOutWriter.append("</Track>\r\n");
            myOutWriter.append("</Activity>\r\n");
            myOutWriter.append("</AthleteLog>\r\n");
            myOutWriter.append("</FitnessWorkbook>\r\n");

            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask Fitlog", "write completed");
            fitlogPath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask Fitlog Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }
        Locale.setDefault(current);
    }

    /**
     * Read Point from cursor and return that point
     *
     * @param c Cursor
     * @return cgpsPoint
     */
    public CGPSPoint readPoint(Cursor c) {
        // Reads the row the cursor is on without moving it, so callers drive the iteration with
        // moveToFirst and moveToNext. Columns are looked up by name on every call, and TIMESTAMP
        // is read as a double and truncated to a long of milliseconds.
        if (c == null) {
            return new CGPSPoint(context);
        }
        CGPSPoint p = new CGPSPoint(context);
        p.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
        p.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
        p.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
        p.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
        p.speed = c.getDouble(c.getColumnIndex("SPEED"));
        p.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
        return p;
    }

    /**
     * read nth point from cursor
     *
     * @param c Cursor
     * @param n n'th sqlite index (starts from 0)
     * @return cgpsPoint
     */
    public CGPSPoint readPointAt(Cursor c, int n) {
        // Differs from readPoint only in moving to row n first. moveToPosition returns false for a
        // row outside the result, such as 0 on an empty query, and the column reads then throw.
        // The writers rely on that throw to abandon an export that has no rows.
        if (c == null) {
            return new CGPSPoint(context);
        }
        c.moveToPosition(n);
        CGPSPoint p = new CGPSPoint(context);
        p.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
        p.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
        p.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
        p.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
        p.speed = c.getDouble(c.getColumnIndex("SPEED"));
        p.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
        return p;
    }

    /**
     * Writes tab-separated UTF-16LE text that starts with a byte order mark. A header of localized
     * column names with units comes first, then one line per point with local time, formatted
     * position, altitude, speed since the previous point and running distance. Unlike the XML
     * writers, it does not change the default locale.
     */
    protected void writeCsv(String filename) {

        CGPSPoint p;
        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        new SimpleDateFormat("yyyyMMddHHmmss").format(summary.timestamp);
        String fn = filename + ".csv";

        try {
            // The first point is read only for the unit labels in the header. With no rows it
            // throws before the file is made.
            p = readPointAt(c, 0);
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);

            // 0xFF 0xFE is the UTF-16LE byte order mark. It is written as raw bytes because the
            // UTF-16LE charset does not emit one itself.
            byte[] bom = new byte[]{(byte) 0xFF, (byte) 0xFE};
            fOut.write(bom);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-16LE");

            myOutWriter.append(context.getString(R.string.TIME) + "\t" +
                    context.getString(R.string.LATITIUDE) + "\t" +
                    context.getString(R.string.LONGITUDE) + "\t" +
                    context.getString(R.string.ALTITUDE) + " (" + p.getAltitudeUnit(context) + ")\t" +
                    context.getString(R.string.SPEED) + " (" + p.getSpeedUnit(context) + ")\t" +
                    context.getString(R.string.TOT_DIST) + " (" + p.getDistanceUnit(context) + ")\r\n");
            // State carried from one row to the next. It is refreshed at the end of every row, the
            // first one included.
            double oldLat = 0.0, oldLon = 0.0;
            double diff_distance = 0.0;
            double total_distance = 0.0;
            long old_time = 0;

            int count = 0;
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    if (count != 0 && count % 50 == 0) {
                        publishProgress(count);  // call onProgressUpdate
                    }
                    p = readPoint(c);
                    long time = p.time;
                    String line;
                    String lat = p.formatLatitude();
                    String lon = p.formatLongitude();
                    String alt = p.formatAltitude();

                    if (count == 0) {   // first point, no speed, no distance
                        line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.time) + "\t" + lat + "\t" + lon + "\t" + alt + "\t0.0\t" + "0.000\r\n";
                    } else    // speed and distance calculation needed
                    {
                        // Distance from the previous row's position to this one.
                        diff_distance = p.greatCircleDistance(oldLat, oldLon, p.latitude, p.longitude);

                        // calculate speed
                        String speed_str;
                        if (old_time == p.time) {
                            speed_str = p.formatSpeedFromMs(0.0);
                        } else {
                            // Speed is distance over elapsed milliseconds, scaled to seconds: 50
                            // over 10,000 ms gives 50 * 1000 / 10000 = 5.0. Equal timestamps take
                            // the branch above and show 0.0 instead of an infinite or NaN value.
                            speed_str = p.formatSpeedFromMs(diff_distance * 1000.0 / (p.time - old_time));
                        }
                        // The running total adds diff_distance divided by 1000, so a step of 50
                        // adds 0.05.
                        total_distance += diff_distance / 1000.0;
                        line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.time) + "\t" + lat + "\t" + lon + "\t" + alt + "\t" + speed_str + "\t" + p.formatDistanceValue(total_distance) + "\r\n";
                    }
                    myOutWriter.append(line);
                    oldLat = p.latitude;
                    oldLon = p.longitude;
                    old_time = p.time;
                    count++;
                } while (c.moveToNext());
            }

            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask CSV", "write completed");
            csvPath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Writes a KML document in this order: a LineString of all points in the kmlSetting colour,
     * shared marker styles, an optional folder of per-point placemarks, an optional folder of
     * distance markers, then the start and finish placemarks.
     */
    protected void writeKml(String filename, boolean showdata) {

        Locale current = context.getResources().getConfiguration().locale;
        Locale.setDefault(Locale.US);           // KML Track point and elevation use US format always

        CGPSPoint p, p_first;
        File _root = new File(app.getSharePath());
        if (!_root.exists()) {
            _root.mkdirs();
        }
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);

        new SimpleDateFormat("yyyyMMddHHmmss").format(summary.timestamp);

        String fn;
        fn = filename + ".kml";

        try {
            // With no rows this throws before the file is made.
            p = readPointAt(c, 0);
            File file = new File(app.getSharePath() + "/" + fn);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            String out;
            myOutWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            myOutWriter.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\"\r\n");
            myOutWriter.append("  xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\r\n  xmlns:kml=\"http://www.opengis.net/kml/2.2\"\r\n  xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n");

            // The base file name is HTML-escaped because it is placed as element text.
            myOutWriter.append("<Document>" + "<name>" + TextUtils.htmlEncode(filename) + "</name>" + "\r\n");
            myOutWriter.append("<description></description>\r\n");

            myOutWriter.append("<Style id=\"lineStyle\"><LineStyle><color>" + kmlSetting.getColorHex(192) + "</color><width>3</width></LineStyle></Style>\r\n");

            myOutWriter.append("<Placemark><name></name>\r\n");
            myOutWriter.append("<styleUrl>#lineStyle</styleUrl>\r\n<LineString><tessellate>1</tessellate>\r\n");

            myOutWriter.append("<coordinates>\r\n");

            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {

                do {
                    p = readPoint(c);
                    // KML coordinates put longitude first, then latitude and altitude, so a point
                    // at latitude 10.5, longitude 20.25 and altitude 3 becomes
                    // "20.250000,10.500000,3.00".
                    out = String.format("\t\t\t%.6f,%.6f,%.2f\r\n", p.longitude, p.latitude, p.altitude);
                    myOutWriter.append(out);
                } while (c.moveToNext());
            }

            myOutWriter.append("</coordinates>\r\n</LineString>\r\n</Placemark>\r\n");

            myOutWriter.append("<Style id=\"flag_marker\">\r\n<IconStyle>\r\n");
            myOutWriter.append("\t<scale>1.2</scale>" +
                    "\t\t<Icon>\r\n\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\r\n\t\t</Icon>" +
                    "\r\n\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n</IconStyle>\r\n" +
                    "<LabelStyle><color>ff00ffff</color></LabelStyle>\r\n" +
                    "<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n" +
                    "<ListStyle></ListStyle>\r\n</Style>\r\n");

            myOutWriter.append("<Style id=\"man_marker\">\r\n<IconStyle>\r\n");
            myOutWriter.append("\t<scale>1.2</scale>\r\n\t\t<Icon>\r\n\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/man.png</href>\r\n\t\t</Icon>\r\n\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n</IconStyle>\r\n<LabelStyle><color>ff00ffff</color></LabelStyle>\r\n<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n</Style>\r\n");

            myOutWriter.append("<Style id=\"sn_placemark_circle\">\r\n<IconStyle><color>99ffffff</color><scale>0.6</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href></Icon></IconStyle>\r\n<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n</Style>\r\n");
            myOutWriter.append("<Style id=\"sh_placemark_circle_highlight\">\r\n<IconStyle><color>99ffffff</color><scale>0.6</scale>\r\n\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle_highlight.png</href></Icon>\r\n</IconStyle>\r\n<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n</Style>\r\n<StyleMap id=\"msn_placemark_circle\">\r\n<Pair><key>normal</key><styleUrl>#sn_placemark_circle</styleUrl></Pair>\r\n<Pair><key>highlight</key><styleUrl>#sh_placemark_circle_highlight</styleUrl></Pair>\r\n</StyleMap>\r\n");

            myOutWriter.append("<Style id=\"Distance_mark\"><IconStyle><scale>1.0</scale><Icon><href>http://maps.google.com/mapfiles/kml/paddle/pink-blank.png</href></Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\" /></IconStyle><LabelStyle><color>ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]</text>\t\t</BalloonStyle></Style>");

            // p_first is the reference time for every elapsed value in the placemarks below. The
            // cursor has already been run to its end by the line loop, so each later section calls
            // moveToFirst again.
            p_first = readPointAt(c, 0);
            readPointAt(c, c.getCount() - 1);

            myOutWriter.append("<Folder><name>Data</name><open>0</open>\r\n");
            // write data points
            if (kmlSetting.showDataPoint) {
                double diff_distance, total_distance = 0.0;
                long old_time = 0;
                double oldLat = 0.0, oldLon = 0.0;

                if (c.moveToFirst()) {
                    int count = 0;
                    do {
                        if (count != 0 && count % 50 == 0) {
                            publishProgress(count);  // call onProgressUpdate
                        }
                        p = readPoint(c);

                        if (count == 0) {   // first point, no speed, no distance
                            old_time = p.time;
                            oldLat = p.latitude;
                            oldLon = p.longitude;
                            count++;
                        } else if (count == c.getCount() - 1)  // last point, no write here, it is written at the end
                        {
                        } else    // intermediate point , speed and distance calculation
                        {
                            // Same speed and running-distance arithmetic as in writeCsv, applied
                            // between consecutive intermediate rows.
                            diff_distance = p.greatCircleDistance(oldLat, oldLon, p.latitude, p.longitude);

                            // calculate speed
                            String speed_str;
                            if (old_time == p.time) {
                                speed_str = p.formatSpeedFromMs(0.0);
                            } else {
                                speed_str = p.formatSpeedFromMs(diff_distance * 1000.0 / (p.time - old_time));
                            }

                            total_distance += diff_distance / 1000.0;
                            String distance_str = p.formatDistanceValue(total_distance);

                            // write point.
                            myOutWriter.append("<Placemark><name></name>\r\n");
                            // CDATA lets the HTML table sit inside the XML without escaping. The
                            // table shows elapsed time since p_first, then altitude, speed,
                            // distance and clock time.
                            myOutWriter.append("<description><![CDATA[" +
                                    "<table border=\"0\" width=\"250\">" +
                                    "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormat.formatElapsed(p.time, p_first.time) + "</b></td><td></td><td></td></tr>" +
                                    "<tr><td></td><td></td><td></td></tr>" +
                                    "<tr><td>" + context.getString(R.string.ALTITUDE) + " (" + p.getAltitudeUnit(context) + ")" + "</td><td>:</td><td>" + p.formatAltitude() + "</td></tr>" +
                                    "<tr><td>" + context.getString(R.string.SPEED) + " (" + p.getSpeedUnit(context) + ")" + "</td><td>:</td><td>" + speed_str + "</td></tr>" +
                                    "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + p.getDistanceUnit(context) + ")" + "</td><td>:</td><td>" + distance_str + "</td></tr>" +
                                    "<tr><td></td><td></td><td></td></tr>" +
                                    "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + p.formatTime() + "</td></tr>" +
                                    "]]></description>\r\n" +
                                    "<LookAt><longitude>" + p.formatLongitudeDecimal() + "</longitude><latitude>" + p.formatLatitudeDecimal() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>" +
                                    "<styleUrl>#msn_placemark_circle</styleUrl>" +
                                    "<Point>" +
                                    "<coordinates>" + p.formatLatLng() + "," + "0</coordinates></Point></Placemark>\r\n");

                            old_time = p.time;
                            oldLat = p.latitude;
                            oldLon = p.longitude;
                            count++;
                        }

                    } while (c.moveToNext());
                }
            }
            myOutWriter.append("</Folder>\r\n");

            // Draw Distance Marker
            if (kmlSetting.showDistanceMarker) {
                app.isMetric();
                List<CGPSPoint> markerpoint = new ArrayList<>();      //temp array, to store points that contain all distance marker

                // pc sums distance over every row in order, starting from the first. The unit
                // checked follows the app's unit system: kilometres when metric, miles when
                // imperial, otherwise nautical miles.
                CGPSPoint_cum pc = null;
                myOutWriter.append("<Folder><name>" + context.getString(R.string.DISTANCE_MARKER) + "</name><open>0</open>");

                // next_int_km holds the next whole unit count to reach and starts at 1.
                int next_int_km = 1;
                int count = 0;
                if (c.moveToFirst()) {
                    do {
                        if (count != 0 && count % 50 == 0) {
                            publishProgress(count);  // call onProgressUpdate
                        }
                        p = readPoint(c);
                        if (pc == null)
                            pc = new CGPSPoint_cum(context, p);
                        else pc.addPoint(p);

                        boolean bmarker = false;
                        if (app.isMetric()) {
                            // A marker is taken at the first point whose total reaches n units, even
                            // when samples are far apart. For example, a total of 1.03 km gives
                            // marker 1, and the target then becomes 2.
                            if ((pc.getDistanceKm() >= next_int_km)) {
                                bmarker = true;
                            }
                        } else if (app.isImperial()) {
                            if ((pc.getDistanceMiles() >= next_int_km)) {
                                bmarker = true;
                            }
                        } else    // Nautical Mile
                        {
                            if ((pc.getDistanceNauticalMiles() >= next_int_km)) {
                                bmarker = true;
                            }
                        }

                        // A row can take at most one marker. If one step carries the total from
                        // 0.9 to 2.1, this row gets marker 1, and because the total is still at
                        // least 2, the next row gets marker 2.
                        if (bmarker) {
                            markerpoint.add(p);
                            next_int_km++;
                        }
                        count++;
                    } while (c.moveToNext());
                }
                double tot = pc.getDistanceKm(); // total distance
                Log.v("GPSLogger", "distance marker count=" + markerpoint.size());

                // Marker i is labelled i + 1 with the point's distance unit, so the labels count
                // 1, 2, 3 in list order.
                for (int i = 0; i < markerpoint.size(); i++) {
                    p = markerpoint.get(i);
                    myOutWriter.append("<Placemark><name></name>\r\n");
                    myOutWriter.append("<description><![CDATA[" +
                            "<table border=\"0\" width=\"250\">" +
                            "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + (i + 1) + " " + p.getDistanceUnit(context) + "</b></td><td></td><td></td></tr>" +
                            "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormat.formatElapsed(p.time, p_first.time) + "</b></td><td></td><td></td></tr>" +
                            "<tr><td></td><td></td><td></td></tr>" +
                            "<tr><td>" + context.getString(R.string.ALTITUDE) + " (" + p.getAltitudeUnit(context) + ")" + "</td><td>:</td><td>" + p.formatAltitude() + "</td></tr>" +
                            "<tr><td>" + context.getString(R.string.SPEED) + " (" + p.getSpeedUnit(context) + ")" + "</td><td>:</td><td>" + p.formatSpeed() + "</td></tr>" +
                            "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + p.getDistanceUnit(context) + ")" + "</td><td>:</td><td>" + p.formatDistance() + "</td></tr>" +
                            "<tr><td></td><td></td><td></td></tr>" +
                            "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + p.formatTime() + "</td></tr>" +
                            "]]></description>\r\n" +
                            "<LookAt><longitude>" + p.formatLongitudeDecimal() + "</longitude><latitude>" + p.formatLatitudeDecimal() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>" +
                            "<styleUrl>#Distance_mark</styleUrl>" +
                            "<Point>" +
                            "<coordinates>" + p.formatLatLng() + "," + "0</coordinates></Point></Placemark>\r\n");
                }

                myOutWriter.append("</Folder>");
            }

            // write the starting point and the finish point
            double speed;
            // The start and finish placemarks are written whether or not the folders above were
            // enabled.
            c.moveToFirst();

            p = readPointAt(c, 0);    // point 0  , start point
            CGPSPoint p_last = readPointAt(c, c.getCount() - 1);    // point [n-1]

            double dist_m;
            String speed_str = p_last.formatSpeed();
            String distance_str = p_last.formatDistance();

            // The whole-track average is p_last.distance * 1000 * 1000 over the elapsed
            // milliseconds. A distance value of 5.0 over 1,800,000 ms gives 5,000,000 / 1,800,000
            // ≈ 2.78 for formatSpeedFromMs. When the two times are equal, speed_str keeps the last
            // point's own formatted speed.
            if (p_last.time != p.time) {
                dist_m = p_last.distance * 1000 * 1000;
                speed = dist_m / (p_last.time - p.time);
                speed_str = p_last.formatSpeedFromMs(speed);
            }

            // The start placemark is named by its clock time in brackets, shows an elapsed time of
            // 00:00:00 and uses man_marker.
            myOutWriter.append("<Placemark><name>" + "[" + p.formatTime() + "]</name>\r\n");
            myOutWriter.append("<description><![CDATA[" +
                    "<table border=\"0\" width=\"250\">" +
                    "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + "00:00:00</b></td><td></td><td></td></tr>" +
                    "<tr><td></td><td></td><td></td></tr>" +
                    "<tr><td>" + context.getString(R.string.ALTITUDE) + " (" + p.getAltitudeUnit(context) + ")" + "</td><td>:</td><td>" + p.formatAltitude() + "</td></tr>" +
                    "<tr><td></td><td></td><td></td></tr>" +
                    "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + p.formatTime() + "</td></tr>" +
                    "]]></description>\r\n" +
                    "<LookAt><longitude>" + p.formatLongitudeDecimal() + "</longitude><latitude>" + p.formatLatitudeDecimal() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>" +
                    "<styleUrl>#man_marker</styleUrl>" +
                    "<Point>" +
                    "<coordinates>" + p.formatLatLng() + "," + "0</coordinates></Point></Placemark>\r\n");

            // The finish placemark is named by the total elapsed time and uses flag_marker.
            myOutWriter.append("<Placemark><name>" + TimeFormat.formatElapsed(p_last.time, p.time) + "</name>\r\n");
            myOutWriter.append("<description><![CDATA[" +
                    "<table border=\"0\" width=\"250\">" +
                    "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormat.formatElapsed(p_last.time, p.time) + "</b></td><td></td><td></td></tr>" +
                    "<tr><td></td><td></td><td></td></tr>" +
                    "<tr><td>" + context.getString(R.string.ALTITUDE) + " (" + p_last.getAltitudeUnit(context) + ")" + "</td><td>:</td><td>" + p_last.formatAltitude() + "</td></tr>" +
                    "<tr><td>" + context.getString(R.string.SPEED) + " (" + p_last.getSpeedUnit(context) + ")" + "</td><td>:</td><td>" + speed_str + "</td></tr>" +
                    "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + p_last.getDistanceUnit(context) + ")" + "</td><td>:</td><td>" + distance_str + "</td></tr>" +
                    "<tr><td></td><td></td><td></td></tr>" +
                    "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + p_last.formatTime() + "</td></tr>" +
                    "]]></description>\r\n" +
                    "<LookAt><longitude>" + p_last.formatLongitudeDecimal() + "</longitude><latitude>" + p_last.formatLatitudeDecimal() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>" +
                    "<styleUrl>#flag_marker</styleUrl>" +
                    "<Point>" +
                    "<coordinates>" + p_last.formatLatLng() + "," + "0</coordinates></Point></Placemark>\r\n");

            myOutWriter.append("</Document></kml>");

            myOutWriter.close();
            fOut.close();
            Log.v("AyncTask KML", "write completed");
            kmlPath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask KML Error", e.getMessage());
        }
        if (c != null) {
            c.close();
        }

        Locale.setDefault(current);
    }

    /**
     * Ignores the published count and adds 50 on each call, matching the writers' 50-row step. The
     * bar is never reset between formats, so two formats of 120 rows each advance it by 200 in
     * total.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        ProgressBar pb = activity.findViewById(R.id.progressBar2);
        int n = pb.getProgress();
        pb.setProgress(n + 50);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns. The views are set to GONE, so they
        // no longer take layout space.
        ProgressBar pb_save = activity.findViewById(R.id.progressBar2);
        pb_save.setVisibility(View.GONE);
        TextView tv_progress = activity.findViewById(R.id.saving_file_tv);
        tv_progress.setVisibility(View.GONE);

        // Paths are collected in a fixed order (CSV, KML, GPX, NMEA, TCX, fitlog, extra), and this
        // is the order the listener sees.
        ArrayList<String> share_out = new ArrayList<>();
        if (csvPath.length() != 0) {
            share_out.add(csvPath);
        }
        if (kmlPath.length() != 0) {
            share_out.add(kmlPath);
        }
        if (gpxPath.length() != 0) {
            share_out.add(gpxPath);
        }
        if (nmeaPath.length() != 0) {
            share_out.add(nmeaPath);
        }
        if (tcxPath.length() != 0) {
            share_out.add(tcxPath);
        }
        if (fitlogPath.length() != 0) {
            share_out.add(fitlogPath);
        }
        if (extraPath.length() != 0) {
            share_out.add(extraPath);
        }
        String[] arr = share_out.toArray(new String[share_out.size()]);
        // A single file is passed twice so that scanMediaFiles is never given a one-element array. An
        // empty array is passed through as-is.
        if (arr.length != 1) {
            FileUtils.scanMediaFiles(context, arr);
        } else {
            String arr2[] = new String[2];
            arr2[0] = arr[0];
            arr2[1] = arr[0];
            FileUtils.scanMediaFiles(context, arr2);
        }
        // The listener receives only the files that were written, and an empty array when none
        // were.
        listener.onFinished(arr, 123);
    }

    protected void writeOther(String filename) {

    }

    /**
     * Callback that receives the paths of the exported files once the task completes.
     */
    public interface ExportListener {
        void onFinished(String[] outputfile, int timelapse);
    }

}
