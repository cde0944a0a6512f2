/*
 * Runs a folder browser over the Storage Access Framework that returns an open-file, save-file or
 * folder choice to its caller through the activity result. Setup reads the mode, filters and an
 * optional saved tree URI from the intent extras; without a usable URI it launches the system
 * folder picker and loads the picked tree in onActivityResult. Every load, descent and ascent
 * refills the shared entries list through FileEntry.loadEntries and then re-sorts it with the
 * current spinner and toggle state. pathStack mirrors the folders shown, with the picked root at
 * index 0.
 */
package com.norritec.fm_saf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.documentfile.provider.DocumentFile;

import com.norritec.fm.SortingPreferences;
import com.norritec.misc.FileUtils;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_SAF_fm extends Activity {
    Context context = this;
    String logTag = "saf";
    SafFileAdapter adapter;
    /**
     * Set to the tree URI each time loadDirectory finds the root document row.
     */
    Uri openedTreeUri;
    /**
     * Single list shared with the adapter; loads clear and refill it in place, then sorts reorder
     * it, so the adapter keeps the same list object.
     */
    ArrayList<FileEntry> entries = new ArrayList<>();

    /**
     * Root folder at index 0 and one entry per folder entered below it; the last entry is the
     * folder being shown.
     */
    ArrayList<PathEntry> pathStack = new ArrayList<>();
    /**
     * Starts true so that applySortOption does nothing during setup; onCreate clears it once the
     * sort widgets hold their saved values.
     */
    boolean suppressSort = true;
    /**
     * Picked tree root; it is sent back as TREE_URI so the caller can pass it in again and skip
     * the picker.
     */
    Uri treeUri = null;

    /**
     * 1 is save, 2 is open, and any other value is folder-only mode with the filename row hidden.
     */
    int activityType;
    String[] filters;
    int iconRes;
    String appName;
    /**
     * selectedFileUri is the last file tapped (returned in open mode); currentDocUri is the folder
     * shown (returned in save mode and used to build the URI of a file to overwrite).
     */
    Uri selectedFileUri, currentDocUri;


    TextView logView;
    TextView directoryText;
    Button upButton;
    ListView fileList;

    ImageButton filterButton;
    ToggleButton sortOrderToggle;
    Spinner sortSpinner;

    /**
     * Preference values read at startup, kept so that onDestroy writes only the values the user
     * changed.
     */
    int savedSortIndex;
    boolean savedSortAscending;

    TextView filenameLabel;
    EditText filenameEdit;
    Button openSaveButton;
    Button extensionButton;

    public void bindViews() {
        logView = (TextView) findViewById(R.id.tv_log);
        directoryText = (TextView) findViewById(R.id.tv_directory);
        upButton = (Button) findViewById(R.id.btn_updir);
        fileList = (ListView) findViewById(R.id.lv);
        // The log line is hidden; loadDirectory still writes the tree URI into it.
        logView.setVisibility(View.GONE);
        filterButton = (ImageButton) findViewById(R.id.ibtn_filter);
        sortOrderToggle = (ToggleButton) findViewById(R.id.tb_sortOrder);
        sortSpinner = (Spinner) findViewById(R.id.spinnerSort);

        filenameLabel = (TextView) findViewById(R.id.tv_filename2);
        filenameEdit = (EditText) findViewById(R.id.et_filename2);
        openSaveButton = (Button) findViewById(R.id.btn_opensave);

        extensionButton = (Button) findViewById(R.id.btn_extension);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v(logTag, "Activity_SAF_fm:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_saf);
        // Set first so that any exit path before a choice, including back, reports a cancel.
        setResult(Activity.RESULT_CANCELED); //default
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();

        Bundle bundle = this.getIntent().getExtras();
        readArguments(bundle);
        applyModeUi();
        // Stays disabled until a load puts a second folder on pathStack.
        upButton.setEnabled(false);

        adapter = new SafFileAdapter(context, entries);
        fileList.setAdapter(adapter);

        // Tapping a folder descends into it; tapping a file only fills the filename field and
        // remembers its URI until the open or save button is pressed.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                FileEntry entry = entries.get(i);
                Log.v(logTag,"file entry url : " +entry.uri.toString());
                if (entry.isDirectory) {
                    currentDocUri = entry.uri;
                    enterDirectory(entry);
                } else {
                    filenameEdit.setText(entry.name);
                    selectedFileUri = entry.uri;
                }
            }
        });
        // The toggle and spinner are set before the spinner listener is attached, and suppressSort
        // is still true, so restoring them here does not sort.
        boolean saved_asc = SortingPreferences.loadAscending(context);
        savedSortAscending = saved_asc;
        sortOrderToggle.setChecked(saved_asc);
        updateSortIcon();

        int saved_sort = SortingPreferences.loadSortMode(context);
        savedSortIndex = saved_sort;
        sortSpinner.setSelection(saved_sort);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position, long l) {
                applySortOption(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        filterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                sortSpinner.performClick();
            }
        });
        suppressSort = false;

        // Without a saved tree URI, or when the query on it returns no cursor, the user has to
        // pick a folder, and the result arrives in onActivityResult.
        if (treeUri == null) {
            OnBtnSelectFolder_Click(null);
        } else {
            boolean ret = loadDirectory(treeUri);
            if (ret == false) {
                OnBtnSelectFolder_Click(null);
            }
        }
    }

    /**
     * Needs at least two entries so the picked root itself can never be left.
     */
    public boolean canGoUp() {
        return pathStack.size() > 1;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only values that differ from those loaded in onCreate are written back to the
        // preferences.
        int current_sort = sortSpinner.getSelectedItemPosition();
        if (current_sort != savedSortIndex) {
            SortingPreferences.saveSortMode(context, current_sort);
        }

        boolean ascending = sortOrderToggle.isChecked();
        if (ascending != savedSortAscending) {
            SortingPreferences.saveAscending(context, ascending);
        }
    }

    /*sort a list, keep folder on top.*/
    public void sortByName(boolean ascending) {
        if (ascending) {
            //ascending
            Collections.sort(entries, new FileEntry.NameAscComparator());


        } else {
            //descending
            Collections.sort(entries, new FileEntry.NameDescComparator());
        }
    }

    /**
     * With no extras the activity falls back to open mode with the all-files filter "*.*" and no
     * title text.
     */
    public void readArguments(Bundle b) {
        if (b == null) {
            activityType = 2; //open file
            iconRes = R.drawable.ic_launcher_fm;
            appName = "";
            filters = new String[]{"*.*"};
        } else {
            activityType = b.getInt("TYPE");
            filters = b.getStringArray("FILTER");
            iconRes = b.getInt("ICON");
            appName = b.getString("APPNAME", "");
            // A missing FILTER array becomes the all-files filter, because later code reads
            // filters[0].
            if (filters == null) {
                filters = new String[]{"*.*"};
            }
            String uri_str = b.getString("TREE_URI");
            // An absent or empty TREE_URI leaves treeUri null, which makes onCreate open the
            // folder picker.
            if (uri_str == null || uri_str.length() == 0) {
                treeUri = null;
            } else {
                treeUri = Uri.parse(uri_str);
            }

        }
        Log.v(logTag, String.format("filters size=%d, filter0=%s", filters.length, filters[0]));

    }

    /**
     * Spinner handler: it sorts by the chosen column and swaps the filter button icon; positions
     * outside 0–3 change nothing but still refresh the list.
     */
    public void applySortOption(final int sortOption) {
        if (suppressSort) {
            return;
        }
        final boolean ascending = sortOrderToggle.isChecked();

        switch (sortOption) {
            case 0://name
                sortByName(ascending);
                filterButton.setImageResource(R.drawable.fm_sort_name);
                break;
            case 1://type
                sortByExtension(ascending);
                filterButton.setImageResource(R.drawable.fm_sort_type);
                break;
            case 2://size
                sortBySize(ascending);
                filterButton.setImageResource(R.drawable.fm_sort_size);
                break;
            case 3://date
                sortByDate(ascending);
                filterButton.setImageResource(R.drawable.fm_sort_date);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /*sort a list, keep folder on top.*/
    public void sortByExtension(boolean ascending) {
        if (ascending) {
            //ascending
            Collections.sort(entries, new FileEntry.ExtensionAscComparator());
        } else {
            //descending
            Collections.sort(entries, new FileEntry.ExtensionDescComparator());
        }
    }

    /*sort a list, keep folder on top.*/
    public void sortBySize(boolean ascending) {
        if (ascending) {
            //ascending
            Collections.sort(entries, new FileEntry.SizeAscComparator());
        } else {
            //descending
            Collections.sort(entries, new FileEntry.SizeDescComparator());
        }
    }

    /*sort a list, keep folder on top.*/
    public void sortByDate(boolean ascending) {
        if (ascending) {
            //ascending
            Collections.sort(entries, new FileEntry.DateAscComparator());
        } else {
            //descending
            Collections.sort(entries, new FileEntry.DateDescComparator());
        }
    }

    public void updateSortIcon() {
        // The separate sort button shows the direction held in the hidden toggle, ascending when
        // the toggle is checked.
        ImageButton btn_ascend = (ImageButton) findViewById(R.id.ibtn_sort);
        btn_ascend.setImageResource(sortOrderToggle.isChecked() ? R.drawable.fm_sort_asc : R.drawable.fm_sort_desc);
    }

    /**
     * Refills the list from the tapped folder, pushes it onto pathStack and re-sorts; pathStack
     * must already hold the root entry pushed by loadDirectory.
     */
    public void enterDirectory(FileEntry selectedEntry) {
        if (selectedEntry == null) {
            return;
        }
        DocumentFile doc = selectedEntry.document;
        FileEntry.loadEntries(doc, entries, filters);
        adapter.setItems(entries);
        adapter.notifyDataSetChanged();

        PathEntry currentEntry = null;
        if (pathStack.size() != 0) {
            currentEntry = pathStack.get(pathStack.size() - 1);
        }

        PathEntry entry = new PathEntry();
        // The shown path builds up from the root display name, e.g. root "Download" then "gpx"
        // gives "Download/gpx".
        entry.name = currentEntry.name + "/" + selectedEntry.name;
        entry.document = doc;

        pathStack.add(entry);
        directoryText.setText(entry.name);
        upButton.setEnabled(canGoUp());
        OnAscendToggleBtn_Click(null);
    }

    /**
     * Open mode returns the file last tapped; the other modes return the folder shown and the
     * typed name, first adding an extension where needed and asking before overwriting an existing
     * entry.
     */
    public void OnLoadSaveBtn_Click(View view) {
        String filename = filenameEdit.getText().toString();
        // An empty filename does nothing, so the activity stays open.
        if (filename.length() == 0) {
            return;
        }

        Bundle b = new Bundle();
        b.putString("TREE_URI", treeUri.toString());

        if (activityType != 2) { //if save to file, check extension

            Log.v(logTag, "folder uri : " +currentDocUri.toString());

            b.putString("DOC_URI_FOLDER", currentDocUri.toString());

            String ext = FileUtils.getFileExtension(filename);
            boolean addExt = true;
            // The name is left as typed when any filter is "*.*" or equals the extension FileUtils
            // reports for it, ignoring case; otherwise "." plus filters[0] is appended, so with
            // filters {"gpx","tcx"} a name whose extension is neither gets ".gpx".
            for (int i = 0; i < filters.length; i++) {
                String s = filters[i];
                if (s.compareToIgnoreCase("*.*") == 0 || s.compareToIgnoreCase(ext) == 0) {
                    addExt = false; //dont add extension
                    break;
                }
            }

            if (addExt) {
                filename = filename + "." + filters[0]; //add default extension
            }

            // The name check runs against the list shown, which holds only rows that passed the
            // filters, ignoring case.
            int idx = indexOfName(filename);
            if (idx != -1) { //exist in list
                // Returns without finishing; if the user confirms, deleteFile removes the old
                // entry and calls this method again, and the name then no longer matches.
                confirmOverwrite(idx, filename);
                return;
            }
        } else {
            Log.v(logTag, "selected file uri : " + selectedFileUri.toString());
            b.putString("DOC_URI_FILE", selectedFileUri.toString());
        }

        // Result keys: TREE_URI always, DOC_URI_FOLDER in save mode, DOC_URI_FILE in open mode,
        // and FILENAME.
        b.putString("FILENAME", filename);

        Intent in = new Intent();
        in.putExtras(b);
        setResult(RESULT_OK, in);
        finish();
    }

    /* find "name" in fileEntry, return index. Used in checking whether file exist */
    public int indexOfName(String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (name.compareToIgnoreCase(entries.get(i).name) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * OK deletes the existing document and resubmits; Cancel only closes the dialog and leaves the
     * activity open.
     */
    public void confirmOverwrite(final int idx, final String name) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this.context);
        dlg.setTitle(appName);
        // A zero ICON extra means no dialog icon.
        if (iconRes != 0) {
            dlg.setIcon(iconRes);
        }
        dlg.setMessage("'" + name + "' " + getString(R.string.fm_OVERWRITE));
        dlg.setPositiveButton(getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                deleteFile(idx, name);
            }
        });
        dlg.setNegativeButton(getString(R.string.fm_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        dlg.show();
    }

    /**
     * Re-sorts by the spinner position and toggle direction; unlike applySortOption it ignores
     * suppressSort and leaves the filter icon alone, so each load calls it to keep the current
     * order.
     */
    public void OnAscendToggleBtn_Click(View view) {
        boolean ascending = sortOrderToggle.isChecked();
        int sel = sortSpinner.getSelectedItemPosition();
        switch (sel) {
            case 0://name
                sortByName(ascending);
                break;
            case 1://ext
                sortByExtension(ascending);
                break;
            case 2: //size
                sortBySize(ascending);
                break;
            case 3: //date
                sortByDate(ascending);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the direction, updates its icon and re-sorts the list shown.
     */
    public void OnBtnSort_Click(View view) {
        sortOrderToggle.setChecked(!sortOrderToggle.isChecked());
        updateSortIcon();
        OnAscendToggleBtn_Click(null);
    }

    public void OnBtnSelectFolder_Click(View view) {
        // The picker answer comes back to onActivityResult under request code 1.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        startActivityForResult(intent, 1);

    }

    /**
     * Reloads the parent of the folder shown and pops one path entry; at the root it does nothing.
     */
    public void OnBtnUpDir_Click(View view) {
        if (canGoUp() == false) {
            return;
        }

        //going up 1 folder
        PathEntry prevEntry = pathStack.get(pathStack.size() - 2);
        DocumentFile prevDoc = prevEntry.document;
        // The parent is read from the second-to-last entry before the last one is removed, so the
        // list and the stack stay in step.
        FileEntry.loadEntries(prevDoc, entries, filters);
        adapter.setItems(entries);
        adapter.notifyDataSetChanged();

        //remove last element from pathStack
        pathStack.remove(pathStack.size() - 1);

        //get last element from pathStack
        PathEntry currentPathEntry = pathStack.get(pathStack.size() - 1);
        directoryText.setText(currentPathEntry.name);
        // Restores the folder URI that save mode returns and that overwrite deletion builds on.
        currentDocUri = currentPathEntry.document.getUri();

        upButton.setEnabled(canGoUp());

        OnAscendToggleBtn_Click(null);
    }

    public void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED); //default
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                cancelAndFinish();
            } else {
                // Only the read and write grants present on the result are kept, and
                // takePersistableUriPermission makes them outlast this process so a TREE_URI
                // passed in later can still be opened.
                int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(resultData.getData(), takeFlags);
                treeUri = resultData.getData();
                Log.d(logTag, String.format("Open Directory result Uri : %s", resultData.getData()));
                loadDirectory(resultData.getData());
            }
        }
    }
    @SuppressLint("NewApi")
    boolean loadDirectory(Uri treeUri) {
        ContentResolver resolver = this.getContentResolver();
        // docuri names the root document itself and is queried for its display name; childrenUri
        // is only logged, as listing goes through DocumentFile.
        String docid = DocumentsContract.getTreeDocumentId(treeUri);
        Uri docuri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docid);
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        Cursor docCursor;

        Log.v(logTag, "treeUri=" + treeUri);
        Log.v(logTag, "docuri=" + docuri);
        Log.v(logTag, "childrenUri=" + childrenUri);

        logView.setText(treeUri.toString());

        PathEntry firstEntry = null;
        // The stack is cleared before the query, so a false return leaves it empty.
        pathStack.clear();
        firstEntry = new PathEntry();
        docCursor = resolver.query(docuri,
                new String[]{
                        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                        DocumentsContract.Document.COLUMN_MIME_TYPE,
                        DocumentsContract.Document.COLUMN_SIZE,
                }, null, null, null);
        if (docCursor == null) {
            return false;
        }
        try {
            // The last row read supplies both the heading and the root path name.
            while (docCursor.moveToNext()) {
                Log.d(logTag, "found doc =" + docCursor.getString(0) + ", mime=" + docCursor.getString(1));
                openedTreeUri = treeUri;

                directoryText.setText(docCursor.getString(0));
                firstEntry.name = docCursor.getString(0);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            closeQuietly(docCursor);
        }

        // DocumentFile wraps the same tree, so FileEntry.loadEntries can list and filter its
        // children.
        DocumentFile pickedDir = DocumentFile.fromTreeUri(this,treeUri);
        FileEntry.loadEntries(pickedDir, entries, filters);

        firstEntry.document = pickedDir;
        pathStack.add(firstEntry);
        adapter.setItems(entries);
        upButton.setEnabled(canGoUp());
        OnAscendToggleBtn_Click(null);

        // Save mode returns this as the destination folder when the user stays at the root.
        currentDocUri = docuri;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    public void applyModeUi() {
        // The extension button shows at most the first two filters, e.g. {"gpx","tcx","fit"} shows
        // "gpx,tcx".
        if (filters != null) {
            if (filters.length == 1)
                extensionButton.setText(filters[0]);
            else
                extensionButton.setText(filters[0] + "," + filters[1]);
        }
        switch (activityType) {
            case 1: //save file
                if (appName.length() == 0)
                    setTitle(R.string.fm_SAVE);
                else
                    setTitle(appName);
                openSaveButton.setText(getString(R.string.fm_SAVE));
                break;
            case 2: //open file
                if (appName.length() == 0) {
                    setTitle(R.string.fm_OPEN);
                } else {
                    setTitle(appName);
                }
                openSaveButton.setText(getString(R.string.fm_OPEN));
                filenameEdit.setEnabled(false);
                break;
            // Folder mode hides the filename row and the open or save controls, so the list only
            // browses.
            default: //select folder
                setTitle(R.string.fm_FILE_MANAGER);
                filenameLabel.setVisibility(View.GONE);
                filenameEdit.setVisibility(View.GONE);
                openSaveButton.setVisibility(View.GONE);
                extensionButton.setVisibility(View.GONE);
                LinearLayout layout_filename = (LinearLayout) findViewById(R.id.layout_filename);
                layout_filename.setVisibility(View.GONE);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void deleteFile(int idx, String filename) {
        boolean ret = false;

        // The child URI is built by appending an encoded slash and the name to the folder document
        // URI.
        Uri chosenUri = Uri.parse(currentDocUri.toString() + "%2F" + filename);

        try {
            ret = DocumentsContract.deleteDocument(this.getContentResolver(), chosenUri);
        } catch (java.io.FileNotFoundException e) {
            // A missing document is logged and the save stops without finishing the activity.
            Log.e(logTag, "Overwrite_handler: " + e.getMessage());
            return;
        }
        Log.v(logTag, "Delete " + filename + " result=" + (ret ? "ok" : "fail"));
        if (ret && idx != -1) {
            entries.remove(idx); //remove from list
            OnLoadSaveBtn_Click(null);
        }
    }

}
