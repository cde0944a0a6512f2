/*
 * Upgrades the app database to the latest layout on a background thread, showing a non-cancelable
 * progress dialog meanwhile and notifying a listener when done. Before any upgrade of an
 * out-of-date database, it copies workout.db to the app's share directory. The upgrade steps are
 * checked in ascending order and each one detects the current version again, so a single run can
 * chain several steps.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.db.DatabaseVersionDetector;
import com.norritec.db.DbUpgradeV2ToV3;
import com.norritec.db.DbUpgradeV3ToV4;
import com.norritec.db.DbUpgradeV4ToV5;
import com.norritec.db.WorkoutMigrator;
import com.norritec.misc.FileUtils;

import java.io.File;

public class DbMigrationTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressDialog progressDialog;

    /**
     * Taken from the activity's application in the constructor; it supplies the backup directory.
     */
    Myapp app;
    private MigrationListener listener;

    public DbMigrationTask(Context context, Activity activity, ProgressDialog progressDialog) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        app = (Myapp) activity.getApplication();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    public void setListener(MigrationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void v) {
        if (!activity.isFinishing()) dismissProgress();
        // Called on the main thread even if the activity is finishing; the arguments are fixed and
        // carry no outcome, and the listener must be set beforehand.
        listener.onResult("abc", 123);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.DBASE_MIGRATION)+"...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        String input = strings[0];

        int iVer = DatabaseVersionDetector.detectVersion(context);
        // The backup is taken once, before any upgrade runs, and only when the version is not
        // already the latest.
        if (iVer != DatabaseVersionDetector.VERSION_LATEST) backupDatabase();

        // The version is detected again before every step. Example: a database at VERSION_PHOTO
        // skips the first two checks and runs the V3-to-V4 upgrade; if that leaves it at
        // VERSION_ACTIVITY, the last check runs V4-to-V5 in the same call. Keep the checks in this
        // ascending order.
        if (DatabaseVersionDetector.detectVersion(context) == DatabaseVersionDetector.VERSION_INITIAL) {
            WorkoutMigrator migrator = new WorkoutMigrator(context);
            migrator.upgrade();
        }
        if (DatabaseVersionDetector.detectVersion(context) == DatabaseVersionDetector.VERSION_WORKOUT) {
            DbUpgradeV2ToV3 upgradeV3 = new DbUpgradeV2ToV3(context);
            upgradeV3.upgrade();
        }

        if (DatabaseVersionDetector.detectVersion(context) == DatabaseVersionDetector.VERSION_PHOTO) {
            DbUpgradeV3ToV4 upgradeV4 = new DbUpgradeV3ToV4(context);
            upgradeV4.upgrade();
        }


        if (DatabaseVersionDetector.detectVersion(context) == DatabaseVersionDetector.VERSION_ACTIVITY) {
            DbUpgradeV4ToV5 upgradeV5 = new DbUpgradeV4ToV5(context);
            upgradeV5.upgrade();
        }

        return null;
    }

    /**
     * Backup database to external directory
     */
    public void backupDatabase() {
        String sharePath = app.getSharePath();
        String outputPath = sharePath + "/workout_mirgration.db";
        File pathOut = new File(outputPath);
        File inp = context.getDatabasePath("workout.db");
        // Any earlier backup at that path is deleted first so the copy replaces it; the copy
        // result is only logged, and a failure does not stop the migration.
        pathOut.delete();

        boolean result = FileUtils.copyFile(inp, pathOut) == 0;
        Log.i("GPSLogger", "Backup workout.db --> SDcard result=" + result);

        // scan for media, make file visible
        String[] mediaPaths = new String[2];
        mediaPaths[0] = outputPath;
        mediaPaths[1] = outputPath;
        FileUtils.scanMediaFiles(context, mediaPaths);
    }

    public void dismissProgress() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    public interface MigrationListener {
        void onResult(String result, int value);
    }
}
