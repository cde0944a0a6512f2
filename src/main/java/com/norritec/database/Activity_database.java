/*
 * Backs up, restores and clears the workout database and the jpg photos kept beside it, driven by
 * three buttons. Backup zips the photos, workout.db and any -shm/-wal side files into the share
 * folder and hands the zip to a share action. Restore runs in stages. A picked document is copied
 * by CloudCopyTask into the share folder, and the result comes back as a Message to the handler
 * made in onCreate. The zip is then unpacked into the temp folder, the first .db file is checked
 * through a temp.db copy, and after the user confirms it is handed to DbFileManager with its side
 * files and photos. Clearing deletes the database and the photos after a confirmation.
 */
package com.norritec.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.data.RecordSummary;
import com.norritec.db.DbFileManager;
import com.norritec.db.WorkoutDatabase;
import com.norritec.fm.FileItem;
import com.norritec.fm.GenericDialog;
import com.norritec.fm.ResultListener;
import com.norritec.misc.BackgroundTask;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.FileUtil;
import com.norritec.misc.FileUtils;
import com.norritec.misc.Logout;
import com.norritec.misc.UriHelper;
import com.norritec.misc.ZipHelper;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

import lib.ui.dialog.InputDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Activity_database extends AppCompatActivity  implements View.OnClickListener{
    Context context = this;
    Myapp app;
    ProgressDialog progressDialog;
    Button btnDelDb, btnBackupDb, btnRestoreDb;
    /**
     * These values travel in Message.arg1 from CloudCopyTask and tell a finished copy from a
     * failed one.
     */
    public static int MSG_FILE_READY = 1000;
    public static int MSG_COPY_ERROR = 1001;


    /**
     * Receives the copy task's result on the main thread. It is created in onCreate, so
     * startImport must not run before onCreate.
     */
    Handler handler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.log("GPSLogger", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bindButtons();

        app = (Myapp) context.getApplicationContext();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose arg2 is 3000 are handled, the code startImport gives the
                // task; any other message is ignored.
                if (msg.arg2 != 3000) return;
                if (msg.arg1 == MSG_COPY_ERROR) {
                    if (msg.obj != null) {
                        DialogUtil.showMessage(context, Activity_database.this,
                                getString(R.string.MESSAGE), (String) msg.obj);
                    }
                }
                if (msg.arg1 == MSG_FILE_READY) {
                    if (msg.obj != null) {
                        String src = (String) msg.obj;
                        String wanted_ext = "zip";
                        // The copied file is rejected with a message unless its extension is zip,
                        // compared without regard to case.
                        if (FileUtils.getFileExtension(src).compareToIgnoreCase(wanted_ext) != 0) {
                            DialogUtil.showMessage(context, Activity_database.this,
                                    getString(R.string.MESSAGE), getString(R.string.DB_EXTENSION_EX2));
                            return;
                        }

                        Log.v("GPSLogger", "src=" + src);
                        importDbFromZip(src, "");
                    }
                }
            }
        };
        // A single progress dialog is created here and shared with every CloudCopyTask started
        // from this activity.
        progressDialog = new ProgressDialog(context);
    }

    public void bindButtons() {
        btnDelDb = findViewById(R.id.btn_del_db);
        btnDelDb.setOnClickListener(this);

        btnBackupDb = findViewById(R.id.btn_backup_db);
        btnBackupDb.setOnClickListener(this);

        btnRestoreDb = findViewById(R.id.btn_restore_db);
        btnRestoreDb.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a copy dialog that is still showing from outliving the activity's
        // window.
        dismissProgressDialog();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity, so at most one of the three branches matches a given
        // view.
        if (v == btnDelDb) {
            OnBtn_Clear_DB_Click(v);
        }
        if (v == btnBackupDb) {
            OnBtn_backupDB_click(v);
        }
        if (v == btnRestoreDb) {
            OnBtn_restoreDB_Click(v);
        }
    }

    /**
     * @param v backup_db
     */
    public void OnBtn_backupDB_click(View v) {
        final InputDialog dialog = new InputDialog();

        dialog.init(context, this, getString(R.string.DATABASE_BACKUP), getString(R.string.Enter_a_filename),
                "Sport_record.zip", "",
                getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        dialog.setListener(new ResultCallback() {
            @Override
            public void onResult(String filename, int button) {
                // Only OK starts a backup, and the name is read from dialog.getInput() rather than
                // from the callback's filename argument.
                if (button == dialog.RESULT_OK) {
                    backupDb(dialog.getInput());
                }
            }
        });
    }

    public void backupDb(String file) {
        // The test is case-sensitive. "Sport_record" becomes "Sport_record.zip", while "a.ZIP"
        // becomes "a.ZIP.zip".
        if (file.endsWith(".zip") == false) {
            file += ".zip";
        }
        Log.v("GPSLogger", "filename=" + file);
        ArrayList<String> zip_list = collectBackupFiles();

        // The zip goes into the share folder, which is the same folder startImport copies picked
        // files into.
        String out_zip = app.getSharePath() + "/" + file;
        ZipHelper.zipFiles(app, zip_list, out_zip);
        // The same path is passed twice in the array given to scanMediaFiles.
        FileUtils.scanMediaFiles(app, new String[]{out_zip, out_zip});
        FileHelper.shareFile(context, out_zip);
    }

    /**
     * Returns absolute paths for the backup. First come the non-directory items listed for the jpg
     * filter in the files folder, then workout.db, then workout.db-shm and workout.db-wal when
     * they exist.
     */
    private ArrayList<String> collectBackupFiles() {
        ArrayList<String> lst = new ArrayList<String>();
        ArrayList<FileItem> m_filelist = new ArrayList<FileItem>();
        ArrayList<String> ext = new ArrayList<String>();
        String photo_dir = app.getFilesPath();
        String jpg = "jpg";

        FileUtil.loadFileItems(photo_dir, jpg, ext, m_filelist);
        for (int i = 0; i < m_filelist.size(); i++) {
            FileItem fi = m_filelist.get(i);
            if (fi.isDirectory == false) {
                lst.add(photo_dir + "/" + fi.name);
            }
        }
        String db = context.getDatabasePath("workout.db").getAbsolutePath();
        lst.add(db);
        // add WAL and SHM file if exist
        String folder = FileUtils.getParentPath(db);
        String shm = folder + "/workout.db-shm";
        File fshm = new File(shm);
        if (fshm.exists()) {
            lst.add(shm);
        }
        String wal = folder + "/workout.db-wal";
        File fwal = new File(wal);
        if (fwal.exists()) {
            lst.add(wal);
        }
        return lst;
    }

    /**
     * @param v restore_db
     */
    public void OnBtn_restoreDB_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Request code 1004 is what onActivityResult matches to recognise this pick.
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1004) {
            // When the picker returns no Intent, nothing happens; resultCode is not checked.
            if (data == null) {
                return;
            }

            // The content URI travels as a string and is parsed back with Uri.parse in
            // startImport.
            String path = data.getDataString();
            Log.v("GPSLogger", "path=" + path);
            startImport(path);
        }
    }

    public void startImport(String path) {
        if (path.length()==0) {
            return;
        }

        CloudCopyTask task;
        Uri uri = Uri.parse(path);
        // Only the last path component of the picked file's name is kept, so the copy lands
        // directly in the share folder. For example, "backup.zip" becomes share/backup.zip and
        // "notes" becomes share/notes.zip.
        String desfn = new File(UriHelper.getFileName(context, uri)).getName();
        if (desfn.endsWith(".zip") == false) {
            desfn += ".zip";
        }

        String dest = app.getSharePath() + "/" + desfn;

        // The value 3000 comes back in the result Message's arg2 and is the code the handler
        // checks for.
        task = new CloudCopyTask(context, handler, uri, dest, this, progressDialog, 3000);
        task.execute("");
    }

    /**
     * import db file which is zipped
     *
     * @param src zip file path
     */
    public void importDbFromZip(String src, String ext) {
        Log.v("GPSLogger", "about :: import_db_handler() " + src);

        // The temp folder is emptied first so that files left from an earlier restore cannot be
        // taken as part of this zip.
        FileHelper.deleteFilesInFolder(app.getTempPath());
        boolean bfound = false;
        int fi_db = 0;

        try {
            ZipHelper.unzip(new File(src), new File(app.getTempPath()));
        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Log.e("GPSLogger", e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The copied zip is deleted here on failure and below on success, so each restore
            // needs a fresh pick.
            new File(src).delete();
            Log.v("GPSLogger", "Delete -> " + src);
            return;
        }

        new File(src).delete();
        Log.v("GPSLogger", "Delete -> " + src);

        ArrayList<String> lst = new ArrayList<String>();
        ArrayList<FileItem> m_filelist = new ArrayList<FileItem>();
        ArrayList<String> ext_files = new ArrayList<String>();

        // Only non-directory entries listed directly in the temp folder are considered.
        FileUtil.loadFileItems(app.getTempPath(), "*.*", ext_files, m_filelist);
        for (int i = 0; i < m_filelist.size(); i++) {
            FileItem fi = m_filelist.get(i);
            if (fi.isDirectory == false) {
                lst.add(app.getTempPath() + "/" + fi.name);
            }
        }

        // Picks the first file, in listing order, whose extension equals "db" ignoring case. For
        // ["a.jpg", "workout.db"], fi_db becomes 1.
        for (int i = 0; i < lst.size(); i++) {
            String f = lst.get(i);
            String ext_f = FileUtils.getFileExtension(f);
            if (ext_f.compareToIgnoreCase("db") == 0) {
                fi_db = i;
                bfound = true;
                break;
            }
        }

        if (bfound == false) {
            DialogUtil.showMessage(context, this, "Error", getString(R.string.NO_DB_FILE_FOUND));
            return;
        }

        confirmRestore(lst.get(fi_db));
    }

    /**
     * @param sourcefile extracted database file
     */
    public void confirmRestore(final String sourcefile) {
        // temp.db is placed beside workout.db in the database folder because the WorkoutDatabase
        // checks below take a database name, not a path.
        String temp_db = FileUtils.getParentPath(
                getDatabasePath("workout.db").getAbsolutePath()) + "/temp.db";

        FileUtils.copyFile(new File(sourcefile), new File(temp_db));

        // Returning here leaves temp.db in place; only restoreDb deletes it.
        if (WorkoutDatabase.isSummaryTableValid(context, "temp.db") == false) {
            DialogUtil.showMessage(context, this,
                    getString(R.string.app_name), getString(R.string.DB_NOT_COMPATIBLE));
            return;
        }

        // The summary of the candidate database is put before the confirmation question so the
        // user can see what will be restored.
        RecordSummary s = WorkoutDatabase.loadSummaryRange(context, "temp.db");
        String msg = RecordSummary.describe(context, s);

        msg += "\r\n\r\n" + String.format(getString(R.string.DB_RESTORE_CONFIRM), FileUtils.getFileName(sourcefile));

        final GenericDialog dialog = new GenericDialog();
        dialog.init(context, this,
                getString(R.string.DATABASE_RESTORE), msg, getString(R.string.YES), getString(R.string.NO),
                R.drawable.ic_launcher);
        dialog.show();
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String s, int res) {
                if (res == GenericDialog.RESULT_POSITIVE) {
                    // Restoring uses the extracted file; temp.db is passed only so restoreDb can
                    // delete it.
                    restoreDb(sourcefile, temp_db);
                }
            }
        });
    }

    public void restoreDb(final String sourcefile, final String tempfile) {
        // A result of 0 means success and selects the final message. The steps after this line run
        // whatever the result.
        int result = DbFileManager.restoreDatabase(context, sourcefile, false);
        String temp_folder = FileUtils.getParentPath(sourcefile);

        // restore workout.db-wal, workout.db-shm
        String[] waldb = {
                temp_folder + "/workout.db-wal",
                temp_folder + "/workout.db-shm"
        };
        // The side files are looked for in the temp folder under workout.db names, the same names
        // collectBackupFiles adds to a backup.
        for (int i = 0; i < waldb.length; i++) {
            boolean exist = new File(waldb[i]).exists();
            Log.d("GPSLogger", "Restore_DB_Handler3: " + waldb[i] + " exist=" + ((exist) ? "Y" : "N"));
            if (exist) {
                DbFileManager.restoreDatabaseFile(context, waldb[i]);
            }
        }

        // Current photos are deleted before the backup's photos are restored from the temp folder,
        // so the two sets do not mix.
        deletePhotoFiles();
        String temp_photo = FileUtils.getParentPath(sourcefile);
        DbFileManager.restorePhotos(context, this, temp_photo);

        Log.v("GPSLogger", "Delete temp db = " + tempfile);
        new File(tempfile).delete();

        if (result == 0) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.DATABASE_RESTORE_COMPLETE));
        } else {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), context.getString(R.string.DATABASE_RESTORE_ERROR));
        }
    }

    /**
     * clear the existing photo of application data
     */
    public void deletePhotoFiles() {
        ArrayList<FileItem> m_filelist = new ArrayList<FileItem>();
        ArrayList<String> ext = new ArrayList<String>();

        FileUtil.loadFileItems(app.getFilesPath(), "jpg", ext, m_filelist);
        for (int i = 0; i < m_filelist.size(); i++) {
            // Unlike clearPhotos, directories in the listing are not skipped here.
            String path = app.getFilesPath() + "/" + m_filelist.get(i).name;
            File f = new File(path);
            f.delete();
            Log.v("GPSLogger", String.format("Delete %s", path));
        }
    }

    public void OnBtn_Clear_DB_Click(View v) {
        Log.v("GPSLogger", "OnBtn_Clear_DB_Click");

        final GenericDialog dialog = new GenericDialog();
        dialog.init(context, this, getString(R.string.app_name),
                getString(R.string.DB_CLEAR_ASK), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        dialog.show();
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String s, int result) {
                if (result == GenericDialog.RESULT_POSITIVE) {
                    // The database is deleted first, then the photos. Passing true suppresses only
                    // the count toast; the completion message is still shown.
                    clearDatabase();
                    clearPhotos(true);
                }
            }
        });
    }

    public void clearDatabase() {
        DbFileManager.deleteDatabase(context, true);
    }

    /**
     * clear the photos in the application private folders
     * only photos are removed
     */
    public void clearPhotos(boolean bSilent) {
        ArrayList<FileItem> m_filelist = new ArrayList<FileItem>();
        ArrayList<String> ext = new ArrayList<String>();

        String photo_dir = app.getFilesDirPath(context);
        FileUtil.loadFileItems(photo_dir, "jpg", ext, m_filelist);

        for (int i = 0; i < m_filelist.size(); i++) {
            FileItem fi = m_filelist.get(i);
            if (fi.isDirectory == false) {
                File f = new File(photo_dir + "/" + fi.name);
                boolean b = f.delete();
                Log.i("GPSLogger", "Delete " + fi.name + " -> " + (b ? "OK" : "fail"));
            }
        }
        if (!bSilent) {
            // The count is the number of listed items, including directories and failed deletions.
            Toast.makeText(context, m_filelist.size() + " photos are deleted (private folder)", Toast.LENGTH_SHORT).show();
        }
        DialogUtil.showMessage(context, this, getString(R.string.MESSAGE), getString(R.string.clear_db_complete));
    }

    public void OnBtnSupport_Click(View v) {
        String log_txt = app.getSharePath() + "/log.txt";
        Thread t = new Thread(new BackgroundTask(log_txt, 5));
        t.start();
        try {
            // The join blocks the calling thread until the background task ends, so the scan and
            // email below run after it.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        File logfile = new File(log_txt);
        FileUtils.scanMediaFiles(context, new String[]{logfile.getAbsolutePath(), logfile.getAbsolutePath()});

        FileUtils.sendEmail(this, new String[]{"support@mail.example"},
                FileUtils.getAppVersionInfo(context), "",
                logfile.getAbsolutePath());
    }
}
