/*
 * Tests Activity_SAF_fm, which browses a Storage Access Framework tree through DocumentFile.
 * Without a TREE_URI extra, it asks for a folder with ACTION_OPEN_DOCUMENT_TREE under request code
 * 1, and it cancels itself when that request is cancelled. With a tree, TreeProvider serves a
 * fixed five-document tree under a test authority. The tests check the extension filter, folders
 * listed first, child counts and sizes, moving down and back up, and the extras returned in open
 * mode (TYPE 2) and save mode (TYPE 1).
 */
package com.norritec.fm_saf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.ListView;

import com.norritec.mysportstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafFmTest {
    /** A folder tree served the way a documents provider answers DocumentFile's queries. */
    public static class TreeProvider extends ContentProvider {
        /**
         * Each row holds the id, parent id, display name, MIME type and size, all as text; ids are
         * matched whole, never by prefix.
         */
        static final String[][] DOCS = {   // id, parent, name, mime, size
                {"root", "", "Root", Document.MIME_TYPE_DIR, "0"},
                {"root/b.txt", "root", "b.txt", "text/plain", "10"},
                {"root/a.gpx", "root", "a.gpx", "application/gpx+xml", "2048"},
                {"root/Tracks", "root", "Tracks", Document.MIME_TYPE_DIR, "0"},
                {"root/Tracks/c.gpx", "root/Tracks", "c.gpx", "application/gpx+xml", "5"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            List<String> seg = uri.getPathSegments();
            boolean children = seg.get(seg.size() - 1).equals("children");
            String id = seg.get(seg.size() - (children ? 2 : 1));
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] d : DOCS) {
                if (!(children ? d[1] : d[0]).equals(id)) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String col = projection[i];
                    // Only the requested columns are filled; any column besides id, name, MIME and
                    // size gets the same long constant.
                    row[i] = col.equals(Document.COLUMN_DOCUMENT_ID) ? d[0] : col.equals(Document.COLUMN_DISPLAY_NAME) ? d[2]
                            : col.equals(Document.COLUMN_MIME_TYPE) ? d[3] : col.equals(Document.COLUMN_SIZE) ? d[4] : 1700000000000L;
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Only query serves data; these other methods are stubs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void withoutTreeUriAsksForAFolder() {
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class).setup().get();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, r.intent.getAction());
        assertEquals(1, r.requestCode);
        // A cancelled result with no data makes the activity finish with RESULT_CANCELED.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void givenTreeListsItWithDocumentFileAndOpensAFile() {
        // Registers TreeProvider under the authority that the tree Uri below names, so the
        // DocumentFile queries reach it.
        Robolectric.setupContentProvider(TreeProvider.class, "com.norritec.test.docs");
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.norritec.test.docs", "root");
        Bundle b = new Bundle();
        b.putInt("TYPE", 2);
        b.putStringArray("FILTER", new String[]{"gpx"});
        b.putString("TREE_URI", tree.toString());
        b.putString("APPNAME", "Pick a track");
        b.putInt("ICON", R.drawable.ic_launcher);
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class, new Intent().putExtras(b)).setup().get();
        // With TREE_URI given, no folder picker is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ListView lv = a.findViewById(R.id.lv);
        // b.txt fails the gpx filter, which leaves two of root's three children.
        assertEquals(2, lv.getAdapter().getCount());          // b.txt is filtered out
        assertEquals("Tracks", a.entries.get(0).name);         // folders first
        // The count 1 is Tracks' single child, c.gpx.
        assertEquals(1, a.entries.get(0).childCount);
        assertEquals("a.gpx", a.entries.get(1).name);
        assertEquals(2048, a.entries.get(1).size);

        // Clicking a folder replaces the entries with its children; the updir button returns to
        // root, and the directory label then shows the display name Root.
        lv.performItemClick(null, 0, 0);
        assertEquals("c.gpx", a.entries.get(0).name);
        a.findViewById(R.id.btn_updir).performClick();
        assertEquals("Root", ((android.widget.TextView) a.findViewById(R.id.tv_directory)).getText().toString());

        // After going back, position 1 is a.gpx again. Opening it returns its name, its document
        // Uri built under the tree, and the tree Uri itself.
        lv.performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_opensave).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("a.gpx", result.getStringExtra("FILENAME"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "root/a.gpx").toString(), result.getStringExtra("DOC_URI_FILE"));
        assertEquals(tree.toString(), result.getStringExtra("TREE_URI"));
    }

    @Test
    public void saveModeWithoutAppNameSavesInTheFolderShown() {
        Robolectric.setupContentProvider(TreeProvider.class, "com.norritec.test.docs");
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.norritec.test.docs", "root");
        Bundle b = new Bundle();
        b.putInt("TYPE", 1);
        b.putStringArray("FILTER", new String[]{"gpx"});
        b.putString("TREE_URI", tree.toString());
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class, new Intent().putExtras(b)).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        lv.performItemClick(null, 0, 0);                      // into Tracks, then back up
        a.findViewById(R.id.btn_updir).performClick();
        ((android.widget.EditText) a.findViewById(R.id.et_filename2)).setText("new");
        // In save mode, the typed name gets the first filter's extension, so "new" becomes
        // new.gpx. DOC_URI_FOLDER is the folder shown at that moment, which is root after going
        // back up.
        a.findViewById(R.id.btn_opensave).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("new.gpx", result.getStringExtra("FILENAME"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "root").toString(), result.getStringExtra("DOC_URI_FOLDER"));
    }
}
