/*
 * Shows the files of one folder and lets the user browse folders, sort the list, and in save or
 * open mode hand a chosen full path back to the caller in the result extra "FILENAME"; in view
 * mode a tapped file is opened in another app. The intent extras decide mode, filter, start folder
 * and labels. Directory listings are written into fileList, sorted in place there, and shown
 * through the adapter, so every list change must be followed by an adapter refresh. currentPath is
 * the shared folder state that navigation, saving, renaming and deleting all build paths from.
 * Sort field and order are read from SortingPreferences at creation and written back in onDestroy
 * only when they changed.
 */
package com.norritec.fm;

import com.norritec.mysportstracker.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File manager that can serve as viewer / open / save in different mode.
 * Get called from outside via getIntent extra. User can handle selection in
 * onActivityResult callback from caller.
 */
public class fileManager_activity extends AppCompatActivity {
    Context context = this;
    String logTag = "filemgr";
    /**
     * Backing list of the adapter; listing, sorting, rename and delete all change this same
     * instance, so it must never be replaced by a new list.
     */
    ArrayList<FileItem> fileList = new ArrayList<FileItem>();
    FileListAdapter adapter;
    ListView listView;
    /**
     * Folder currently listed, without a trailing slash except for the root "/".
     */
    String currentPath;
    EditText filenameEdit;
    Button extensionButton;
    TextView pathView;
    TextView filenameLabel;
    Button openSaveButton;
    ToggleButton sortOrderToggle;
    /**
     * Mode from the "TYPE" extra: 1 is save, 2 is open, any other value is the plain browsing mode
     * that opens files in a viewer.
     */
    int type;
    /**
     * Value 0 means defaultFileOrPath names a file whose parent folder is opened; any other value
     * means it names the folder itself.
     */
    int flag;
    Spinner sortSpinner;
    ImageButton filterButton;
    ImageButton upDirButton;
    Spinner folderSpinner;
    /**
     * Zero means no icon is set on the dialogs.
     */
    int appIconId;
    String title;
    /**
     * Comma-separated extension list such as "gpx,txt"; an entry "*.*" accepts all files.
     */
    String fileFilter;
    String defaultFileOrPath;
    String defaultFileName;
    /**
     * Subfolder under external storage used as the fallback start folder.
     */
    String sdcardFolder = "";
    String appName = "";
    boolean hideLocationSpinner;// Do not display location spinner
    /**
     * Snapshots taken in onCreate so onDestroy writes preferences only when the user changed them.
     */
    int initialSortMode;
    boolean initialAscending;

    // Toggle button is clicked, called in layout
    public void OnAscendToggleBtn_Click(final View v) {
        // Checked means ascending; the spinner position picks the field in the order 0 name, 1
        // type, 2 size, 3 date, and any other position leaves the list order untouched.
        boolean isUp = sortOrderToggle.isChecked();
        int sortMode = sortSpinner.getSelectedItemPosition();

        switch (sortMode) {
            case 0:
                sortByName(isUp);
                break;
            case 1:
                sortByType(isUp);
                break;
            case 2:
                sortBySize(isUp);
                break;
            case 3:
                sortByDate(isUp);
                break;
        }
        // The adapter is told the folder before redrawing, so every caller that changes
        // currentPath refreshes the view through this method.
        adapter.setCurrentDir(currentPath);
        adapter.notifyDataSetChanged();
    }

    // sort button is clicked
    public void OnBtnSort_Click(final View v) {
        // Flips the order first so the icon and the re-sort both read the new state.
        sortOrderToggle.setChecked(!sortOrderToggle.isChecked());
        updateSortIcon();
        OnAscendToggleBtn_Click(null);
    }

