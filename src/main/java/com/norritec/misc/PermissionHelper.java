/*
 * Requests location or storage permissions by code and shows a dialog that leads to the app's
 * system settings page. requestPermissionsFor maps code 1002 to the two location permissions and
 * code 1000 to the two storage permissions. Any other code shows a toast and requests nothing. The
 * answer arrives later in the activity's onRequestPermissionsResult, together with the caller's
 * requestCode.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.mysportstracker.R;

public class PermissionHelper {
     //Permissions Group.
    private static String[] PERMISSION_EXTERNAL_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private static String[] PERMISSION_LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsFor(Context context, Activity activity, int permission, int requestCode) {
        String[] permissions = null;
        switch (permission) {
            case 1002:
                permissions = PERMISSION_LOCATION;
                break;
            case 1000:
                permissions = PERMISSION_EXTERNAL_STORAGE;
                break;

        }
        if (permissions == null) {
            Toast.makeText(context, "other permissions not yet implement", Toast.LENGTH_LONG).show();
            return;
        }

        // Before Android 6.0 no runtime request is made, since permissions listed in the manifest
        // are granted at install.
        if (SdkVersion.isAtLeastMarshmallow()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }


    /**
     * id_string is the string resource id of the message. Back and outside touches can't dismiss
     * the dialog; only its two buttons close it.
     */
    public static void showSettingsDialog(final Context context, final Activity activity, int id_string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(context.getString(id_string));
        builder.setPositiveButton(context.getString(R.string.SETTING), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens the system details page for this app's package. NEW_TASK lets the page
                // open as a task of its own.
                final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
