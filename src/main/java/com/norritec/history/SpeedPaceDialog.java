/*
 * Shows a modal dialog with three radio choices and records which choice was confirmed. initDialog
 * stores the starting index and binds the layout's radio group and its three buttons; showDialog
 * checks the matching button, shows the dialog and attaches button handlers that dismiss it
 * themselves. OK turns the checked button into an index from 0 to 2 and reports REQUEST_OK, Cancel
 * reports REQUEST_CANCEL, and the caller then reads getSelectedIndex.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

public class SpeedPaceDialog {
    RadioGroup radioGroup;
    RadioButton radioButtons[] = new RadioButton[3];
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    Context context;
    /**
     * Holds the starting index from initDialog until OK overwrites it; Cancel leaves it unchanged.
     */
    int selectedIndex;

    public static int REQUEST_OK = 0;
    public static int REQUEST_CANCEL = 1;

    private ResultCallback listener;

    public SpeedPaceDialog() {

    }

    /**
     * Any index outside 0 to 2 checks no button, leaving the layout's own default.
     */
    public void selectRadio() {
        switch (selectedIndex) {
            case 0:
                radioButtons[0].setChecked(true);
                break;
            case 1:
                radioButtons[1].setChecked(true);
                break;
            case 2:
                radioButtons[2].setChecked(true);
                break;
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }


    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run before showDialog, which uses the builder, the context and the bound radio buttons
     * set here.
     */
    public void initDialog(Context ctx, Activity act, int sel) {
        context = ctx;

        selectedIndex = sel;
        dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = act.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_speed_pace, null);
        dialogBuilder.setView(dialogView);

        radioGroup = dialogView.findViewById(R.id.radioGroup1);
        int ids[] = {R.id.radio0, R.id.radio1, R.id.radio2};
        for (int i = 0; i < 3; i++) {
            radioButtons[i] = dialogView.findViewById(ids[i]);
        }
    }

    public void showDialog() {
        selectRadio();
        dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // Not cancelable, so the dialog closes only through OK or Cancel and a result is always
        // reported.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

        // Buttons exist only after show(); the click listeners set on them replace the default
        // handling that would otherwise dismiss the dialog first.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when no button is checked, because getCheckedRadioButtonId then returns
                // -1 and no case matches.
                selectedIndex = 0;
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        selectedIndex = 0;
                        break;
                    case R.id.radio1:
                        selectedIndex = 1;
                        break;
                    case R.id.radio2:
                        selectedIndex = 2;
                        break;
                }
                dialog.dismiss(); // dialog will not be dismissed automatically when button clicked.
                // Both handlers call the listener without a null check, so setListener must be
                // called before the dialog is shown.
                listener.onResult("", REQUEST_OK);
            }
        });

        b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onResult("", REQUEST_CANCEL);
            }
        });

        // setAllCaps needs API level 14; it keeps the button labels in the case used by the string
        // resources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }
}
