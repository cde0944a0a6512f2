/*
 * Shows a non-cancelable message dialog with a title, a message, and positive and negative
 * buttons. The pressed button is reported to a ResultCallback as positiveResult 0, negativeResult
 * 1 or neutralResult 2. configure must come before show. show first calls the prepare hook, then
 * adds the buttons, shows the dialog, and swaps each button's click handler so it dismisses the
 * dialog and calls the listener.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

public class MessageDialog {
    AlertDialog.Builder dialogBuilder;
    String positiveText="";
    String negativeText="";
    /**
     * configure never sets neutralText, so the neutral button is added only when neutralText is
     * non-empty by the time show runs.
     */
    String neutralText="";

    public static int positiveResult = 0;
    public static int negativeResult = 1;
    public static int neutralResult = 2;
    private ResultCallback listener;

    public MessageDialog() {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void configure(Context context, Activity activity,String title,String message,String positive,String negative) {
        this.positiveText = positive;
        this.negativeText = negative;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
    }

    public void show() {
        // prepare runs before the buttons are built, so any change it makes to the button texts
        // takes effect.
        prepare();

        dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The neutral button is added only for a non-empty label.
        if (!(neutralText.length() == 0)) {
            dialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }


        final AlertDialog dialog = dialogBuilder.create();
        // Back presses and outside taps don't close it, so only a button ends the dialog.
        dialog.setCancelable(false);
        dialog.show();

        //after showing, then able to get button
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the listener after show bypasses the automatic dismiss. The handler dismisses
        // the dialog itself and then reports to the listener.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onResult("", MessageDialog.positiveResult);
            }
        });

        Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onResult("", MessageDialog.negativeResult);
            }
        });

        // Installs the same dismiss-then-report pattern on the neutral button, using code 2.
        Button b3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onResult("", MessageDialog.neutralResult);
            }
        });


        // Keeps all three button labels in their given case instead of uppercasing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * This hook does nothing here. show calls it before building the buttons.
     */
    public void prepare(){}

}