    // invoked when load/save file
    public void OnLoadSaveBtn_Click(final View v) {
        String newfn = filenameEdit.getText().toString();
        // An empty name field gives no feedback; the activity simply stays open.
        if (newfn.length() == 0) { // do nothing there is no file name
            return;
        }
        // The extension is appended only when no filter entry equals the typed name's extension
        // ignoring case and no entry is "*.*"; e.g. filter "gpx,txt" and name "run" gives
        // "run.gpx", taken from the first entry.
        if (type == 1) { // save mode: auto append extension
            String ext = com.norritec.misc.FileUtils.getFileExtension(newfn);	//extension of filename
            String[] ss = fileFilter.split(",");
            boolean addext = true;
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].compareToIgnoreCase("*.*") == 0) {
                    addext = false;
                } else {
                    if (ss[i].compareToIgnoreCase(ext) == 0) {
                        addext = false;
                        break;
                    }
                }
            }
            if (addext) {
                newfn = newfn + "." + ss[0];// add extension
            }
        }
        String fullpath = "";
        // Avoids a double slash at the root: "/" plus "a.gpx" gives "/a.gpx", while "/data/x"
        // gives "/data/x/a.gpx".
        if (currentPath.equalsIgnoreCase("/")) {
            fullpath = currentPath + newfn;
        } else {
            fullpath = currentPath + "/" + newfn;
        }

        boolean isExist = FileUtils.fileExists(fullpath);
        if (type == 1) { // save mode
            // An existing file needs confirmation; cancelling the prompt leaves the activity open
            // so the user can pick another name.
            if (isExist) { // file exists. Prompt for overwrite
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(appName);
                if (appIconId != 0) {
                    builder.setIcon(appIconId);
                }
                builder.setMessage(newfn + " " + getString(R.string.fm_OVERWRITE));
                // Final copy so the click listener can capture the path.
                final String path = fullpath;
                builder.setPositiveButton(getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnFilePath(path);
                    }
                });
                builder.setNegativeButton(getString(R.string.fm_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                returnFilePath(fullpath);
            }
        } else if (type == 2) { // open mode
            // Open mode only accepts an existing file and otherwise shows a message and keeps the
            // activity open.
            if (isExist == false) {
                String msg = getString(R.string.fm_FILENOTFOUND);
                AlertHelper.showMessageDialog(context, appName, newfn + "\r\n" + msg, appIconId);
                return;
            }
            returnSelectedFile(fullpath);
        }
    }

    // overwrite file name to caller
    public void returnFilePath(String fullpath) {
        // Sets RESULT_OK with the path and closes, replacing the canceled default set in onCreate.
        Intent intent = new Intent();
        intent.putExtra("FILENAME", fullpath);
        setResult(RESULT_OK, intent);
        finish();
    }

    // selection full path and close activity
    public void returnSelectedFile(String fullpath) {
        Intent intent = new Intent();
        intent.putExtra("FILENAME", fullpath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sorts fileList in place; the caller must notify the adapter afterwards.
     */
    public void sortByDate(boolean assending) {
        if (assending) {
            Collections.sort(fileList, new FileItem.DateAscComparator());
        } else {
            Collections.sort(fileList, new FileItem.DateDescComparator());
        }
    }

    public void sortByType(boolean assending) {
        if (assending) {
            Collections.sort(fileList, new FileItem.ExtensionComparator());
        } else {
            Collections.sort(fileList, new FileItem.ExtensionDescComparator());
        }
    }

    public void sortBySize(boolean assending) {
        if (assending) {
            Collections.sort(fileList, new FileItem.SizeAscComparator());
        } else {
            Collections.sort(fileList, new FileItem.SizeDescComparator());
        }
    }

    public void sortByName(boolean assending) {
        if (assending) {
            Collections.sort(fileList, new FileItem.NameComparator());
        } else {
            Collections.sort(fileList, new FileItem.NameDescComparator());
        }
    }

    public void setModeLayout(int type) {
        if (hideLocationSpinner) {
            folderSpinner.setVisibility(View.GONE);
        }

        String ext = com.norritec.misc.FileUtils.getFileExtension(defaultFileOrPath);// get extension of initial file

        String[] SS = fileFilter.split(",");	//get filter
        // Shows "*.*" when the first entry is the wildcard, otherwise rejoins the entries with
        // commas, so "gpx,txt" shows as "gpx,txt".
        if (SS[0].compareToIgnoreCase("*.*") == 0) {
            extensionButton.setText("*.*");
        } else {
            String exts = "";
            for (int i = 0; i < SS.length; i++) {
                if (i != 0) {
                    exts = exts + ",";
                }
                exts = exts + SS[i];
            }
            extensionButton.setText(exts);
        }

        switch (type) {
            case 1:		//save file
                // An empty title falls back to the default string for the mode.
                if (title.length() == 0) {
                    setTitle(R.string.fm_SAVE);
                } else {
                    setTitle(title);
                }
                openSaveButton.setText(getString(R.string.fm_SAVE));
                break;
            case 2:		//load file
                if (title.length() == 0) {
                    setTitle(R.string.fm_OPEN);
                } else {
                    setTitle(title);
                }
                openSaveButton.setText(getString(R.string.fm_OPEN));
                // In open mode the name can only be filled by tapping a file in the list.
                filenameEdit.setEnabled(false);
                break;
            // Browsing mode hides the whole filename row, so OnLoadSaveBtn_Click cannot be reached
            // from the layout.
            default:
                setTitle(R.string.fm_FILE_MANAGER);
                filenameLabel.setVisibility(View.GONE);
                filenameEdit.setVisibility(View.GONE);
                openSaveButton.setVisibility(View.GONE);
                extensionButton.setVisibility(View.GONE);
                LinearLayout ll = (LinearLayout) findViewById(R.id.layout_filename);
                ll.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Removes the item at the given position from the internal file list.
     * Positions outside the list are ignored.
     *
     * @param position index within {@code fileList} to remove
     */
    public void removeItem(final int position) {
        int len = fileList.size();

        // Out-of-range positions, including negative ones, leave the list unchanged.
        if (0 <= position && position < len) {
            fileList.remove(position);
        }
    }

    /**
     * Replaces the item at the given position. Positions outside the list are ignored.
     */
    public void replaceItem(final int position, FileItem item) {
        int len = fileList.size();

        if (0 <= position && position < len) {
            fileList.set(position, item);
        }
    }

    /**
     * Called when hardware/software <em>back</em> key is pressed.
     * Calls cancel to return to caller.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // Only the press of back is caught, cancelling the activity; the matching key release and
        // all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                cancelAndReturn();
            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Returns null for positions outside the list; callers here pass positions taken from the list
     * view.
     */
    public FileItem getItem(int position) {
        int len = fileList.size();
        if (0 <= position && position < len) {
            return fileList.get(position);
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fm_listfile);
        // Any way of leaving without a choice reports a cancel to the caller.
        setResult(RESULT_CANCELED);// Fail as default
        // Views must be bound before the storage check and onDestroy both read them.
        bindViews();

        // Give out message if no external storage
        if (FileUtils.isExternalStorageMounted() == false) {
            Toast.makeText(context, R.string.fm_SDCardNotFound, Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra("FILENAME", "");
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        hideLocationSpinner = false; // Allow user to change file storage location

        //Step : Handle initial parameter as mode / filter / file path
        Intent it = getIntent();
        Bundle extras = it.getExtras();
        // Keys read from the caller: TITLE, TYPE, FILTER, DEF_FILE_OR_PATH, FLAG and
        // show_hidden_up_folder; missing ints read as 0 and missing booleans as false.
        title = extras.getString("TITLE");
        type = extras.getInt("TYPE");
        fileFilter = extras.getString("FILTER");
        defaultFileOrPath = extras.getString("DEF_FILE_OR_PATH");
        flag = extras.getInt("FLAG");
        boolean bShowUpDir = extras.getBoolean("show_hidden_up_folder");

        folderSpinner.setVisibility(View.GONE);
        upDirButton.setVisibility(bShowUpDir ? View.VISIBLE : View.GONE);

        // Parameters
        appIconId = extras.getInt("APP_ICON_ID"); // Icon Id
        appName = extras.getString("APP_NAME");
        sdcardFolder = extras.getString("SDCARD_FOLDER");
        // Null strings become empty so later length checks and concatenations work.
        appName = (appName == null) ? "" : appName;
        sdcardFolder = (sdcardFolder == null) ? "" : sdcardFolder;
        hideLocationSpinner = extras.getBoolean("HideLocationSpinner");

        // ====== Default settings
        if (fileFilter == null) {
            fileFilter = "*.*";
        }
        if (defaultFileOrPath == null) {
            defaultFileOrPath = "";
            currentPath = "";
        }
        if (title == null) {
            title = "";
        }

        //set title, button text
        setModeLayout(type);

        /*====== Setup sorting options
            1. sort by name, type, size or date, each ascending or descending
            2. default is name, ascending
         */

        initialAscending = SortingPreferences.loadAscending(context);
        sortOrderToggle.setChecked(initialAscending);
        updateSortIcon();

        // ======  Default setting & initial folder , filename
        if (defaultFileOrPath.length() != 0) {
            // A stored full path opens its parent folder and prefills the file name; a parent that
            // is not a directory falls back to external storage plus sdcardFolder, e.g.
            // "<storage>/tracks".
            if (flag == 0) {	// initial value is a full file path
                currentPath = com.norritec.misc.FileUtils.getParentPath(defaultFileOrPath);	// parse full path
                defaultFileName = com.norritec.misc.FileUtils.getFileName(defaultFileOrPath);
                if (FileUtils.isDirectory(currentPath) == false) {
                    currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
                }
            } else { // initial value is a folder path
                defaultFileName = "";
                currentPath = defaultFileOrPath;
                if (FileUtils.isDirectory(currentPath) == false) {
                    currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
                }
            }
        } else {
            defaultFileName = "";
            currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
        }
        // The path label and name field reflect the chosen start state before the list is loaded.
        pathView.setText(currentPath);
        if (defaultFileName.length() != 0) {
            filenameEdit.setText(defaultFileName);
        }

        // ======= loading list of file
        ArrayList<String> ignore = new ArrayList<String>();
        ignore.add("config.txt");
        FileUtils.listFiles(currentPath, fileFilter, ignore, fileList);
        adapter = new FileListAdapter(this, fileList);

        // ======= Refresh UI, 1. listing 2.invoke click
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // First sort uses the spinner position at this point, before the stored sort mode is
        // applied further down.
        OnAscendToggleBtn_Click(null);

        //=========  Handle UI
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Listview", "select " + position);

                FileItem item = getItem(position);
                // Tapping a folder descends into it by appending its name, refills fileList and
                // re-sorts; tapping a file either opens it in browsing mode or copies its name
                // into the name field.
                if (item.isDirectory) {   // choice is directory
                    if (currentPath.equalsIgnoreCase("/")) {
                        currentPath = currentPath + item.name;
                    } else {
                        currentPath = currentPath + "/" + item.name;
                    }
                    pathView.setText(currentPath);
                    ArrayList<String> ignore = new ArrayList<String>();
                    ignore.add("config.txt");
                    FileUtils.listFiles(currentPath, fileFilter, ignore, fileList);
                    OnAscendToggleBtn_Click(null);
                } else {
                    if (type == 0) { // view mode
                        String fullpath;
                        if (currentPath.equalsIgnoreCase("/")) {    // full path
                            fullpath = currentPath + item.name;
                        } else {
                            fullpath = currentPath + "/" + item.name;
                        }
                        openWithViewer(context, fullpath);
                    } else {
                        filenameEdit.setText(item.name);
                    }
                }
            }
        });

        // Setup sort control
        // spinner        0.name  1.type  2.size  3.date
        // toggle button  checked = ascending
        //  simulate spinner sort order , setSelection-> onItemSelected
        initialSortMode = SortingPreferences.loadSortMode(context);
        sortSpinner.setSelection(initialSortMode);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("start selected", String.valueOf(position));
                // Uses the current toggle state so a new field keeps the chosen direction.
                boolean assend = sortOrderToggle.isChecked();
                switch (position) {
                    case 0:
                        sortByName(assend);
                        // The filter button shows an icon for the active sort field.
                        filterButton.setImageResource(R.drawable.fm_sort_name);
                        break;
                    case 1:
                        sortByType(assend);
                        filterButton.setImageResource(R.drawable.fm_sort_type);
                        break;
                    case 2:
                        sortBySize(assend);
                        filterButton.setImageResource(R.drawable.fm_sort_size);
                        break;
                    case 3:
                        sortByDate(assend);
                        filterButton.setImageResource(R.drawable.fm_sort_date);
                        break;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ==== handle up folder button
        upDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the parent equals the current path the top has been reached and nothing
                // changes.
                String new_path = com.norritec.misc.FileUtils.getParentPath(currentPath);

                if (new_path.equalsIgnoreCase(currentPath)) {
                    return;
                }
                currentPath = new_path;
                pathView.setText(new_path);
                // Position 0 returns early in the folder listener, so this does not trigger a
                // second jump.
                folderSpinner.setSelection(0);// do not change spinner
                ArrayList<String> ignore = new ArrayList<String>();
                ignore.add("config.txt");
                FileUtils.listFiles(currentPath, fileFilter, ignore, fileList);
                OnAscendToggleBtn_Click(null);
            }
        });

        //=============  folder_spinner  0: keep  1: sdcard folder  2: storage root  others: downloads
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> AdapterView, View arg1, int pos, long arg3) {
                // 0 keeps the folder, 1 goes to getSdcardPath, 2 to the storage root, and any
                // higher position to the public Downloads folder.
                if (pos == 0) {
                    return;
                }
                if (pos == 1) {
                    currentPath = getSdcardPath();
                } else if (pos == 2) {
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    currentPath = f.toString();
                } else {
                    File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    currentPath = f.getAbsolutePath();
                }

                pathView.setText(currentPath);
                ArrayList<String> ignore = new ArrayList<String>();
                ignore.add("config.txt");
                FileUtils.listFiles(currentPath, fileFilter, ignore, fileList);
                OnAscendToggleBtn_Click(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // =============   change sort from button press
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sort spinner's dropdown so the button acts as its visible trigger.
                sortSpinner.performClick();
            }
        });
    }

    public void bindViews() {
        sortSpinner = (Spinner) findViewById(R.id.spinnerSort);
        listView = (ListView) findViewById(R.id.lv_filelist);
        sortOrderToggle = (ToggleButton) findViewById(R.id.tb_sortOrder);
        filenameLabel = (TextView) findViewById(R.id.tv_filename2);
        filenameEdit = (EditText) findViewById(R.id.et_filename2);
        openSaveButton = (Button) findViewById(R.id.btn_opensave);
        extensionButton = (Button) findViewById(R.id.btn_extension);
        folderSpinner = (Spinner) findViewById(R.id.spinner_folder);
        pathView = (TextView) findViewById(R.id.tv_path);
        filterButton = (ImageButton) findViewById(R.id.ibtn_filter);
        upDirButton = (ImageButton) findViewById(R.id.ibtn_updir);
    }

    /**
     * Updates the sort button icon to reflect the current ascending/descending
     * state by observing the toggle button checked property.
     */
    public void updateSortIcon() {
        // Shows the ascending icon when the toggle is checked and the descending icon otherwise.
        ImageButton btn = (ImageButton) findViewById(R.id.ibtn_sort);
        btn.setImageResource(sortOrderToggle.isChecked() ? R.drawable.fm_sort_asc : R.drawable.fm_sort_desc);
    }

    public void deleteAllFiles() {
        Log.d(logTag, "delete_all_handler: m_path =" + currentPath);
        // Walks backwards so removing entry i does not shift the entries still to be visited;
        // folders are skipped and stay listed.
        for (int i = fileList.size() - 1; i >= 0; i--) {
            File f = new File(currentPath, fileList.get(i).name);
            if (f.isDirectory()) {
                continue;
            }
            // The result only goes to the log; the entry is dropped from the list either way.
            boolean ret = f.delete();
            Log.d(logTag, "delete_all_handler: file=" + fileList.get(i).name + " -> " + ((ret) ? "OK" : "Fail"));
            fileList.remove(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the external storage path, with the sdcard folder appended when one is set.
     */
    public String getSdcardPath() {
        String sf = "";
        // An empty sdcardFolder yields the bare storage root, otherwise root plus "/" plus the
        // folder, e.g. "<storage>/tracks".
        if (sdcardFolder.length() == 0) {
            sf = Environment.getExternalStorageDirectory().toString();
        } else {
            sf = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
        }
        return sf;
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu info carries the list position of the long-pressed row, which both dialogs
        // below use for list updates.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        final FileItem fileItem = getItem(info.position);
        final String fullFileName = currentPath + "/" + fileItem.name;

        if (id == R.id.menu_rename) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = View.inflate(this, R.layout.fm_rename_details, null);
            final EditText et = (EditText) layout.findViewById(R.id.et_newFilename);
            et.setText(fileItem.name);
            // Preselects the name without its extension so typing replaces only the base name,
            // e.g. "run.gpx" selects "run"; with no dot the whole name is selected.
            int index_of_dot = fileItem.name.lastIndexOf(".");
            if (index_of_dot == -1) {
                et.setSelection(0, et.length());
            } else {
                et.setSelection(0, index_of_dot);
            }

            builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.fm_RENAME));
            if (appIconId != 0) {
                builder.setIcon(appIconId);
            }
            builder.setView(layout);
            builder.setPositiveButton(context.getResources().getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // renameFile returns 0 on success, -2 when the target name already exists, and
                    // any other value on other failures.
                    int iRet = 0;
                    String newfn = et.getText().toString();
                    String newPath = currentPath + "/" + newfn;
                    iRet = FileUtils.renameFile(fullFileName, newPath);
                    if (iRet == 0) {
                        String ss[] = {fullFileName, newPath};
                        // Both old and new paths are scanned so the media index drops the old
                        // entry and adds the new one.
                        scanMedia(ss);
                        fileItem.name = newfn;
                        replaceItem(info.position, fileItem);
                        // Re-sorts because the new name can change the row's place in the list.
                        OnAscendToggleBtn_Click(null);
                    } else if (iRet == -2) {
                        AlertHelper.showMessageDialog(context, appName, getString(R.string.fm_FAIL_RENAME_DST_EXIST), appIconId);
                    } else {
                        AlertHelper.showMessageDialog(context, appName, getString(R.string.fm_FAIL_TO_RENAME), appIconId);
                    }
                }
            });
            builder.setCancelable(true);
            AlertDialog dlg = builder.create();
            dlg.show();
            // Done after show so the dialog window exists; the keyboard opens with the name ready
            // for editing.
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (id == R.id.menu_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.fm_DELETE));
            if (appIconId != 0) {
                builder.setIcon(appIconId);
            }
            builder.setMessage(getString(R.string.fm_DEL_CONFRIM) + "\r\n\r\n" + fileItem.name);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    boolean delete_ok;
                    // On success the path is rescanned so the media index forgets the deleted
                    // file, then the row is removed by its position.
                    delete_ok = FileUtils.deleteFile(fullFileName);
                    if (delete_ok) {
                        String ss[] = {fullFileName, fullFileName};
                        scanMedia(ss);
                        removeItem(info.position);
                        adapter.notifyDataSetChanged();
                    } else {
                        AlertHelper.showMessageDialog(context, appName, getString(R.string.fm_FAIL_TO_DELETE), appIconId);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.fm_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();

        } else if (id == R.id.menu_view) {    // Menu view
            openFile(fullFileName);
        } else if (id == R.id.menu_delete_all) {
            String msg = getString(R.string.fm_DELETE_ALL_CONFRIM) + "\r\n";
            GenericDialog dlg = new GenericDialog();
            // Confirmation goes through GenericDialog; only the positive result runs
            // deleteAllFiles on the current folder.
            dlg.init(context, this, getString(R.string.fm_DELETE), msg, "Yes", "No", R.drawable.ic_launcher);
            dlg.show();
            dlg.setListener(new ResultListener() {
                @Override
                public void onResult(String value, int resultCode) {
                    if (resultCode == GenericDialog.RESULT_POSITIVE) {
                        deleteAllFiles();
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflated items adds no options menu entries.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is built only for the file list, titled with the pressed item's name.
        if (v.getId() == R.id.lv_filelist) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            FileItem fi = getItem(info.position);
            menu.setHeaderTitle(fi.name);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.fm_contextmenu, menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes each preference only when it differs from the value loaded in onCreate, so
        // unchanged settings cause no write.
        int nowMode = sortSpinner.getSelectedItemPosition();
        if (nowMode != initialSortMode) {
            SortingPreferences.saveSortMode(context, nowMode);
        }
        boolean nowAsc = sortOrderToggle.isChecked();
        if (nowAsc != initialAscending) {
            SortingPreferences.saveAscending(context, nowAsc);
        }
    }

    private void scanMedia(String[] ss) {
        //Request a media scanning.
        MediaScannerConnection.scanFile(this, ss, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorageEx", "Scanned " + path + ":");
                Log.i("ExternalStorageEx", "-> uri=" + uri);
            }
        });
    }

    /**
     * Function:  cancle select and return to caller.
     * Condition:press back key
     */
    void cancelAndReturn() {
        // Reports a cancel with an empty "FILENAME" extra and closes.
        Intent intent = new Intent();
        intent.putExtra("FILENAME", "");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Use androidx file provider
     *
     * @param context
     * @param path
     */
    public void openWithViewer(Context context, String path) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        File mfile = new File(path);
        // FileProvider maps the file to a content URI under this authority; it throws when the
        // path is outside the provider's configured paths.
        Uri m_uri = FileProvider.getUriForFile(context, "com.norritec.mysportstracker.myfileprovider", mfile);
        // The text after the last dot is the extension, looked up in lower case to find the MIME
        // type, e.g. "run.GPX" looks up "gpx".
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        myIntent.setDataAndType(m_uri, type);
        myIntent.putExtra(Intent.EXTRA_STREAM, m_uri);
        // Lets the app picked in the chooser read the content URI without storage permission of
        // its own.
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(myIntent, "Open file using"));
    }

    void openFile(String path) {
        openWithViewer(context, path);
    }


}
