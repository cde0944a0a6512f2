/*
 * Checks the history list screen against three seeded sessions: its newest-first order, its month
 * headers and its session, distance and duration totals. It also covers a filter that persists
 * into the next screen instance and can be cleared, a filter that leaves nothing, and a long-press
 * delete that removes the session's workout rows and its map image files. The rest covers database
 * backup with external storage mounted or removed, sharing a backup file picked in the file
 * manager, and the menu items that open other screens. Every test builds the activity after fill
 * has reset and seeded the database.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.db.WorkoutDatabase;
import com.norritec.fm.fileManager_activity;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    int walkId;

    @Before
    public void fill() throws Exception {
        HistoryTestData.createSchema(app);
        // Each session has 5 points, so 15 workout rows exist before any delete.
        HistoryTestData.addSession(app, "20240310080000", 5.0, 1800, "Park run", 5);
        HistoryTestData.addSession(app, "20240402090000", 10.0, 3600, "Lake", 5);
        // The walk has the latest start, so it sits at list position 0, which the long-press test
        // relies on.
        walkId = HistoryTestData.addSession(app, "20240415070000", 2.5, 900, "Park walk", 5);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int headerVisibility(ListView lv, int position) {
        // A row view is built straight from the adapter with no recycled view, so its header
        // visibility reflects only that position.
        return lv.getAdapter().getView(position, null, lv).findViewById(R.id.ll_section).getVisibility();
    }

    @Test
    public void listsNewestFirstWithMonthHeadersAndTotals() {
        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        assertEquals("3", text(a, R.id.tv_session_value));
        // The totals are 5.0 + 10.0 + 2.5 = 17.5 km and 1800 + 3600 + 900 = 6300 s, which reads as
        // 1:45:00.
        assertEquals("17.5 km", text(a, R.id.tv_totalDist));
        assertEquals("1:45:00", text(a, R.id.tv_duration_value));
        assertEquals("20240415070000", a.getSummaryAt(0).getTimestampKey());
        assertEquals("20240310080000", a.getSummaryAt(2).getTimestampKey());
        ListView lv = a.findViewById(R.id.listView1);
        // Rows 0 and 1 are both April, so only the first of them shows a header; row 2 is March
        // and shows one again.
        assertEquals(View.VISIBLE, headerVisibility(lv, 0));
        assertEquals(View.GONE, headerVisibility(lv, 1));
        assertEquals(View.VISIBLE, headerVisibility(lv, 2));
    }

    @Test
    public void filterNarrowsListAndTotalsIsKeptAndOffClearsIt() {
        ActivityController<activity_history> ctl = Robolectric.buildActivity(activity_history.class).setup();
        shadowOf(ctl.get()).clickMenuItem(R.id.menu_filter);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.cb_check0)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.cb_check2)).setChecked(true);
        ((EditText) d.findViewById(R.id.et_note)).setText("Park");
        HistoryTestData.press(d, AlertDialog.BUTTON_POSITIVE);
        // Only "Park run" and "Park walk" match, giving 2 sessions and 5.0 + 2.5 = 7.5 km.
        assertEquals("2", text(ctl.get(), R.id.tv_session_value));
        assertEquals("7.5 km", text(ctl.get(), R.id.tv_totalDist));
        // The first screen is torn down so that the second instance has to pick up the filter that
        // was kept.
        ctl.pause().stop().destroy();

        activity_history b = Robolectric.buildActivity(activity_history.class).setup().get();
        assertEquals("2", text(b, R.id.tv_session_value));
        shadowOf(b).clickMenuItem(R.id.menu_filter);
        // The neutral button clears the stored filter, which brings back all 3 sessions.
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("3", text(b, R.id.tv_session_value));
    }

    @Test
    public void dateFilterWithoutSessionsEmptiesListAndTotals() {
        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        // Pressing OK with the dialog's fields unchanged matches none of the sessions, so every
        // total shows its zero form.
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(a, R.id.tv_session_value));
        assertEquals("0.0 km", text(a, R.id.tv_totalDist));
        assertEquals("0:00:00", text(a, R.id.tv_duration_value));
        assertEquals(0, ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void longPressYesDeletesSessionWithItsRowsAndMapImages() throws Exception {
        File small = new File(app.getFilesDirPath(app), "JPEG_small.jpg");
        File large = new File(app.getFilesDirPath(app), "JPEG_large.jpg");
        new FileOutputStream(small).close();
        new FileOutputStream(large).close();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("GMAP", small.getName());
        v.put("GMAP_L", large.getName());
        // The walk row is pointed at the two files by name, in its GMAP and GMAP_L columns.
        new com.norritec.db.WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase().update("summary", v, "ID=?", new String[]{"" + walkId});

        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        // Position 0 is the walk, the newest session.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("2", text(a, R.id.tv_session_value));
        assertEquals(0, WorkoutDatabase.countWhere(app, "workout", "summary_id=" + walkId));
        // Of the 15 workout rows, the walk's 5 are gone and 10 are left.
        assertEquals(10, WorkoutDatabase.countRows(app, "workout"));
        assertFalse(small.exists());
        assertFalse(large.exists());
    }

    @Test
    public void backupCopiesDatabaseAndShareButtonSendsThePickedFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_backup);
        // The backup is written to the share path as workout.db, and its length must match the
        // live database.
        File backup = new File(app.getSharePath(), "workout.db");
        assertEquals(app.getDatabasePath("workout.db").length(), backup.length());

        a.OnBtnShare_Click(null);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(fileManager_activity.class.getName(), picker.intent.getComponent().getClassName());
        // The share pick uses request code 1002, and the result is returned under that request.
        assertEquals(1002, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("FILENAME", backup.getPath()));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri must end with the picked file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/workout.db"));
    }

    @Test
    public void backupWithoutStorageOnlyWarns() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_backup);
        // With storage removed, the backup only shows the SD card toast and writes no file.
        assertEquals(app.getString(R.string.SDCardNotFound), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getSharePath(), "workout.db").exists());
    }

    @Test
    public void menuAndButtonsOpenTheirScreens() {
        activity_history a = Robolectric.buildActivity(activity_history.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_setting);
        assertEquals(com.norritec.activity.setting_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menu_filemanager);
        assertEquals(fileManager_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
