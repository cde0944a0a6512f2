/*
 * Copies a content URI to a file path off the main thread while a non-cancelable progress dialog
 * is shown. It then reports the outcome to a Handler. doInBackground builds a Message: arg1 is
 * MSG_FILE_READY with the path in obj, or MSG_COPY_ERROR with the copier's obj, and arg2 carries
 * the caller's messageCode. onPostExecute runs on the main thread, dismisses the dialog and sends
 * that Message.
 */
package com.norritec.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norritec.misc.FileHelper;

public class CloudCopyTask  extends AsyncTask<String, Integer, Void> {
    Context context;
    Handler handler;
    Uri uri;
    /**
     * This Message is filled in doInBackground and sent from onPostExecute; AsyncTask orders the
     * two calls.
     */
    Message result;
    String path;
    Activity activity;
    ProgressDialog progressDialog;
    int messageCode;
    long startTime,duration;

    public CloudCopyTask(Context context, Handler handler, Uri uri, String path,
                         Activity activity, ProgressDialog progressDialog, int messageCode) {
        this.context = context;
        this.handler = handler;
        this.uri = uri;
        this.path = path;
        this.progressDialog=progressDialog;
        this.activity=activity;
        this.messageCode=messageCode;
    }

    @Override
    protected Void doInBackground(String... strings) {
        result=new Message();
        Message m = FileHelper.copyUriToFile(context, uri, path);

        // An arg1 of 1 from copyUriToFile counts as success; any other value is reported as an
        // error.
        if (m.arg1 == 1) {
            result.arg1=Activity_database.MSG_FILE_READY;
            result.obj = path;
            result.arg2=messageCode;
        } else {
            result.arg1=Activity_database.MSG_COPY_ERROR;
            result.obj = m.obj;
            result.arg2=messageCode;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // track time
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Void unused) {
        duration = System.currentTimeMillis() - startTime;
        Log.v("GPSLogger", "=== copy cloud file = "+ duration + " ms");

        // The dialog is closed here only while the activity is alive; otherwise the activity's
        // onDestroy dismisses it.
        if (!activity.isFinishing()) {
            dismissProgress();
        }

        if (handler != null) {
            // The result is sent even when the activity is finishing.
            handler.sendMessage(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
    }

    public void dismissProgress() {
        if (progressDialog!=null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
