/*
 * Starts MainActivity from the package's launcher intent under Robolectric and checks its jobs:
 * the privacy policy and location pages, starting the logging services, showing fixes, pausing,
 * stopping and saving into workout.db, photos, editable cells, menu screens and picking up a
 * running session. setUp puts every test on a device with a location feature, an enabled GPS
 * provider, granted location permissions and the policy dismissed; tests that need otherwise undo
 * one before starting. Helpers find showing dialogs by button text, press them and drain the main
 * looper after each step. Fixes arrive either as the app's broadcast or through the shadow
 * LocationManager, feeding a service built from the intent LOG started.
 */
package com.norritec.mysportstracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.norritec.TestFiles;
import com.norritec.Service.trackerlite.LogServiceLite_api24;
import com.norritec.Service.trackerlite.VirtualGPSServiceLite;
import com.norritec.activity.setting_activity;
import com.norritec.database.Activity_database;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.db.WorkoutDatabase;
import com.norritec.faq.Activity_faq;
import com.norritec.history.Activity_about;
import com.norritec.history.activity_history;
import com.norritec.misc.PrivacyPolicyPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen's jobs, started from the launcher intent as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests set preferences, permissions, started services and broadcasts all through this one
     * application object.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so gpsFix and the tests can switch the GPS provider and simulate locations and NMEA
     * messages on the same manager the app reads.
     */
    LocationManager locationManager;

    /**
     * Every step here sets up the normal case, a device with a location feature, an enabled GPS
     * provider, granted permissions and no privacy-policy dialog; tests change one of them before
     * calling start.
     */
    @Before
    public void setUp() throws Exception {
        // File-provider state is cleared before each test so photo URIs from an earlier test are
        // not reused.
        TestFiles.clearFileProviderCache();
        // the app's AsyncTasks (migration, optimisation, save) run at once; their results still post to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        PrivacyPolicyPrefs.dismissPrivacyPolicy(app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds MainActivity from the launcher intent and takes it through setup, which is create,
     * start, resume and visible. The looper is then drained so results posted during resume are
     * applied before the caller checks anything. The controller is returned for tests that later
     * pause, destroy or save state.
     */
    ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    MainActivity start() {
        return launch().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog whose button has this text, or null. */
    static AlertDialog dialog(int which, String text) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getButton(which) != null
                    && text.contentEquals(((AlertDialog) d).getButton(which).getText())) found = (AlertDialog) d;
        }
        return found;
    }

    /**
     * The looper is drained after the click so the dialog's handler and anything it posts have run
     * before the next assertion.
     */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Returns the message of the showing dialog found by its positive button's text, so tests can
     * compare alerts that all offer OK.
     */
    static String message(String positive) {
        return shadowOf(dialog(BUTTON_POSITIVE, positive)).getMessage().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Searches the whole decor view, so ids inside dialogs' layouts are not found here; the View
     * overload is used for list rows.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** LOG with the permission granted: logging starts and the service is asked to start. */
    Intent log(MainActivity a) {
        click(a, R.id.btn_log);
        return shadowOf(app).getNextStartedService();
    }

    /** The location service sends a fix the way the app's own service does. */
    void broadcastFix(long time, double lat, double lng) {
        app.sendBroadcast(new Intent("ACTION_GPS_mysportstracker").setPackage(app.getPackageName())
                .putExtra("TIME", time).putExtra("LATITUDE", lat).putExtra("LONGITUDE", lng)
                .putExtra("ALTITUDE", 12.0).putExtra("ACCURACY", 5.0f));
        idle();
    }

    /** The GPS provider reports a fix to whoever listens, as the device would. */
    void gpsFix(long time, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        // The elapsed-realtime clock is derived from the same millisecond time, so fixes 10000 ms
        // apart are also 10 000 000 000 ns apart on that clock.
        l.setElapsedRealtimeNanos(time * 1000000L);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(12);
        l.setAccuracy(5);
        shadowOf(locationManager).simulateLocation(l);
        idle();
    }

    /**
     * Toggles the lock before pressing STOP; after LOG the controls are locked, so this first
     * click is needed for STOP to act.
     */
    void stop(MainActivity a) {
        click(a, R.id.iv_lock);
        click(a, R.id.btn_stop);
    }

    /**
     * Counts only rows with id above 0 in the named database file and table.
     */
    static int count(String db, String table) {
        return DatabaseUtils.countRows(RuntimeEnvironment.getApplication(), db, table, "id>0");
    }

    /** The camera app is outside: it writes a JPEG where EXTRA_OUTPUT points and returns RESULT_OK. */
    String takePhoto(MainActivity a) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(a, R.id.ibtn_camera);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(a.tempPhotoPath);
        assertEquals(photo.getName(), out.getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        return photo.getAbsolutePath();
    }

    @Test
    public void firstStartShowsPrivacyPolicyAgreeKeepsAppDisagreeClosesItAndResumeMigratesDatabase() throws Exception {
        // setUp dismissed the policy, so the stored prefs are cleared to make this start look like
        // a first start.
        app.getSharedPreferences("pref", 0).edit().clear().commit();
        MainActivity a = start();
        AlertDialog policy = dialog(BUTTON_POSITIVE, "I agree");
        WebView web = policy.findViewById(R.id.web);
        assertEquals("file:///android_asset/privacy_policy_en.htm", shadowOf(web).getLastLoadedUrl());
        // Opening and closing the asset proves the file the WebView loads exists; open throws if
        // it is missing.
        app.getAssets().open("privacy_policy_en.htm").close();
        press(policy, BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        assertFalse(PrivacyPolicyPrefs.shouldShowPrivacyPolicy(app));
        // onResume ran the migration, then the optimisation: summary columns and indexes are there
        assertTrue(WorkoutDatabase.listColumns(app, "summary").contains("WORKOUT_SIZE"));
        assertTrue(WorkoutDatabase.listIndexNames(app).contains("summaryindex"));

        // The prefs are cleared again so the second start shows the policy and the disagree path
        // can be pressed.
        app.getSharedPreferences("pref", 0).edit().clear().commit();
        MainActivity b = start();
        press(dialog(BUTTON_NEGATIVE, "I do not agree"), BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void logAsksForLocationAfterItsPageThenStartsTheLoggingService() {
        // With permission denied, LOG first shows the explanation page; the system request only
        // follows after its OK.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity a = start();
        click(a, R.id.btn_log);
        AlertDialog page = dialog(BUTTON_POSITIVE, "OK");
        assertEquals("file:///android_asset/location_permission_en.htm",
                shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        press(page, BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(2002, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(ACCESS_FINE_LOCATION));
        // The result is fed back with the same request code and permissions the activity asked
        // for; with both denied, no service starts and a dialog offering Settings explains it.
        a.onRequestPermissionsResult(2002, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(message("Settings").startsWith("The location permission is off"));

        // The permission is granted in the shadow before the second result arrives, so the
        // activity's own permission check agrees with the GRANTED results.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        a.onRequestPermissionsResult(2002, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LogServiceLite_api24.class.getName(), service.getComponent().getClassName());
        // The started logging service gets an interval of 1 second, and LOG gives way to STOP.
        assertEquals(1, service.getIntExtra("IntervalInSec", 0));
        assertEquals(View.GONE, a.findViewById(R.id.btn_log).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void withGpsOffLogOffersTheLocationSettingsAndStartsNoService() {
        // With the GPS provider off, LOG starts nothing and offers an Activate dialog that opens
        // the system location settings; LOG stays visible.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity a = start();
        assertNull(log(a));
        press(dialog(BUTTON_POSITIVE, "Activate"), BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_log).getVisibility());
    }

    @Test
    public void aDeviceWithoutLocationGetsAMessageAndTheScreenCloses() {
        // Without the location feature, the start shows a message and the activity finishes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        MainActivity a = start();
        assertEquals("This device has no GPS sensor.", message("OK"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fixesFromTheServiceFillTheCellsInTheUsersUnitsAndDrawTheTrack() {
        // Imperial units are stored under "prefSet" before start, so the cells use miles from
        // their first update.
        app.getSharedPreferences("prefSet", 0).edit().putString("unitFormat", "IMPERIAL").commit();
        MainActivity a = start();
        log(a);
        long t = System.currentTimeMillis();
        broadcastFix(t, 22.300, 114.17);
        // The two fixes differ by 0.001° of latitude, about 111 m; 111 m / 1609.344 m per mile ≈
        // 0.069 mi, the expected total distance.
        broadcastFix(t + 10000, 22.301, 114.17);   // 111 m in 10 s
        assertEquals("Total distance (mi)", text(a, R.id.tv4_top));
        assertEquals("0.069", text(a, R.id.tv4_btm).trim());
        assertEquals("Speed (mi/h)", text(a, R.id.tv3_top));
        assertEquals("24.9", text(a, R.id.tv3_btm));
        // Each broadcast fix adds one point to the drawn polyline.
        assertEquals(2, a.polyline.getPoints().size());
    }

    @Test
    public void pauseAndResumeWorkOnlyWhenUnlockedAndFixesWhilePausedAreNotShown() {
        MainActivity a = start();
        log(a);
        // The controls are locked after LOG, so this press leaves the label at PAUSE.
        click(a, R.id.btn_pauseResume);
        assertEquals("PAUSE", text(a, R.id.btn_pauseResume));
        click(a, R.id.iv_lock);
        click(a, R.id.btn_pauseResume);
        assertEquals("RESUME", text(a, R.id.btn_pauseResume));
        // A fix that arrives while paused is not counted, so TotalGPSCount stays 0.
        broadcastFix(System.currentTimeMillis(), 22.3, 114.17);
        assertEquals(0, a.TotalGPSCount);
        // A second press right after pausing leaves the label at RESUME; only after the lock is
        // toggled again does the next press go back to PAUSE.
        click(a, R.id.btn_pauseResume);
        assertEquals("RESUME", text(a, R.id.btn_pauseResume));
        click(a, R.id.iv_lock);
        click(a, R.id.btn_pauseResume);
        assertEquals("PAUSE", text(a, R.id.btn_pauseResume));
        broadcastFix(System.currentTimeMillis(), 22.3, 114.17);
        assertEquals(1, a.TotalGPSCount);
    }

    @Test
    public void stopDiscardClearsTheSessionAndSavingNothingSaysNoDataToSave() {
        MainActivity a = start();
        log(a);
        broadcastFix(System.currentTimeMillis(), 22.3, 114.17);
        // A photo name is stored in the session database so the discard can be shown to clear the
        // photo_name table too.
        SessionDatabase.insertPhotoName(app, "photo.jpg");
        stop(a);
        // Discarding clears the cumulative track object and the photo table and brings LOG back.
        press(dialog(BUTTON_NEGATIVE, "Discard"), BUTTON_NEGATIVE);
        assertNull(a.gpsPt_cum);
        assertEquals(0, count("session_tmp.db", "photo_name"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_log).getVisibility());

        // A second session with no fix at all is stopped and saved; the app answers that there is
        // no data and workout.db gets no summary row.
        log(a);
        stop(a);
        press(dialog(BUTTON_POSITIVE, "Save"), BUTTON_POSITIVE);
        assertEquals("There is no data to save.", message("OK"));
        assertEquals(0, count("workout.db", "summary"));
    }

    @Test
    public void aLoggedSessionWithPhotoIsSavedIntoWorkoutDbWithItsRowsAndMapImages() throws Exception {
        // NMEA logging is switched on before start, so the raw sentence below is counted and saved
        // as NMEA_SIZE.
        app.getSharedPreferences("pref", 0).edit().putBoolean("LogNMEA", true).commit();
        MainActivity a = start();
        // The service is built from the intent LOG returned, so the fixes pass through the app's
        // real logging service.
        ServiceController<LogServiceLite_api24> service =
                Robolectric.buildService(LogServiceLite_api24.class, log(a)).create().startCommand(0, 1);
        long t = 1700000000000L;
        // Three fixes 10 s apart, each 0.001° further north: duration 20 s and about 2 × 111 m =
        // 0.222 km, the values read back from the summary.
        for (int i = 0; i < 3; i++) gpsFix(t + i * 10000, 22.300 + i * 0.001, 114.17);
        shadowOf(locationManager).simulateNmeaMessage("$GPGGA,000000,2218.000,N,11410.200,E,1,08,1.0,12.0,M,,,,*3A", t);
        idle();
        assertEquals(1, a.TotalNMEA_SentenceCount);
        String photo = takePhoto(a);
        assertEquals(photo, a.photoFiles.get(0));
        stop(a);
        // The service is destroyed after STOP so that what it still holds reaches session_tmp.db
        // before Save reads it.
        service.destroy();      // the stopped service writes what it still holds into session_tmp.db
        AlertDialog stopDialog = dialog(BUTTON_POSITIVE, "Save");
        ((EditText) stopDialog.findViewById(R.id.et_sporttype)).setText("Running");
        ((EditText) stopDialog.findViewById(R.id.et_note)).setText("morning");
        ((EditText) stopDialog.findViewById(R.id.et_origin)).setText("Home");
        ((EditText) stopDialog.findViewById(R.id.et_dest)).setText("Park");
        press(stopDialog, BUTTON_POSITIVE);
        // online and with thumbnails on, the track is framed on the map and saved 3 s later
        for (int i = 0; i < 200 && dialog(BUTTON_POSITIVE, "OK") == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Saved.", message("OK"));
        press(dialog(BUTTON_POSITIVE, "OK"), BUTTON_POSITIVE);
        // After a save the temporary session's workout table is emptied.
        assertEquals(0, count("session_tmp.db", "workout"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("workout.db").getPath(), null, 0);
        // The sport type and the start and end places are stored as ids, so subqueries turn them
        // back into the typed text for comparison.
        Cursor c = db.rawQuery("select DURATION, DISTANCE, NOTE, GMAP, GMAP_L, WORKOUT_SIZE, NMEA_SIZE,"
                + " (select ACTIVITY_TYPE from activity where activity.ID = SPORTTYPE),"
                + " (select PLACE from place where place.ID = PLACE_ID_START),"
                + " (select PLACE from place where place.ID = PLACE_ID_END) from summary", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(20.0, c.getDouble(0), 0.001);
        assertEquals(0.222, c.getDouble(1), 0.001);
        assertEquals("morning", c.getString(2));
        assertTrue(new File(app.getFilesDir(), c.getString(3)).length() > 0);
        assertTrue(new File(app.getFilesDir(), c.getString(4)).length() > 0);
        // WORKOUT_SIZE counts the three fixes and NMEA_SIZE the one sentence sent.
        assertEquals(3, c.getInt(5));
        assertEquals(1, c.getInt(6));
        assertEquals("Running", c.getString(7));
        assertEquals("Home", c.getString(8));
        assertEquals("Park", c.getString(9));
        c.close();
        // per row: SPEED in km/h (111 m in 10 s) and the cumulative DISTANCE in km
        c = db.rawQuery("select max(DISTANCE), max(SPEED) from workout", null);
        c.moveToFirst();
        assertEquals(0.222, c.getDouble(0), 0.001);
        // 111 m in 10 s is 11.1 m/s × 3.6 ≈ 40 km/h, allowing 0.2 for the exact distance.
        assertEquals(40.0, c.getDouble(1), 0.2);
        c.close();
        c = db.rawQuery("select count(*) from photo where length(PHOTO) > 0", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();

        // the history lists the session with its distance and duration
        a.onOptionsItemSelected(menu(a).findItem(R.id.menu_history));
        Activity history = Robolectric.buildActivity(activity_history.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        ListView list = history.findViewById(R.id.listView1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0.2 km", text(row, R.id.tv_distance));
        assertEquals("0:00:20", text(row, R.id.tv_duration));
    }

    @Test
    public void aPhotoDeletedBeforeTheSaveDoesNotStopIt() throws Exception {
        // offline the session is saved at once, without map images
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity a = start();
        ServiceController<LogServiceLite_api24> service =
                Robolectric.buildService(LogServiceLite_api24.class, log(a)).create().startCommand(0, 1);
        gpsFix(1700000000000L, 22.3, 114.17);
        // The photo is deleted after it was taken and before Save; the save must still report
        // Saved and write a summary row.
        new File(takePhoto(a)).delete();      // the user deletes it in the gallery
        stop(a);
        service.destroy();
        press(dialog(BUTTON_POSITIVE, "Save"), BUTTON_POSITIVE);
        assertEquals("Saved.", message("OK"));
        assertEquals(1, count("workout.db", "summary"));
    }

    @Test
    public void withTenSavedSessionsLogShowsTheLimitAndStartsNoService() {
        MainActivity a = start();
        // Ten summary rows are inserted straight into workout.db, with STARTTIME_MS 0 to 9, to
        // reach the limit the message names.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("workout.db").getPath(), null, 0);
        for (int i = 0; i < 10; i++) {
            ContentValues v = new ContentValues();
            v.put("STARTTIME_MS", i);
            db.insert("summary", null, v);
        }
        db.close();
        // At the limit LOG starts no service, shows the max-10 message with a Go Pro button, and
        // LOG stays visible.
        assertNull(log(a));
        assertTrue(message("OK").contains("max 10"));
        assertNotNull(dialog(BUTTON_NEGATIVE, "Go Pro"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_log).getVisibility());
    }

    @Test
    public void cellsCanBeChangedDeletedAndAddedBackAndAreKeptAcrossRestarts() {
        // The controller is kept so this screen can be destroyed and the cell setup reloaded by a
        // fresh start.
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        click(a, R.id.ll_item1);
        AlertDialog pick = dialog(BUTTON_POSITIVE, "Change");
        ((RadioButton) pick.findViewById(R.id.radio8)).setChecked(true);
        press(pick, BUTTON_POSITIVE);
        assertEquals("Pace (min/km)", text(a, R.id.tv1_top));
        click(a, R.id.ll_item3);
        press(dialog(BUTTON_NEGATIVE, "Delete"), BUTTON_NEGATIVE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_line1).getVisibility());
        controller.pause().stop().destroy();

        MainActivity b = start();
        assertEquals("Pace (min/km)", text(b, R.id.tv1_top));
        // After restart the changed cell keeps its label and shows "---", as there is no data yet.
        assertEquals("---", text(b, R.id.tv1_btm));
        assertEquals(View.GONE, b.findViewById(R.id.ll_line1).getVisibility());
        // The add menu item brings the deleted line back.
        b.onOptionsItemSelected(menu(b).findItem(R.id.menu_add));
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_line1).getVisibility());
    }

    /**
     * Builds an appcompat MenuBuilder and fills it through the activity's own onCreateOptionsMenu,
     * so items can be looked up by id without an action bar.
     */
    static Menu menu(MainActivity a) {
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity a = start();
        Menu menu = menu(a);
        // items and screens are parallel arrays; each selection must start exactly the next
        // recorded activity, so their order has to match.
        int[] items = {R.id.menu_setting, R.id.menu_about, R.id.menu_history, R.id.menu_faq, R.id.menu_database};
        Class<?>[] screens = {setting_activity.class, Activity_about.class, activity_history.class,
                Activity_faq.class, Activity_database.class};
        for (int i = 0; i < items.length; i++) {
            a.onOptionsItemSelected(menu.findItem(items[i]));
            idle();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.onOptionsItemSelected(menu.findItem(R.id.menu_gps));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeExitAndASessionLeftRunningIsPickedUpAtTheNextStart() {
        MainActivity a = start();
        ServiceController<LogServiceLite_api24> service =
                Robolectric.buildService(LogServiceLite_api24.class, log(a)).create().startCommand(0, 1);
        // Fixes are dated a minute back so the session picked up later has a past start.
        long t = System.currentTimeMillis() - 60000;
        gpsFix(t, 22.300, 114.17);
        gpsFix(t + 10000, 22.301, 114.17);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The exit dialog is found by its More apps button; its negative button keeps the
        // activity, its positive button finishes it.
        press(dialog(BUTTON_NEUTRAL, "More apps"), BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(dialog(BUTTON_NEUTRAL, "More apps"), BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Leaving with Back stops no service, so logging keeps running after the screen closes.
        assertNull(shadowOf(app).getNextStoppedService());
        service.destroy();      // the system ends the service; what it held is in session_tmp.db

        MainActivity b = start();
        assertTrue(b.logging);
        assertNotNull(shadowOf(app).getNextStartedService());
        // The next start resumes logging, starts the service again and shows the two stored fixes
        // as "(2)"; its restored track begins with the fix at 22.301.
        assertTrue(text(b, R.id.tv2_btm), text(b, R.id.tv2_btm).endsWith("(2)"));
        assertEquals(22.301, b.latLngs.get(0).latitude, 1e-6);
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void virtualGpsFixesReachTheScreenAndTheSessionDb() throws Exception {
        MainActivity a = start();
        // virtual GPS is switched on in the debug dialog
        a.OnBtn_Debug_AddPoint_Click(null);
        AlertDialog debug = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) debug.findViewById(R.id.cb_virtualGPS)).setChecked(true);
        ((Spinner) debug.findViewById(R.id.spinner_pathindex)).setSelection(1);
        press(debug, BUTTON_POSITIVE);
        Intent intent = log(a);
        assertEquals(VirtualGPSServiceLite.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("PathIndex", 0));
        ServiceController<VirtualGPSServiceLite> service =
                Robolectric.buildService(VirtualGPSServiceLite.class, intent).create().startCommand(0, 1);
        // The virtual service produces fixes on its own, so the test waits up to 10 s for at least
        // two.
        for (int i = 0; i < 200 && a.TotalGPSCount < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(a.TotalGPSCount >= 2);
        assertEquals(22.39, a.latLngs.get(0).latitude, 0.01);
        service.destroy();
        // After the service is destroyed its fixes are in session_tmp.db, at least two rows.
        assertTrue(count("session_tmp.db", "workout") >= 2);
    }

    @Test
    public void aScreenMadeAgainWhileLoggingTakesAFixBeforeItsMapAndTheOldClockStops() {
        ActivityController<MainActivity> first = launch();
        log(first.get());
        Bundle state = new Bundle();
        // State is saved while logging and the screen is destroyed, as on a recreation.
        first.saveInstanceState(state).pause().stop().destroy();
        // the screen is made again while logging; the running service's next fix may come before the map
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
                first.getIntent()).create(state);
        Intent fix = new Intent("ACTION_GPS_mysportstracker").putExtra("TIME", System.currentTimeMillis())
                .putExtra("LATITUDE", 22.3).putExtra("LONGITUDE", 114.17);
        // The fix is delivered by hand to every registered receiver whose filter has the action,
        // with the new activity as context.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(fix.getAction())) w.broadcastReceiver.onReceive(again.get(), fix);
        }
        again.start().resume().visible();
        idle();
        // After start and resume, the fix received early is both counted and the first polyline
        // point.
        assertEquals(1, again.get().TotalGPSCount);
        assertEquals(22.3, again.get().polyline.getPoints().get(0).latitude, 1e-9);

        // the old screen's duration clock went with it
        TextView oldDuration = first.get().findViewById(R.id.tv2_btm);
        // The old screen's duration text is overwritten, then the clock runs 1 s; an unchanged
        // text shows its timer no longer updates it.
        oldDuration.setText("gone");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("gone", oldDuration.getText().toString());
    }

    @Test
    public void theHiddenDebugGeneratorAddsARouteWhenCalled() {
        MainActivity a = start();
        // The debug button is hidden, so the handler is called directly.
        assertEquals(View.GONE, a.findViewById(R.id.ibtn_debug).getVisibility());
        a.OnBtn_Debug_AddPoint_Click(null);
        Dialog debug = ShadowDialog.getLatestDialog();
        ((Spinner) debug.findViewById(R.id.spinner_place)).setSelection(2);
        debug.findViewById(R.id.btn_place).performClick();
        idle();
        assertEquals(17, a.TotalGPSCount);
        assertTrue(a.gpsPt_cum.totalDistance > 0);
    }
}
