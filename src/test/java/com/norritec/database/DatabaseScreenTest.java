/*
 * Drives the database screen end to end under Robolectric: deleting all data, backing up to a
 * named zip, restoring from a picked zip, and mailing the log. setUp seeds workout.db with two
 * summary rows and one photo file, and only then starts the activity, so each test begins with
 * sessions() at 2 and p1.jpg present. Restores go through restoreFrom, which clicks the restore
 * button, answers the content picker with a file Uri, and then pumps the main looper until the
 * background copy task replaces the progress dialog with its answer. Prompts are answered with
 * TestDb.answer, and outcomes are read with latestMessage.
 */
package com.norritec.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritec.activity.TestDb;
import com.norritec.db.DatabaseUtils;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.norritec.activity.TestDb.answer;
import static com.norritec.activity.TestDb.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {
    Myapp app;
    Activity_database a;
    /**
     * p1.jpg in the files dir: delete must remove it, and a restore must bring it back from the
     * zip.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        app = (Myapp) RuntimeEnvironment.getApplication();
        com.norritec.TestFiles.clearFileProviderCache();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a phone
        // Two sessions with IDs 1 and 2; the restore test expects this count of 2 both in the
        // confirm text and in sessions().
        TestDb.create(app, "INSERT INTO summary(ID, STARTTIME_MS, STARTTIME) VALUES (1, 1700000000000, '20231114221320'), (2, 1710000000000, '20240309160000')");
        photo = new File(app.getFilesDir(), "p1.jpg");
        write(photo, "jpeg");
        // Built after the data exists, so the activity starts against the seeded database and
        // photo.
        a = Robolectric.buildActivity(Activity_database.class).setup().get();
    }

    /**
     * Writes the text with the platform default charset; try-with-resources closes the stream even
     * when the write throws.
     */
    static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Counts the summary rows with ID>0, which are the stored sessions; setUp leaves this at 2.
     */
    int sessions() {
        return DatabaseUtils.countRows(app, "workout.db", "summary", "ID>0");
    }

    /** Picks a file in the ACTION_GET_CONTENT picker and waits for the copy task's answer. */
    void restoreFrom(File picked) throws Exception {
        a.findViewById(R.id.btn_restore_db).performClick();
        // The click must start the picker for a result; taking it off the queue gives the intent
        // that receiveResult answers.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Remembered so the loop below can tell when a new dialog has appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits for at most 100 rounds of 50 ms (5 s) while the latest dialog is still the old one
        // or a ProgressDialog, idling the main looper each round so the task's posted result runs.
        // On a timeout it returns quietly, and the caller's assertions then fail.
        for (int i = 0; i < 100 && (ShadowAlertDialog.getLatestAlertDialog() == before
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a flat zip in the cache dir with one entry per file, each named by its base name
     * only. The tests use it to make zips that lack the database or carry a foreign one.
     */
    File zipOf(String name, File... files) throws Exception {
        File zip = new File(app.getCacheDir(), name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : files) {
                zos.putNextEntry(new ZipEntry(f.getName()));
                zos.write(java.nio.file.Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void deleteDatabaseAfterConfirm() {
        a.findViewById(R.id.btn_del_db).performClick();
        // Confirms with the first answer (0). Afterwards the summary table must be empty and the
        // photo file gone.
        answer(0, null);
        assertEquals(0, sessions());
        assertFalse(photo.exists());
        assertEquals(a.getString(R.string.clear_db_complete), latestMessage());
    }

    @Test
    public void backupToNamedZipThenRestoreIt() throws Exception {
        a.findViewById(R.id.btn_backup_db).performClick();
        // The typed name becomes the zip's name in the share path.
        answer(R.id.et_input, "my_backup");
        File zip = new File(app.getSharePath(), "my_backup.zip");
        ArrayList<String> names = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip)) {
            // Gathers the entry names; the zip must hold both the database and the photo.
            zf.stream().forEach(e -> names.add(e.getName()));
        }
        assertTrue(names.contains("workout.db") && names.contains("p1.jpg"));
        // The backup is then offered through a chooser that wraps an ACTION_SEND, whose stream is
        // a content Uri under the share path.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.norritec.mysportstracker.myfileprovider/share/my_backup.zip",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The zip is moved out and the live data is wiped, so a later count of 2 and the photo can
        // only come from the zip.
        File picked = new File(app.getCacheDir(), "picked.zip");
        assertTrue(zip.renameTo(picked));
        // Flag 0 is OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("workout.db").getPath(), null, 0);
        db.execSQL("DELETE FROM summary");
        db.close();
        photo.delete();

        restoreFrom(picked);
        // The confirm text must end with DB_RESTORE_CONFIRM formatted with the database name, and
        // it must mention the 2 sessions found in the backup.
        String msg = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(msg, msg.endsWith(String.format(a.getString(R.string.DB_RESTORE_CONFIRM), "workout.db")));
        assertTrue(msg, msg.contains("2"));
        answer(0, null);
        assertEquals(a.getString(R.string.DATABASE_RESTORE_COMPLETE), latestMessage());
        assertEquals(2, sessions());
        assertTrue(photo.exists());
        // No temp.db may be left beside workout.db once the restore completes.
        assertFalse(new File(app.getDatabasePath("workout.db").getParent(), "temp.db").exists());
    }

    @Test
    public void restoreRefusesZipWithoutDbAndDatabaseOfAnotherLayout() throws Exception {
        // A zip that holds only a photo is refused.
        restoreFrom(zipOf("photos.zip", photo));
        assertEquals(a.getString(R.string.NO_DB_FILE_FOUND), latestMessage());

        File other = new File(app.getCacheDir(), "other.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        // The summary table lacks the app's columns, so this database is refused as incompatible.
        db.execSQL("CREATE TABLE summary(ID INTEGER PRIMARY KEY, NAME TEXT)");
        db.close();
        restoreFrom(zipOf("other.zip", other));
        assertEquals(a.getString(R.string.DB_NOT_COMPATIBLE), latestMessage());
        // Neither refusal touches the two seeded sessions.
        assertEquals(2, sessions());
    }

    @Test
    public void supportMailCarriesTheLog() throws Exception {
        File log = new File(app.getSharePath(), "log.txt");
        write(log, "log");   // logcat writes it on a device; the test machine has none
        // The support button is found as the last child of the delete button's parent, so
        // reordering that layout breaks this lookup.
        ViewGroup buttons = (ViewGroup) a.findViewById(R.id.btn_del_db).getParent();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // The started activity is a chooser; the mail intent is its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("content://com.norritec.mysportstracker.myfileprovider/share/log.txt",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The attachment Uri is also carried in ClipData, which lets the intent grant read access
        // to it.
        assertEquals(mail.getParcelableExtra(Intent.EXTRA_STREAM), mail.getClipData().getItemAt(0).getUri());
    }

    @Test
    public void backupAndRestoreKeepRecordsStillInTheWriteAheadLog() throws Exception {
        // This WAL connection stays open through the backup, so no checkpoint folds the insert
        // into the main file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("workout.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        db.execSQL("INSERT INTO summary(ID, STARTTIME_MS, STARTTIME) VALUES (3, 1720000000000, '20240703094640')");
        a.findViewById(R.id.btn_backup_db).performClick();
        answer(R.id.et_input, "wal");   // the insert is still only in workout.db-wal
        // The live table is emptied after the backup. A count of 3 after the restore therefore
        // proves that the WAL row travelled in the zip.
        db.execSQL("DELETE FROM summary");
        db.close();

        File picked = new File(app.getCacheDir(), "picked.zip");
        assertTrue(new File(app.getSharePath(), "wal.zip").renameTo(picked));
        restoreFrom(picked);
        answer(0, null);
        assertEquals(3, sessions());
    }
}
