/*
 * Robolectric tests of the session export screen, save_activity. Each test builds a session
 * straight into the workout database with addSession, opens the screen with start for that summary
 * id and a format bitmask, and triggers an export with export. It then checks the files under the
 * app's share path with read, and the result dialog with message. setUp makes ExportTask run
 * inline, and export idles the main looper, so every export has finished before the assertions
 * run. The app and controller fields hold the state the helpers share within a test.
 */
package com.norritec.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norritec.activity.TestDb;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.history.activity_historyDetails_tab;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.mysportstracker.Activity_save;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    Myapp app;
    /**
     * Kept so a test can later drive the same activity through pause, stop and destroy.
     */
    ActivityController<save_activity> controller;

    @Before
    public void setUp() throws Exception {
        app = (Myapp) RuntimeEnvironment.getApplication();
        com.norritec.TestFiles.clearFileProviderCache();
        // ExportTask runs at once on the calling thread; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        TestDb.create(app);
    }

    /** A summary with the given number of workout rows (WORKOUT_SIZE) and two NMEA rows. */
    int addSession(int points) {
        // Inserts through the same database file the activity reads, so the screen finds the rows
        // by summary id alone.
        SQLiteDatabase db = new WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("STARTTIME_MS", 1773561600000L);
        v.put("STARTTIME", "20260315080000");
        v.put("DURATION", 120.0);
        v.put("DISTANCE", 0.3);
        v.put("SPORTTYPE", 1);
        v.put("NMEA", 1);
        v.put("WORKOUT_SIZE", points);
        v.put("NMEA_SIZE", 2);
        // insert returns the new row id as a long; it is narrowed to int because the SummaryID
        // extra is passed as an int.
        int id = (int) db.insert("summary", null, v);
        for (int i = 0; i < points; i++) {
            v = new ContentValues();
            v.put("SUMMARY_ID", id);
            // One point a minute, with latitude rising 0.001° (about 111 m) per point and DISTANCE
            // rising 0.1 per point from 0.
            v.put("TIMESTAMP", 1773561600000.0 + i * 60000);
            v.put("LATITUDE", 48.0 + i * 0.001);
            v.put("LONGITUDE", 11.0);
            v.put("ALTIUDE", 500.0 + i);
            v.put("SPEED", 6.0);
            v.put("DISTANCE", 0.1 * i);
            db.insert("workout", null, v);
        }
        for (int i = 0; i < 2; i++) {
            v = new ContentValues();
            v.put("SUMMARY_ID", id);
            // Each sentence carries its own CRLF, so a text export that writes them one after
            // another equals the joined strings the tests compare against.
            v.put("SENTENCE", "$GPGGA," + i + "\r\n");
            db.insert("nmea", null, v);
        }
        db.close();
        return id;
    }

    save_activity start(int summaryId, int fileTypes) {
        // The format bitmask is stored before the activity is built, so the screen starts with
        // those formats ticked.
        app.setSaveFileType((byte) fileTypes);
        Intent intent = new Intent(app, save_activity.class).putExtra("SummaryID", summaryId);
        controller = Robolectric.buildActivity(save_activity.class, intent).setup();
        return controller.get();
    }

    void export(save_activity a, String name) {
        ((EditText) a.findViewById(R.id.desc_edit)).setText(name);
        a.OnBtnExport_Click(null);
        // Runs the onPostExecute and the dialogs posted to the main looper; without this the
        // result would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String message() {
        // Reads the newest AlertDialog, so call it right after the action that shows the dialog
        // being checked.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    String read(String name) throws Exception {
        // Decodes as UTF-8; the CSV is read separately below because it is UTF-16LE.
        return new String(Files.readAllBytes(new File(app.getSharePath(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportsAllSixFormatsUnderTheChosenName() throws Exception {
        // opened as the session details screen opens it, from its EXPORT item
        app.setSaveFileType((byte) 0x3F);
        SummaryData summary = WorkoutDatabase.loadSummary(app, addSession(3));
        summary.placeNameStart = summary.placeNameEnd = "";   // place names, as the session list fills them
        Intent details = new Intent(app, activity_historyDetails_tab.class).putExtra("SelectedSummary", summary);
        activity_historyDetails_tab tab = Robolectric.buildActivity(activity_historyDetails_tab.class, details).setup().get();
        // The EXPORT item starts save_activity; its intent is taken from the shadow and replayed
        // into a fresh activity.
        shadowOf(tab).clickMenuItem(R.id.menu_export);
        save_activity a = Robolectric.buildActivity(save_activity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        assertEquals("2026-03-15_08_00_00", ((EditText) a.findViewById(R.id.desc_edit)).getText().toString());

        // The space and dot in the name come out as underscores, giving files named run_1_a.* with
        // only one dot before the extension.
        export(a, "run 1.a");

        for (String ext : new String[]{"kml", "gpx", "csv", "txt", "tcx", "fitlog"})
            assertTrue(ext, new File(app.getSharePath(), "run_1_a." + ext).exists());
        // Splitting on the tag gives one more piece than there are tags: 3 points give 4 pieces,
        // minus 1 is 3.
        assertEquals(3, read("run_1_a.gpx").split("<trkpt ").length - 1);
        assertEquals("$GPGGA,0\r\n$GPGGA,1\r\n", read("run_1_a.txt"));
        assertEquals(3, read("run_1_a.tcx").split("<Trackpoint>").length - 1);
        assertEquals(3, read("run_1_a.fitlog").split("<pt ").length - 1);
        byte[] csv = Files.readAllBytes(new File(app.getSharePath(), "run_1_a.csv").toPath());
        // Skips the two byte-order-mark bytes before decoding the rest as UTF-16LE.
        String csvText = new String(csv, 2, csv.length - 2, StandardCharsets.UTF_16LE);
        assertEquals((byte) 0xFF, csv[0]);
        // A header line plus one line per point: 1 + 3 = 4.
        assertEquals(4, csvText.split("\r\n").length);
        // The first row belongs to the first point, whose DISTANCE is 0.
        assertTrue(csvText.split("\r\n")[1].endsWith("\t0.0\t0.000"));
        assertEquals(View.GONE, a.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(0x3F, app.getSaveFileType());
        assertEquals(a.getString(R.string.SAVE_COMPLETED), message());
    }

    @Test
    public void kmlLineSettingsChangeTheExport() throws Exception {
        // Bitmask 1 ticks only KML, so the share intent below carries exactly one stream.
        save_activity a = start(addSession(3), 1);
        ListView lv = a.findViewById(R.id.listView1);
        // Tapping the first row opens the KML line settings dialog used next.
        lv.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(0);   // hue 0 = red
        ((CheckBox) dialog.findViewById(R.id.cb_data_point)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.toggleBtn_autoUpload).performClick();   // share the files when done

        export(a, "kml");
        // Sharing starts a chooser; the real send intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        String kml = read("kml.kml");
        // KML colours are aabbggrr: red with alpha 192
        assertTrue(kml.contains("<color>C00000FF</color>"));
        assertTrue(kml.contains("#msn_placemark_circle"));   // the middle point as a data point

        // The settings are checked in the preferences only after destroy, so this also proves they
        // outlive the activity.
        controller.pause().stop().destroy();
        assertTrue(app.getSharedPreferences("pref", 0).getBoolean("bShowDataPoint", false));
    }

    @Test
    public void existingFileAsksBeforeOverwriting() throws Exception {
        // Bitmask 2 exports GPX only.
        save_activity a = start(addSession(3), 2);
        File gpx = new File(app.getSharePath(), "trip.gpx");
        export(a, "trip");
        // The file is overwritten with a marker so that a later rewrite can be told apart from the
        // first export.
        Files.write(gpx.toPath(), "old".getBytes());

        // The second export finds trip.gpx and only asks; the file stays untouched until the
        // answer.
        export(a, "trip");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("trip " + a.getString(R.string.OVERWRITE), message());
        assertEquals("old", read("trip.gpx"));

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the export again; idling delivers its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read("trip.gpx").contains("<trkpt "));
    }

    @Test
    public void aTypedNoteOutlivesATripToAnotherApp() {
        // Built without an intent; only the note field matters here.
        ActivityController<Activity_save> c = Robolectric.buildActivity(Activity_save.class).setup();
        EditText note = c.get().findViewById(R.id.et_note);
        note.setText("windy");
        // Sends the activity to the background and back, as happens when another app comes to the
        // front.
        c.pause().stop().restart().start().resume();
        assertEquals("windy", note.getText().toString());
    }

    @Test
    public void refusesNoDataEmptyNameAndNoFormat() {
        // With zero workout rows the name field stays blank and any export is refused with
        // NO_DATA_TO_SAVE.
        save_activity empty = start(addSession(0), 1);
        assertEquals("", ((EditText) empty.findViewById(R.id.desc_edit)).getText().toString());
        export(empty, "x");
        assertEquals(empty.getString(R.string.NO_DATA_TO_SAVE), message());
        assertFalse(new File(app.getSharePath(), "x.kml").exists());

        save_activity a = start(addSession(3), 1);
        // An empty name leaves the progress bar hidden, showing that no export was started.
        export(a, "");
        assertEquals(View.GONE, a.findViewById(R.id.progressBar2).getVisibility());

        ((com.norritec.data.LabeledToggle) a.adapter.getItem(0)).setChecked(false);
        export(a, "none");
        assertEquals(a.getString(R.string.NO_ITEM_IS_SELECTED), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getSharePath(), "none.kml").exists());
    }

    @Test
    public void kmlHasADistanceMarkerAtEachWholeKilometre() throws Exception {
        // 25 points give 24 gaps.
        int id = addSession(25);
        SQLiteDatabase db = new WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase();
        db.execSQL("UPDATE workout SET LATITUDE = 48.0 + (LATITUDE - 48.0) * 0.8");   // 89 m apart, 2.1 km
        db.close();
        export(start(id, 1), "markers");
        // With about 2.1 km of track, whole kilometres fall at 1 and 2 km, so two markers are
        // expected.
        assertEquals(2, read("markers.kml").split("#Distance_mark").length - 1);
    }

    @Test
    public void sessionWithoutPointsWritesNoTrackFile() throws Exception {
        int id = addSession(3);
        SQLiteDatabase db = new WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase();
        // Removes every track point, while the summary row still claims WORKOUT_SIZE 3 and its two
        // NMEA rows remain.
        db.delete("workout", null, null);
        db.close();
        save_activity a = start(id, 0x3F);
        export(a, "empty");
        // The five track formats are skipped, yet the text file is still written from the NMEA
        // rows and the run still reports SAVE_COMPLETED.
        for (String ext : new String[]{"kml", "gpx", "csv", "tcx", "fitlog"})
            assertFalse(ext, new File(app.getSharePath(), "empty." + ext).exists());
        assertEquals("$GPGGA,0\r\n$GPGGA,1\r\n", read("empty.txt"));
        assertEquals(a.getString(R.string.SAVE_COMPLETED), message());
    }
}
