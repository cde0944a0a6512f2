/*
 * Exercises the about screen under Robolectric: its version text, its features page and its menu
 * links, then the maintenance dialog that a long press on the app name opens behind a password.
 * Each test starts from a fresh workout database holding one session. The maintenance tests always
 * enter the password through openMaintenance, which reads the clock through hhmm, so the accepted
 * password is the current time as HHmm. Backups, restores and photo copies go through the file
 * manager, and the tests reply to it with a FILENAME extra.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.ads.Activity_ads_wall;
import com.norritec.db.WorkoutDatabase;
import com.norritec.fm.fileManager_activity;
import com.norritec.misc.AppPrefs;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    Activity_about about;

    @Before
    public void start() throws Exception {
        // Elsewhere in these tests a removed storage state makes backup only warn, so storage is
        // marked mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HistoryTestData.createSchema(app);
        // The single session gives the summary table exactly one row, which the restore test later
        // expects to get back.
        HistoryTestData.addSession(app, "20240310080000", 5.0, 1800, "Park run", 3);
        about = Robolectric.buildActivity(Activity_about.class).setup().get();
    }

    @Test
    public void showsVersionFeaturesPageAndLinks() throws Exception {
        assertEquals("My Sports Tracker v1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("file:///android_asset/features.htm", shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertTrue(about.getAssets().open("features.htm").available() > 0);

        // The pro and rate menu items both open this store link, so the one string is checked
        // against both.
        String store = "market://details?id=" + app.getPackageName();
        shadowOf(about).clickMenuItem(R.id.menu_pro);
        assertEquals(store, shadowOf(about).getNextStartedActivity().getDataString());
        shadowOf(about).clickMenuItem(R.id.menu_moreapp);
        assertEquals(Activity_ads_wall.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // The flag starts false and turns true only once the rate item is clicked.
        assertFalse(AppPrefs.getRateApp(app));
        shadowOf(about).clickMenuItem(R.id.menu_rate);
        assertEquals(store, shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.getRateApp(app));
        shadowOf(about).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + app.getPackageName()));

        about.OnBtnSupport_Click(null);
        Intent mail = shadowOf(about).getNextStartedActivity();
        // The support mail may arrive wrapped in a chooser or as a bare intent, and either form is
        // unwrapped before the recipient is read.
        Intent inner = Intent.ACTION_CHOOSER.equals(mail.getAction()) ? mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertEquals("support@mail.example", inner.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    AlertDialog openMaintenance(String password) {
        // A long press on the app name shows the password dialog, and OK on it may then show a
        // second dialog.
        about.findViewById(R.id.tv_appname).performLongClick();
        AlertDialog pw = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pw.findViewById(R.id.et_password)).setText(password);
        HistoryTestData.press(pw, AlertDialog.BUTTON_POSITIVE);
        // After OK, the latest dialog is the maintenance dialog only when the password matched;
        // otherwise it is whatever dialog was shown last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String hhmm() {
        // the screen reads the clock again at OK, so keep clear of a change of minute
        while (Calendar.getInstance().get(Calendar.SECOND) >= 58) Thread.yield();
        Calendar c = Calendar.getInstance();
        return String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void wrongPasswordOpensNoMaintenanceDialog() {
        // A prefix of "99" turns "1005" into "991005", which can never match four digits, so the
        // returned dialog has no delete button.
        assertNull(openMaintenance("99" + hhmm()).findViewById(R.id.btn_delete_db));
    }

    @Test
    public void maintenanceBacksUpAndRestoresTheDatabaseThroughTheFileManager() {
        // The backup button opens the file manager, and the path it returns is where the database
        // copy is written.
        openMaintenance(hhmm()).findViewById(R.id.btn_backup_db).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(fileManager_activity.class.getName(), pick.intent.getComponent().getClassName());
        File copy = new File(app.getSharePath(), "copy.db");
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("FILENAME", copy.getPath()));
        // Equal byte lengths show the whole database file was copied.
        assertEquals(app.getDatabasePath("workout.db").length(), copy.length());

        // All summary rows are removed so that a restore can be seen to bring back the single row.
        WorkoutDatabase.deleteRows(app, "summary", "ID>0");
        assertEquals(0, WorkoutDatabase.countRows(app, "summary"));
        openMaintenance(hhmm()).findViewById(R.id.btn_restore_db).performClick();
        pick = shadowOf(about).getNextStartedActivityForResult();
        // The restore pick uses request code 1000, and the SD photo copy further down uses 1001.
        assertEquals(1000, pick.requestCode);
        // A cancelled pick must leave the table as it is, still empty.
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, WorkoutDatabase.countRows(app, "summary"));
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("FILENAME", copy.getPath()));
        assertEquals(1, WorkoutDatabase.countRows(app, "summary"));
    }

    @Test
    public void maintenanceCopiesDeletesAndRestoresPrivatePhotos() throws Exception {
        // An empty file is enough, because the checks only look at whether files exist.
        File photo = new File(app.getFilesDirPath(app), "JPEG_1.jpg");
        new java.io.FileOutputStream(photo).close();
        // Copying the temp photos puts a copy under the share path with the same name.
        openMaintenance(hhmm()).findViewById(R.id.btn_copy_temp_photo).performClick();
        File copy = new File(app.getSharePath(), "JPEG_1.jpg");
        assertTrue(copy.exists());
        openMaintenance(hhmm()).findViewById(R.id.btn_del_photo).performClick();
        assertFalse(photo.exists());

        // The SD copy is given the shared copy as its source, and it restores the deleted private
        // photo.
        openMaintenance(hhmm()).findViewById(R.id.btn_copy_SD_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("FILENAME", copy.getPath()));
        assertTrue(photo.exists());
    }
}
