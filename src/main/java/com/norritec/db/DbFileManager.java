/*
 * Moves the workout database and photo files between app storage and external storage.
 * restoreDatabase copies a chosen file over the app's workout.db through a .new file, and
 * deleteDatabase removes workout.db and then calls WorkoutDatabase.setupDatabase. backupDatabases
 * and backupPhotos copy files out and pass the results to the media scanner through scanFiles.
 * restorePhotos copies jpg files back into the app files directory. Where a status is returned, 0
 * means success, and the user also sees Toasts or dialogs.
 */
package com.norritec.db;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.norritec.fm.FileItem;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileUtil;
import com.norritec.misc.FileUtils;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.io.File;
import java.util.ArrayList;

public class DbFileManager {

    /**
     * Returns -1 when external storage is not mounted and -2 when the source file is missing.
     * Otherwise it returns the copy result, where 0 is success and a failed rename becomes -1.
     */
    public static int restoreDatabase(Context context, String s_db_name, boolean showToast) {
        if (!FileUtil.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return -1;
        }

        if (!FileUtil.fileExists(s_db_name)) {
            Toast.makeText(context, "DB file is not found in SDcard", Toast.LENGTH_SHORT).show();
            return -2;
        }
        File src = new File(s_db_name);                 //source
        File db_dst = context.getDatabasePath("workout.db");  // get app DB path
        // The copy goes to workout.db.new and replaces the live database only once complete, so a
        // failed copy keeps the database.
        File db_new = new File(db_dst.getPath() + ".new");
        int retcode = FileUtils.copyFile(src, db_new);
        // db_dst is replaced only after the copy reports 0; a false renameTo turns that success
        // into -1, so the .new file is removed below.
        if (retcode == 0 && !db_new.renameTo(db_dst)) retcode = -1;
        if (retcode == 0) {
            if (showToast) Toast.makeText(context, "Database file is restored", Toast.LENGTH_SHORT).show();
        } else {
            // Removes a partial or unrenamed copy, so no stale .new file remains.
            db_new.delete();
            if (showToast) Toast.makeText(context, "Fail in restore process", Toast.LENGTH_SHORT).show();
        }


        return retcode;
    }

