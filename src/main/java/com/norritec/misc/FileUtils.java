package com.norritec.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norritec.mysportstracker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Offline when there is no active network, or when one exists but is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Never true once RateApp is set. Otherwise true only when LaunchCount is a multiple of 3 and
     * a network is up, and each call off a multiple bumps the count. From 1 the calls see 1, 2, 3,
     * so the third can show. At a multiple with no network the count stays, so the next call that
     * is online shows.
     */
    public static boolean shouldShowRateDialog(Context context) {
        boolean bRate = AppPrefs.getRateApp(context);
        boolean bNetwork = isNetworkConnected(context);
        int launchCnt = AppPrefs.getLaunchCount(context);
        Log.v("Util:", "bRate=" + bRate + " launchCnt=" + launchCnt);

        // Don't show rate dialog if already accept, else show every 3 hits.
        if (bRate) return false;

        if ((launchCnt % 3) != 0) {
            AppPrefs.setLaunchCount(context, (launchCnt + 1));
            return false;
        }

        if (bNetwork) return true;
        return false;
    }


    /**
     * Moves the count past the multiple of 3: 3 becomes 4, so the dialog is due again at 6.
     */
    public static void onRateDialogCancelled(Context context) {

        int launchCnt = AppPrefs.getLaunchCount(context);
        launchCnt++;
        AppPrefs.setLaunchCount(context, launchCnt);
        Log.v("Util:", "rate dialog cancel , launchCnt=" + launchCnt);
    }


    // get parent path
    public static String getParentPath(String strPath) {
        // Everything before the last '/'. "a/b/c.gpx" gives "a/b"; "/x" and a name with no slash
        // both give "".
        String ret = "";
        final int idx = strPath.lastIndexOf("/");
        if (idx != -1) {
            ret = strPath.substring(0, idx);
        }
        return ret;
    }


    // return app name with manufacturer, model and Android version
    public static String getAppVersionInfo(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String ver = Build.VERSION.RELEASE;

        // Yields e.g. "AppName (maker_model, V<release>)".
        return context.getString(R.string.app_name) + " (" + manufacturer + "_" + model + ", V" + ver + ")";
    }


    // get file extension
    public static String getFileExtension(String path) {
        // Uses the last dot anywhere in the path: "a.tar.gz" gives "gz", "/a.b/c" gives "b/c".
        // With no dot the result is "".
        String ret = "";

        final int idx = path.lastIndexOf(".");
        if (idx != -1) {
            ret = path.substring(idx + 1);
        }
        return ret;
    }

    // Get file name from url path
    public static String getFileName(String path) {
        // Text after the last '/'. With no slash, or with a trailing slash, the result is "".
        String ret = "";
        int idx = path.lastIndexOf("/");
        if (idx != -1) {
            ret = path.substring(idx + 1, path.length());
        }
        return ret;

    }


    /**
     * Returns 0 on success and -1 if either file cannot be opened or a read or write fails.
     * Existing contents of dst_file are replaced.
     */
    public static int copyFile(File src_file, File dst_file) {
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = new byte[1024];
        // public int read(byte[] b) throws IOException
        // Reads some number of bytes from the input stream and stores them into the buffer array b.
        // the number of bytes actually read is returned as an integer.
        int ret = 0;
        int len;

        try {
            in = new FileInputStream(src_file);
            out = new FileOutputStream(dst_file);
            // read() gives -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = -1;
        } catch (IOException e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            // Closes what was opened when the copy stopped early; a second close does nothing.
            try { if (in != null) in.close(); } catch (IOException e) { }
            try { if (out != null) out.close(); } catch (IOException e) { ret = -1; }
        }


        return ret;
    }


    // remove extension from file
    public static String removeExtension(String strFname) {
        // Cuts at the last dot: "run.gpx" gives "run", "a.tar.gz" gives "a.tar". With no dot the
        // input is returned unchanged.
        String ret = "";
        int idx = strFname.lastIndexOf(".");
        if (idx != -1) {
            ret = strFname.substring(0, idx);
        } else {
            ret = strFname;
        }
        return ret;
    }


    /**
     * Always returns 0. The attachment is added only for a non-empty path naming an existing,
     * readable file; with no email app a toast is shown instead of throwing.
     */
    public static int sendEmail(Context context, String[] str_to, String strSubject, String strMsg, String strAttachFname) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, str_to);
        intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        intent.putExtra(Intent.EXTRA_TEXT, strMsg);

        // attach the log file to email
        if ((strAttachFname == null) || (strAttachFname.length() == 0))
            ;
        else {
            File file = new File(strAttachFname);
            if ((file.exists() == false) || (file.canRead() == false)) {
                Log.v("GPSLogger", "log.txt not exist or cannot read error");
            } else {
                // The mail app can't read a private file:// path: the file goes out through the app's
                // provider, with a read grant that travels in the clip data.
                Uri uri = androidx.core.content.FileProvider.getUriForFile(context, FileHelper.AUTHORITY, file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setClipData(android.content.ClipData.newRawUri("", uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }


        try {
            context.startActivity(Intent.createChooser(intent, "Choose an email client from..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "No email client installed.",
                    Toast.LENGTH_LONG).show();
        }

        return 0;
    }


    /**
     * Scans asynchronously. Null MIME types let the scanner infer the type from each extension,
     * and the callback only logs.
     */
    public static void scanMediaFiles(Context c, String[] strFiles) {
        MediaScannerConnection.scanFile(c, strFiles, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);
                    }
                });
    }


    // check if the intent service is running
    public static boolean isServiceRunning(Context context, String strServiceClass) {
        // strServiceClass must be the fully qualified class name, since it is compared with the
        // component's class name.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (strServiceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
