/*
 * Shows the about screen: the app name with its version and a local features page in a WebView,
 * plus menu and button links for more apps, rating, sharing and support. Long-clicking the app
 * name asks for a time-based password; the right entry opens a maintenance dialog that deletes,
 * backs up, exports and restores the workout database and copies or deletes jpg photos in the
 * app's private files folder. Actions that need a file open fileManager_activity with a Bundle of
 * options and a request code. onActivityResult then routes the returned FILENAME by that code:
 * 1000 restores the database only, 1001 photos, 1002 exports the database and 1003 restores the
 * database plus photos. app is set in onCreate, so every handler depends on onCreate having run
 * first.
 */
package com.norritec.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import shared.common.links.AppLinks;

import com.norritec.db.DatabaseUtils;
import com.norritec.db.DbFileManager;
import com.norritec.fm.FileItem;
import com.norritec.fm.fileManager_activity;
import com.norritec.misc.BackgroundTask;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileUtil;
import com.norritec.misc.FileUtils;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_about extends AppCompatActivity {
    TextView appNameView;
    LinearLayout optimizationLayout;
    /**
     * Found in initViews and hidden at once; the same actions are reached through the maintenance
     * dialog instead.
     */
    Button clearDbButton, backupDbButton, restoreDbButton;
    /**
     * Assigned in onCreate; it supplies the share path, the private files path and the
     * debugSessionTmpDb flag.
     */
    Myapp app;
    /**
     * The activity serves as its own Context for dialogs, intents and toasts.
     */
    Context context = this;


    /**
     * MoreApp link
     */
    public void OnBtnMoreApp_Click(View v) {
        // These link handlers ignore their View, which is why onOptionsItemSelected can call them
        // with null.
        AppLinks.openMoreApps(context);
    }


    /**
     * Rate app link
     */
    public void OnBtnRate_Click(View v) {
        AppLinks.rateApp(context);
    }


    /**
     * Share link
     */
    public void OnBtnShare_Click(View v) {
        AppLinks.shareApp(context);
    }


    /**
     * Email for support
     */
    public void OnBtnSupport_Click(View v) {
        // The support log is written into the app's share folder.
        String mFilePath = app.getSharePath() + "/log.txt";
        // The task runs on its own thread, but join makes the click wait for it to finish, so the
        // file is complete before it is scanned and attached. An interrupt only prints a stack
        // trace and the email still goes out.
        Thread t = new Thread(new BackgroundTask(mFilePath, 5));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        File f = new File(mFilePath);
        // The same path is passed twice to the media scan helper.
        String[] paths = {f.getAbsolutePath(), f.getAbsolutePath()};
        FileUtils.scanMediaFiles(context, paths);

        // The log file's absolute path is passed as the attachment, and the app version info is
        // passed along with it.
        FileUtils.sendEmail(this.context, new String[]{"support@mail.example"}, FileUtils.getAppVersionInfo(context), "", f.getAbsolutePath());
    }


    /**
     * Button Delete Database click
     */
    public void OnBtn_Clear_DB_Click(View v) {
        // Asks for confirmation before wiping; only YES does anything.
        Log.v("GPSLogger", "OnBtn_Clear_DB_Click");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.DB_CLEAR_ASK));
        builder.setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog closes first. Then the database is cleared and private jpgs are
                // deleted with silent set, so no toast appears.
                dialog.cancel();
                clearDb();
                deletePrivatePhotos(true);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Backup button OnClick event => backup db to user path
     */
    public void OnBtn_backupDB_click(View v) {
        String datetime, backup_folder;

        // The folder name carries a timestamp in the pattern yyyy-MM-dd_HH-mm-ss (no colons, which
        // shared and removable storage reject), so each backup gets its own folder. Two clicks
        // within the same second share one folder.
        long t = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        datetime = sdf.format(t);
        backup_folder = app.getSharePath() + "/backup_" + datetime;
        FileUtil.createDir(backup_folder);

        // The database and the photos go into the same folder. restoreDb later takes the photos
        // from the parent folder of the chosen db file, so this layout is what makes a round trip
        // work.
        String backup_dbfile = backup_folder + "/workout.db";
        DbFileManager.backupDatabases(this.context, new String[]{"workout.db"}, new String[]{backup_dbfile});
        DbFileManager.backupPhotos(context, this, backup_folder);
    }


    /**
     * Button restore db clicked
     */
    public void OnBtn_restoreDB_Click(View view) {
        // Confirms, then opens the picker with the same options as openDbRestoreBrowser but under
        // request code 1003. onActivityResult therefore routes the result to restoreDb, which also
        // restores photos.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.DATABASE_RESTORE))
                .setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Intent intent = new Intent(context, fileManager_activity.class);
                        Bundle b = new Bundle();
                        b.putInt("TYPE", 2);
                        b.putString("FILTER", "db");
                        b.putString("TITLE", getString(R.string.DATABASE_RESTORE));
                        b.putString("DEF_FILE_OR_PATH", app.getSharePath());
                        b.putInt("FLAG", 1);
                        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
                        b.putString("APP_NAME", getString(R.string.app_name));
                        b.putString("SDCARD_FOLDER", "My_Sports_Tracker");
                        intent.putExtras(b);
                        startActivityForResult(intent, 1003);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.DATABASE_RESTORE_ASK)).show();
    }


    /**
     * Delete all photos from private folder
     *
     * @param silent no toast when true
     */
    public void deletePrivatePhotos(boolean silent) {
        // Deletes every non-directory jpg entry that loadFileItems finds in the private folder.
        File folder_f;
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        ArrayList<String> names = new ArrayList<String>();
        boolean result;

        String privateDir = app.getFilesDirPath(context);

        // Fills names and items with the entries of privateDir that match the jpg filter.
        FileUtil.loadFileItems(privateDir, "jpg", names, items);
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.isDirectory == false) {
                folder_f = new File(privateDir + "/" + item.name);
                // A failed delete is only logged; the loop goes on with the next file.
                result = folder_f.delete();

                Log.i("GPSLogger", "Delete " + item.name + " -> " + (result ? "OK" : "fail"));
            }
        }
        // silent is true when called after a database clear, so the only toast then is none.
        if (silent == false) {
            Toast.makeText(context, items.size() + " photos are deleted (private folder)", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Restore SDCARD photos to private folder
     * -> All jpg photos in the folder of sdCardPath will be copied to private folder
     *
     * @param sdCardPath
     */
    public void restorePhotosFromSd(String sdCardPath) {
        File from_f, des_f;
        String from_name, from_path, des_path;

        // sdCardPath is one picked file; its parent folder is used. Picking any single jpg
        // therefore copies every jpg in that folder, e.g. choosing a/b/x.jpg copies all jpgs in
        // a/b.
        String photoFolder = FileUtils.getParentPath(sdCardPath);

        String[] names = FileUtil.listFileNames(photoFolder, "jpg");

        String privateDir = app.getFilesDirPath(context);
        for (int i = 0; i < names.length; i++) {
            from_name = names[i];
            from_path = photoFolder + "/" + from_name;

            from_f = new File(from_path);
            // Each photo keeps its file name in the private folder.
            des_path = privateDir + "/" + from_name;
            des_f = new File(des_path);
            FileUtils.copyFile(from_f, des_f);
        }
        Toast.makeText(context, names.length + " images copied from SD to private folder", Toast.LENGTH_SHORT).show();
    }


    /**
     * Restore database from the selected database file
     *
     * @param restore_path Database file name
     */
    public void restoreDbFromPath(String restore_path) {
        // Restores only the database, with no photo copy and no result message to the user.
        DbFileManager.restoreDatabase(this.context, restore_path, true);
    }


    /**
     * Restore database and photos from selected database file
     *
     * @param restore_path db path to be restored. Photos are restored from the folder of db path
     */
    public void restoreDb(String restore_path) {
        Log.v("GPSLogger", "db path = " + restore_path);
        // A result of 0 is treated as success below; any other value shows the error message.
        int result = DbFileManager.restoreDatabase(context, restore_path, false);
        // Photos are taken from the folder that holds the chosen db file, which matches the layout
        // written by OnBtn_backupDB_click.
        String photoPath = FileUtils.getParentPath(restore_path);

        Log.v("GPSLogger", "Restore path=" + photoPath);
        // Photos are restored before the database result is checked, so they are copied even when
        // the database restore fails.
        DbFileManager.restorePhotos(context, this, photoPath);

        if (result == 0) {
            DialogUtil.showMessage(context, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_COMPLETE));
        } else {
            DialogUtil.showMessage(context, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_ERROR));
        }

    }


    /**
     * Show dialog to input password
     */
    public void showPasswordDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View myView = inflater.inflate(R.layout.dialog_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.app_name));
        builder.setView(myView);

        // Kept final so the OK listener can read the typed text.
        final EditText et_password = myView.findViewById(R.id.et_password);

        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The expected password is built at the moment OK is pressed, not when the dialog
                // opens.
                long t = System.currentTimeMillis();


                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(t);

                // password is the current time as HHmm
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // %02d pads both to two digits, e.g. 09:05 gives "0905".
                int minute = cal.get(Calendar.MINUTE);

                String str = String.format("%02d%02d", hour, minute);


                String inputString = et_password.getText().toString().trim();
                // A wrong entry just closes the dialog with no message; a match opens the
                // maintenance dialog.
                if (inputString.compareTo(str) != 0) {
                    return;
                }
                showDeleteRestoreDialog();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Clear database
     */
    public void clearDb() {
        // Passes true to deleteDatabase, whereas the maintenance delete button passes false.
        DbFileManager.deleteDatabase(context, true);
    }


    /**
     * Copy photos from private folder to sdcard
     */
    public void copyPhotosToSdcard() {
        File from_f;
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> copiedPaths = new ArrayList<String>();
        FileItem item;

        String privateDir = app.getFilesDirPath(context);
        String desPath = app.getSharePath();

        // Only non-directory jpg entries are copied. Each destination path is recorded so only
        // those files are handed to the media scanner.
        FileUtil.loadFileItems(privateDir, "jpg", names, items);
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.isDirectory == false) {
                from_f = new File(privateDir + "/" + item.name);

                FileUtils.copyFile(from_f, new File(desPath + "/" + item.name));
                copiedPaths.add(desPath + "/" + item.name);
            }
        }

        // call system scanner
        scanFiles(copiedPaths.toArray(new String[copiedPaths.size()]));

        // The count reflects files attempted, taken from copiedPaths.
        Toast.makeText(context, copiedPaths.size() + " images copied from private folder to SDCARD", Toast.LENGTH_SHORT).show();
    }


    /**
     * initialize the views
     */
    public void initViews() {
        appNameView = findViewById(R.id.tv_appname);
        optimizationLayout = findViewById(R.id.ll_optimization);
        clearDbButton = findViewById(R.id.btn_clear_db);
        backupDbButton = findViewById(R.id.btn_backup_db);
        restoreDbButton = findViewById(R.id.btn_restore_db);

        // These buttons stay hidden on the main screen; the database actions live only in the
        // maintenance dialog.
        clearDbButton.setVisibility(View.GONE);
        backupDbButton.setVisibility(View.GONE);
        restoreDbButton.setVisibility(View.GONE);
    }


    /**
     * Open filemanager for db file selection for restoring database
     */
    public void openDbRestoreBrowser() {
        // Request code 1000 sends the picked file to restoreDbFromPath, a database-only restore.
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 2);
        b.putString("FILTER", "db");
        b.putString("TITLE", getString(R.string.DBASE_RESTORE));
        b.putString("DEF_FILE_OR_PATH", app.getSharePath());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "My_Sports_Tracker");
        intent.putExtras(b);
        startActivityForResult(intent, 1000);
    }


    /**
     * Open filemanager for photo file selection for restoring
     */
    public void openPhotoRestoreBrowser() {
        // Filters for jpg and uses request code 1001, which leads to restorePhotosFromSd.
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 2);
        b.putString("FILTER", "jpg");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH", app.getSharePath());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "My_Sports_Tracker");
        intent.putExtras(b);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing FILENAME or no result data (the picker closed with back) becomes "", which
        // every case below treats as no selection.
        String filename = (data == null) ? null : data.getStringExtra("FILENAME");

        if (filename == null) {
            filename = "";
        }


        // Each case returns early unless the picker reported RESULT_OK; an unknown request code
        // does nothing.
        switch (requestCode) {
            case 1000:
                if (resultCode != RESULT_OK) return;
                if (!filename.equals("")) {
                    restoreDbFromPath(filename);
                }
                break;


            case 1001:
                if (resultCode != RESULT_OK) return;
                if (!filename.equals("")) {
                    restorePhotosFromSd(filename);
                }
                break;


            case 1002:
                if (resultCode != RESULT_OK) return;
                if (!filename.equals("")) {
                    exportDbToFile(filename);
                }
                break;


            case 1003:
                if (resultCode != RESULT_OK) return;
                // length() != 0 is the same test as the !equals("") used in the other cases.
                if (filename.length() != 0) {
                    restoreDb(filename);
                }
                break;

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the version lookup fails, version stays "" and the title ends in " v".
        String version = "";
        Logout.log("GPSLogger", "");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // initViews needs the layout set above, so it must follow setContentView.
        initViews();

        // Every handler that calls app depends on this line having run.
        app = (Myapp) context.getApplicationContext();

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }
        appNameView.setText(getString(R.string.app_name) + " v" + version);

        // Show dialog when long click on app name
        appNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPasswordDialog();
                // Returning true consumes the long click, so no normal click is delivered after
                // it.
                return true;
            }
        });

        optimizationLayout.setVisibility(View.GONE);
        loadFeaturesPage();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        Logout.log("GPSLogger", "");
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu entries reuse the button handlers, passing null since those ignore their View.
        int id = item.getItemId();


        if (id == R.id.menu_pro) {
            AppLinks.openProVersion(context);
            return true;
        } else if (id == R.id.menu_moreapp) {
            OnBtnMoreApp_Click(null);
            return true;
        } else if (id == R.id.menu_rate) {
            OnBtnRate_Click(null);
            return true;
        } else if (id == R.id.menu_share) {
            OnBtnShare_Click(null);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        Logout.log("GPSLogger", "");
        super.onPause();
    }


    @Override
    protected void onResume() {
        Logout.log("GPSLogger", "");
        super.onResume();
    }


    /**
     * Delete db
     * Restore db
     * Delete photos
     * Copy photos from private folder to SD
     * Copy photos from SD to private folder
     */
    public void showDeleteRestoreDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Builds the maintenance dialog from its own layout; its buttons close it before running
        // their action.
        final View myView = inflater.inflate(R.layout.dialog_delete_restore_db, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.app_name));
        builder.setView(myView);

        // View components
        Button btn_delete = myView.findViewById(R.id.btn_delete_db);
        Button btn_backup = myView.findViewById(R.id.btn_backup_db);
        Button btn_restore = myView.findViewById(R.id.btn_restore_db);
        Button btn_copy_tmp_photo = myView.findViewById(R.id.btn_copy_temp_photo);
        Button btn_del_photo = myView.findViewById(R.id.btn_del_photo);
        Button btn_copy_s_photo = myView.findViewById(R.id.btn_copy_SD_photo);
        CheckBox cbx_dump_sessiontmp = myView.findViewById(R.id.cb_dump_session_tmp_db);
        // The checkbox starts from app.debugSessionTmpDb, and its listener writes changes back to
        // that same field.
        cbx_dump_sessiontmp.setChecked(app.debugSessionTmpDb);
        Button btn_fm_internal = myView.findViewById(R.id.btn_fm_internal);

        // The dialog is created before the listeners are attached, so each listener can cancel it.
        final AlertDialog dialog = builder.create();


        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Opens the picker with request code 1002. The chosen file receives a copy of
                // workout.db through exportDbToFile.
                openDbFilePicker(context);
            }
        });


        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                openDbRestoreBrowser();
            }
        });


        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Full wipe in order: delete the database, delete private photos with a toast,
                // reset the database, then empty the session_tmp.db tables.
                DbFileManager.deleteDatabase(context, false);
                deletePrivatePhotos(false);
                DbFileManager.resetDatabase(context, false);

                Log.v("GPSLogger", "Clear all rows in session_tmp.db");
                // Removes only rows whose id is above 0 in each of the four tables.
                String condition = " id>0";

                DatabaseUtils.deleteWhere(context, "session_tmp.db", "summary", condition);
                DatabaseUtils.deleteWhere(context, "session_tmp.db", "workout", condition);
                DatabaseUtils.deleteWhere(context, "session_tmp.db", "photo", condition);
                DatabaseUtils.deleteWhere(context, "session_tmp.db", "nmea", condition);


            }
        });

        btn_copy_tmp_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                copyPhotosToSdcard();
            }
        });

        btn_del_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                deletePrivatePhotos(false);
            }
        });

        btn_copy_s_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                openPhotoRestoreBrowser();
            }
        });

        cbx_dump_sessiontmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("GPSLogger", "checkbox is " + (isChecked ? "CHECKED" : "UNCHECKED"));
                app.debugSessionTmpDb = isChecked;
            }
        });

        btn_fm_internal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                openFileManager();
            }
        });

        dialog.show();

    }


    /**
     * Load content for features.htm to WebView
     */
    public void loadFeaturesPage() {
        // JavaScript and zoom controls are enabled before the local asset page is loaded.
        WebView wv = findViewById(R.id.webView1);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadUrl("file:///android_asset/features.htm");
    }


    /**
     * Open file manager for SD card browsing
     */
    public void openFileManager() {
        AppLinks.openFileManager(context, this);
    }


    /**
     * Scan specific files to put in available files of android media scanner
     */
    public void scanFiles(String[] path) {
        // The scan runs asynchronously; the callback only logs each scanned path and its resulting
        // URI.
        MediaScannerConnection.scanFile(this, path, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);
                    }
                });
    }


    /**
     * Start DB filemanager for select database file to export backup
     */
    public void openDbFilePicker(Context context) {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        // Uses TYPE 1 instead of the 2 used by the restore pickers, with request code 1002.
        b.putInt("TYPE", 1);
        b.putString("FILTER", "db");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH", app.getSharePath());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "My_Sports_Tracker");
        intent.putExtras(b);
        startActivityForResult(intent, 1002);
    }


    /**
     * Copy workout.db to the selected file
     *
     * @param filename Database file name
     */
    public void exportDbToFile(String filename) {
        // Copies the app's own workout.db out to the chosen path, so data flows from the app to
        // the file, not the other way round.
        DbFileManager.backupDatabases(this.context, new String[]{"workout.db"}, new String[]{filename});
    }
}