    /**
     * The file is deleted only when it exists, and silent suppresses only the Toasts.
     * setupDatabase is called in every case, including when deletion failed or there was no file.
     */
    public static void deleteDatabase(Context context, boolean silent) {
        File prev_file;

        //delete current database
        prev_file = context.getDatabasePath("workout.db");
        if ((FileUtil.fileExists(prev_file.getAbsolutePath()))) {

            boolean deleted = prev_file.delete();
            Log.v("GPSLogger", "Delete_DB : workout.db");

            if (deleted) {
                if (silent == false) {
                    Toast.makeText(context, "Delete DB file is completed", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (silent == false) {
                    Toast.makeText(context, "Fail to delete DB file ", Toast.LENGTH_SHORT).show();
                }
            }

        }


        WorkoutDatabase.setupDatabase(context, true);

    }

    /**
     * Ask the media scanner to index the given files
     */
    public static void scanFiles(Context ctx, String source[]) {
        // Scanning runs asynchronously. With null MIME types the scanner infers them, and the
        // listener only logs each path and its uri, which is null when the file could not be
        // scanned.
        MediaScannerConnection.scanFile(ctx, source, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        });
    }

    /**
     * Copies the file into the app's database directory under its own file name, e.g.
     * backup/place.db becomes place.db beside workout.db. Returns -1 when the source is missing,
     * otherwise the copy result.
     */
    public static int restoreDatabaseFile(Context context, String dbname) {
        if (FileUtil.fileExists(dbname) == false) {
            Toast.makeText(context, String.format("%s file is not found", dbname), Toast.LENGTH_SHORT).show();
            return -1;
        }
        File src = new File(dbname);
        String appdb_path = context.getDatabasePath("workout.db").getAbsolutePath();
        String s_filename = FileUtils.getFileName(dbname);
        String s_parent_dir = FileUtils.getParentPath(appdb_path);

        String dbPath = s_parent_dir + "/" + s_filename;

        File dst = new File(dbPath);
        // Any existing file of that name is removed first, so a failed copy leaves no file there.
        dst.delete();
        int retcode = FileUtils.copyFile(src, dst);
        return retcode;
    }

    public static void resetDatabase(Context context, boolean silent) {}


    /**
     * Backup database files
     */
    public static void backupDatabases(Context context, String db_names[], String out_files[]) {
        // retcode starts at -1, so empty arrays skip the loop and lead to the failure dialog.
        int retcode = -1;

        if (FileUtil.isExternalStorageMounted() == false) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }
        // Arrays of different lengths return without any dialog.
        if (db_names.length != out_files.length) return;


        for (int i = 0; i < db_names.length; i++) {
            String s_outfile = out_files[i];
            File src = context.getDatabasePath(db_names[i]);
            File dst = new File(s_outfile);
            dst.delete();
            // The output path appears twice in the list, so the scanner is given the same file
            // twice.
            String[] paths = new String[]{s_outfile, s_outfile};
            Log.i("GPSLogger", "src : " + src.getAbsolutePath() + "\r\ndst : " + s_outfile);
            // For example, copy results 0, -1, 0 leave retcode at -1, so one failure produces the
            // failure dialog.
            int copied = FileUtils.copyFile(src, dst);
            // A failed copy keeps its code, so a later success does not hide it.
            if (i == 0 || copied != 0) retcode = copied;

            scanFiles(context, paths);

        }

        // The success dialog appears only when every copy returned 0.
        if (retcode == 0) {
            String title = context.getString(R.string.app_name);
            DialogUtil.showMessage(context, title, context.getString(R.string.DB_BACKUP_MSG) + " \"SDCard\\My_Sports_Tracker\"");

        } else {
            String title = context.getString(R.string.app_name);
            DialogUtil.showMessage(context, title, context.getString(R.string.FAIL_TO_BACKUP));
        }


    }

    /**
     * Backup photo files
     */
    public static void backupPhotos(Context context, Activity activity, String out_path) {
        // Copies each non-directory jpg from the app files directory to out_path under the same
        // name, then indexes the copies in one scan. Copy results are not checked, so every listed
        // file is scanned whether or not its copy succeeded.
        Myapp app = (Myapp) activity.getApplication();
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        ArrayList<String> forbidden_list = new ArrayList<String>();

        String srcdir = app.getFilesDirPath(context);

        //list files in files dir 
        FileUtil.loadFileItems(srcdir, "jpg", forbidden_list, fileItems);

        String media_array[];
        ArrayList<String> mediaArrayList = new ArrayList<String>();

        for (int i = 0; i < fileItems.size(); i++) {
            FileItem fitem = fileItems.get(i);
            if (fitem.isDirectory == false) {

                File src = new File(srcdir + "/" + fitem.name);
                File dst = new File(out_path + "/" + fitem.name);

                FileUtils.copyFile(src, dst);
                mediaArrayList.add(out_path + "/" + fitem.name);

            }
        }

        media_array = mediaArrayList.toArray(new String[mediaArrayList.size()]);
        scanFiles(context, media_array);

    }

    /**
     * Copies each non-directory jpg from srcdir into the app files directory under the same name.
     * Copy results are not checked and the method always returns 0.
     */
    public static int restorePhotos(Context context, Activity activity, String srcdir) {
        Myapp app = (Myapp) activity.getApplication();
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        ArrayList<String> forbidden_list = new ArrayList<String>();

        String dstdir = app.getFilesDirPath(context);

        //list files in source dir 
        FileUtil.loadFileItems(srcdir, "jpg", forbidden_list, fileItems);


        for (int i = 0; i < fileItems.size(); i++) {
            FileItem fitem = fileItems.get(i);
            if (fitem.isDirectory == false) {

                File src = new File(srcdir + "/" + fitem.name);
                File dst = new File(dstdir + "/" + fitem.name);
                FileUtils.copyFile(src, dst);
                Log.v("GPSLogger", "Restore photo file=" + fitem.name);

            }
        }

        return 0;
    }


}
