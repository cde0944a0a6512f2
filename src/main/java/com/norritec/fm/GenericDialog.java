/*
 * Builds a reusable dialog with a message view and up to three buttons, and reports the pressed
 * button to a ResultListener. Call init first to set up the title, icon and message, optionally
 * call setListener, then call show. show runs the beforeShow hook while the builder can still be
 * changed, then adds the buttons. After the dialog is shown, each button's click handling is
 * replaced so that a press dismisses the dialog and then passes an empty result string and a
 * RESULT_* code.
 */
package com.norritec.fm;

import com.norritec.mysportstracker.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class GenericDialog {
    /**
     * These codes are passed as result_code to ResultListener.onResult.
     */
    public static int RESULT_POSITIVE = 0;
    public static int RESULT_NEGATIVE = 1;
    public static int RESULT_NEUTRAL = 2;
    AlertDialog.Builder builder;
    View dialogView;
    TextView messageView;
    Activity activity;
    /**
     * The texts start empty; show adds a negative or neutral button only when its text is
     * non-empty.
     */
    String positiveText = "", negativeText = "", neutralText = "";
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The context builds the dialog, while the activity supplies the layout inflater and the
     * isFinishing check used in show.
     */
    public void init(Context context, Activity activity, String title, String message, String positiveText, String negativeText, int icon) {
        this.activity = activity;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (icon != 0)
            builder.setIcon(icon);

        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_fm_generic, null);
        messageView = (TextView) dialogView.findViewById(R.id.tv_msg);
        messageView.setText(message);
        builder.setView(dialogView);
    }

    public void beforeShow() {

    }

    public void show() {
        beforeShow();
        // The builder listener does nothing; the click handling of the shown button is replaced
        // further down.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        // Nothing is shown while the activity is finishing, and in that case the listener is never
        // called.
        if (!activity.isFinishing()) {
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            // getButton is called only after show, because the dialog's buttons exist once it has
            // been created and shown.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_POSITIVE);
                    }
                }
            });
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_NEGATIVE);
                    }
                }
            });
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_NEUTRAL);
                    }
                }
            });
            // Keeps the button labels in their given case instead of the all-caps style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
        }
    }
}
