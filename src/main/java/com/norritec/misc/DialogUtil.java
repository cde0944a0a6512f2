package com.norritec.misc;

import android.app.Activity;
import android.content.Context;

import com.norritec.fm.AlertHelper;
import com.norritec.mysportstracker.R;

/**
 * A message dialog with one OK button that only closes it, in the call forms used across the app.
 */
public class DialogUtil {
    public static void showMessage(Context context, String message) {
        showMessage(context, "", message);
    }

    public static void showMessage(Context context, String title, String message) {
        AlertHelper.showMessageDialog(context, title, message, R.drawable.ic_launcher);
    }

    public static void showMessage(Context context, Activity activity, String title, String message) {
        showMessage(context, title, message);
    }
}
