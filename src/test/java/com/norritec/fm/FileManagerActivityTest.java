/*
 * Runs fileManager_activity against an exports folder in the share path, holding one subfolder and
 * four files of known sizes. It is started with the same extras that other screens pass. TYPE 2
 * picks a file to open, TYPE 1 names a file to save, and TYPE 0 is the mode used for the
 * context-menu test; FILTER limits the listed files by extension. In every order checked, folders
 * come first. The tests cover sorting, folder navigation, the FILENAME result, the overwrite
 * prompt, renaming and deleting, and Back as a cancel.
 */
package com.norritec.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    private File share;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share = new File(((Myapp) RuntimeEnvironment.getApplication()).getSharePath(), "exports");
        new File(share, "sub").mkdirs();
        // The sizes 30, 10, 20 and 1 make size order differ from name order: ascending by size,
        // c.gpx (20) comes before b.gpx (30).
        write("b.gpx", 30);
        write("a.kml", 10);
        write("c.gpx", 20);
        // config.txt matches neither filter, and it is missing even from the *.* listing.
        write("config.txt", 1);
    }

    /**
     * Writes a file of the given number of zero bytes.
     */
    private void write(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(share, name))) {
            out.write(new byte[size]);
        }
    }

    /** Started the way activity_history and Activity_about start it. */
    private fileManager_activity start(int type, String filter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fileManager_activity.class);
        intent.putExtra("TITLE", "Pick");
        intent.putExtra("TYPE", type);
        intent.putExtra("FILTER", filter);
        // The listing starts in exports, which is the path that currentPath is compared with.
        intent.putExtra("DEF_FILE_OR_PATH", share.getAbsolutePath());
        intent.putExtra("FLAG", 1);
        intent.putExtra("APP_ICON_ID", R.drawable.ic_launcher);
        intent.putExtra("APP_NAME", "app");
        intent.putExtra("SDCARD_FOLDER", "My_Sports_Tracker");
        intent.putExtra("show_hidden_up_folder", true);
        return Robolectric.buildActivity(fileManager_activity.class, intent).setup().get();
    }

    /**
     * Returns the names in the order the activity currently shows them.
     */
    private static ArrayList<String> names(fileManager_activity a) {
        ArrayList<String> list = new ArrayList<>();
        for (FileItem item : a.fileList) list.add(item.name);
        return list;
    }

    /**
     * The item click runs at once; idling the looper then runs any work the click posted, before
     * the test checks.
     */
    private static void click(fileManager_activity a, int position) {
        a.listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openModeFiltersSortsWalksFoldersAndReturnsThePick() {
        fileManager_activity a = start(2, "gpx");
        // The subfolder comes first, then the gpx files ascending by name; a.kml is filtered out.
        assertEquals("[sub, b.gpx, c.gpx]", names(a).toString());

        // The toggle is set before the spinner changes, and the spinner's change only takes effect
        // once the looper idles.
        a.sortOrderToggle.setChecked(true);
        a.sortSpinner.setSelection(2);     // size, ascending
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[sub, c.gpx, b.gpx]", names(a).toString());
        // The sort button flips the direction and re-sorts at once, so no idle is needed.
        a.OnBtnSort_Click(null);           // descending
        assertEquals("[sub, b.gpx, c.gpx]", names(a).toString());
        a.sortSpinner.setSelection(0);     // name, descending
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[sub, c.gpx, b.gpx]", names(a).toString());

        click(a, 0);                        // into the folder
        assertEquals(share.getAbsolutePath() + "/sub", a.currentPath);
        // sub is empty, and the list holds no entry for going up.
        assertTrue(a.fileList.isEmpty());
        a.upDirButton.performClick();
        assertEquals(share.getAbsolutePath(), a.currentPath);

        // The descending name order survives the trip into sub and back, so index 2 is still
        // b.gpx.
        click(a, 2);                        // b.gpx
        a.OnLoadSaveBtn_Click(null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new File(share, "b.gpx").getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("FILENAME"));
    }

    @Test
    public void saveModeRefusesAnEmptyNameAndAsksBeforeOverwrite() {
        fileManager_activity a = start(1, "gpx,kml");
        EditText name = a.findViewById(R.id.et_filename2);
        // An empty name keeps the activity open.
        name.setText("");
        a.OnLoadSaveBtn_Click(null);
        assertFalse(a.isFinishing());

        name.setText("b");                 // gets the first filter extension: b.gpx exists
        a.OnLoadSaveBtn_Click(null);
        assertFalse(a.isFinishing());
        // Only the overwrite prompt's positive button finishes the activity, and it returns the
        // existing file's path.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(new File(share, "b.gpx").getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("FILENAME"));
    }

    /**
     * Builds a menu item whose menu info reports a list position, the way a long-press on the list
     * would, so onContextItemSelected knows which entry to act on.
     */
    private static RoboMenuItem menuItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void contextMenuRenamesAndDeletes() {
        fileManager_activity a = start(0, "*.*");
        // Position 1 in this order is a.kml.
        assertEquals("[sub, a.kml, b.gpx, c.gpx]", names(a).toString());

        RoboMenuItem rename = menuItem(R.id.menu_rename, 1);
        a.onContextItemSelected(rename);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_newFilename)).setText("c.gpx");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(share, "a.kml").exists());   // the name is taken: refused
        // After the refusal, a new dialog must be showing.
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog);

        a.onContextItemSelected(rename);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_newFilename)).setText("nodir/x.kml");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(share, "a.kml").exists());   // the rename fails: told, list kept
        assertEquals("[sub, a.kml, b.gpx, c.gpx]", names(a).toString());
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog);

        a.onContextItemSelected(rename);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_newFilename)).setText("z.kml");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(share, "z.kml").exists());
        // The list is reloaded and re-sorted, so z.kml moves to the end and position 1 becomes
        // b.gpx.
        assertEquals("[sub, b.gpx, c.gpx, z.kml]", names(a).toString());

        // Position 1 is now b.gpx, which is deleted once its prompt is confirmed.
        RoboMenuItem delete = menuItem(R.id.menu_delete, 1);
        a.onContextItemSelected(delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(share, "b.gpx").exists());
        assertEquals("[sub, c.gpx, z.kml]", names(a).toString());
    }

    @Test
    public void backKeyCancelsThePick() {
        fileManager_activity a = start(2, "gpx");
        // Only ACTION_DOWN is sent, so the cancel must already happen on the key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
