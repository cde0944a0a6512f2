/*
 * Builds and shows a message dialog with a single OK button that closes it.
 */
package com.norritec.fm;

import com.norritec.mysportstracker.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper {
    public static void showMessageDialog(Context context, String title, String message, int icon_id) {
        // Initialize the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Source of the data in the DIalog
        builder.setTitle(title);
        builder.setMessage(message);
        // An icon id of 0 means no icon is set.
        if (icon_id != 0)
            builder.setIcon(icon_id);
        // Set the action buttons
        builder.setPositiveButton(context.getResources().getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The back key and outside taps are ignored, so the OK button is the only way to close the
        // dialog.
        builder.setCancelable(false);
        builder.show();
    }
}
