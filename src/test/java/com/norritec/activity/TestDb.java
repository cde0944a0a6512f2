/*
 * Helpers shared by the Robolectric tests. create builds workout.db through the app's own database
 * setup steps, adds three more summary columns and runs the given SQL. answer and latestMessage
 * act on the most recently shown AlertDialog.
 */
package com.norritec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.norritec.db.ActivityDao;
import com.norritec.db.DbUpgradeV4ToV5;
import com.norritec.db.WorkoutDatabase;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * workout.db with the schema the app's start-up migration leaves, plus the given SQL rows.
 */
public class TestDb {
    /**
     * Robolectric gives each test a new data folder, so this runs on a fresh database. ALTER TABLE
     * ADD COLUMN fails in SQLite if the column already exists, so create is meant to run once per
     * database.
     */
    public static void create(Context ctx, String... sql) {
        WorkoutDatabase.setupDatabase(ctx, true);
        ActivityDao.createActivityTable(ctx);
        new DbUpgradeV4ToV5(ctx).addPlaceColumns();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("workout.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String col : new String[]{"NMEA integer", "WORKOUT_SIZE integer", "NMEA_SIZE integer"}) {
            db.execSQL("ALTER TABLE summary ADD COLUMN " + col);
        }
        for (String s : sql) db.execSQL(s);
        db.close();
    }

    /** Types text into the latest dialog's edit field and presses its positive button. */
    public static void answer(int editId, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pass 0 for a dialog with no edit field, such as a delete confirmation; the positive
        // button is then pressed with nothing typed.
        if (editId != 0) ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button queues on the main looper, so callers can check lists and
        // messages straight away.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String latestMessage() {
        // Reads the message of whichever AlertDialog was shown last, such as the ITEM_EXIST or
        // ITEM_IN_USE notice.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
