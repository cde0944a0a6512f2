/*
 * Checks the failure paths of DbFileManager against a real workout.db made by
 * WorkoutDatabase.setupDatabase. A restore from a missing file returns -2 and a restore whose copy
 * fails returns -1, and in both cases the database file keeps its length. A two-database backup
 * whose first source is missing still writes the second copy, yet still shows FAIL_TO_BACKUP.
 * restorePhotos from a folder that cannot be created finds no photos.
 */
package com.norritec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.norritec.activity.TestDb;
import com.norritec.misc.FileUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbFileManagerTest {

    @Test
    public void restoreFromAMissingFileIsRefusedAndKeepsTheDatabase() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        WorkoutDatabase.setupDatabase(context, false);
        // The file length serves as the fingerprint; an unchanged size stands for an untouched
        // database.
        long size = context.getDatabasePath("workout.db").length();

        // -2 marks a source that does not exist.
        assertEquals(-2, DbFileManager.restoreDatabase(context, ((Myapp) context).getSharePath() + "/none.db", false));
        assertEquals(size, context.getDatabasePath("workout.db").length());
    }

    @Test
    public void restoreWhoseCopyFailsKeepsTheDatabase() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        WorkoutDatabase.setupDatabase(context, false);
        long size = context.getDatabasePath("workout.db").length();
        File unreadable = new File(((Myapp) context).getSharePath(), "folder.db");   // exists, cannot be copied
        // A directory named like a database exists, but it cannot be read as a file, so the copy
        // fails with -1.
        assertTrue(unreadable.mkdirs());

        assertEquals(-1, DbFileManager.restoreDatabase(context, unreadable.getPath(), false));
        assertEquals(size, context.getDatabasePath("workout.db").length());
    }

    @Test
    public void backupOfSeveralDatabasesReportsAnEarlierFailure() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        WorkoutDatabase.setupDatabase(context, false);
        String share = ((Myapp) context).getSharePath();
        // Sources and targets pair up by index: none.db goes to none_backup.db, and workout.db
        // goes to workout_backup.db.
        DbFileManager.backupDatabases(context, new String[]{"none.db", "workout.db"},
                new String[]{share + "/none_backup.db", share + "/workout_backup.db"});
        assertTrue(new File(share, "workout_backup.db").exists());
        // The earlier failure is still the message shown after the later copy succeeds.
        assertEquals(context.getString(R.string.FAIL_TO_BACKUP), TestDb.latestMessage());
    }

    @Test
    public void photosOfAFolderThatCannotBeMadeAreNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File inTheWay = new File(((Myapp) context).getSharePath(), "photos");   // a file where the folder goes
        assertTrue(inTheWay.createNewFile());

        // listFileNames gives an empty array, not null, when the folder path runs through a file,
        // and restorePhotos then counts 0.
        assertEquals(0, FileUtil.listFileNames(inTheWay + "/sub", "jpg").length);
        assertEquals(0, DbFileManager.restorePhotos(context, Robolectric.setupActivity(android.app.Activity.class), inTheWay + "/sub"));
    }
}
