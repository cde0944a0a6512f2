package com.norritec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.norritec.mysportstracker.Myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbFileManagerTest {

    @Test
    public void backsUpWorkoutDbAndRestoresIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Myapp app = (Myapp) activity.getApplication();
        WorkoutDatabase.setupDatabase(activity, false);
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                activity.getDatabasePath("workout.db").getPath(), null, 0);
        db.execSQL("INSERT INTO summary(STARTTIME) VALUES('20240101080000')");
        db.close();
        String backup = app.getSharePath() + "/workout_backup.db";

        DbFileManager.backupDatabases(activity, new String[]{"workout.db"}, new String[]{backup});
        assertTrue(new File(backup).length() > 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        DbFileManager.deleteDatabase(activity, true);
        assertEquals(0, WorkoutDatabase.countRows(activity, "summary"));
        assertEquals(-2, DbFileManager.restoreDatabase(activity, app.getSharePath() + "/none.db", false));
        assertEquals(0, DbFileManager.restoreDatabase(activity, backup, false));
        assertEquals(1, WorkoutDatabase.countRows(activity, "summary"));
    }
}
