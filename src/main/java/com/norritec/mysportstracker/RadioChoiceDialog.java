/*
 * Shows a non-cancelable dialog of up to ten radio buttons and reports the user's choice.
 * configure inflates the layout, finds radio0 through radio9, and stores selectedIndex and
 * requestCode. show checks the preselected radio and builds the dialog. After showing, it installs
 * button handlers: positive reads the checked button into chosenIndex and reports positiveResult,
 * negative reports negativeResult. Callers read chosenIndex after a positive result.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioChoiceDialog {

    Context context;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    RadioGroup radioGroup;

    int selectedIndex; // index before choosing
    int chosenIndex; // index after choosing , 0 to 9
    /**
     * Filled in configure so that element i is the button with id radio<i>.
     */
    RadioButton radioButtons[] = new RadioButton[10];
    int requestCode;

    /**
     * These are the codes sent to ResultCallback. Here positive is 1 and negative is 0.
     */
    public static int positiveResult = 1;
    public static int negativeResult = 0;
    private ResultCallback listener;

    public RadioChoiceDialog() {
    }

    /**
     * Checks radioButtons[selectedIndex] for values 0–9. Any other value leaves every button
     * unchecked. Inside a RadioGroup, checking one button clears the others.
     */
    public void checkSelectedRadio() {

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
            case 3:
                radioButtons[3].setChecked(true);
                break;
            case 4:
                radioButtons[4].setChecked(true);
                break;
            case 5:
                radioButtons[5].setChecked(true);
                break;
            case 6:
                radioButtons[6].setChecked(true);
                break;
            case 7:
                radioButtons[7].setChecked(true);
                break;
            case 8:
                radioButtons[8].setChecked(true);
                break;
            case 9:
                radioButtons[9].setChecked(true);
                break;
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run before show, because show uses the builder, the radio group and the buttons set up
     * here.
     */
    public void configure(Context context, Activity activity, int requestCode, int selectedIndex) {
        this.context = context;
        this.requestCode = requestCode;
        this.selectedIndex = selectedIndex;

        dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_display_items, null);
        dialogBuilder.setView(dialogView);
        radioGroup = dialogView.findViewById(R.id.radioGroup1);

        // The position of each id in this array fixes the index reported for that choice.
        int radio_id[] = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8, R.id.radio9};

        for (int i = 0; i < radio_id.length; i++) {
            radioButtons[i] = dialogView.findViewById(radio_id[i]);
        }
    }

    public void show() {
        checkSelectedRadio(); // check which radio is selected

        // The positive button is labelled with the CHANGE string and the negative with DELETE. The
        // empty listener only creates the button.
        dialogBuilder.setPositiveButton(context.getString(R.string.CHANGE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.DELETE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        dialog.setCancelable(false);

        //after showing, then able to get button
        dialog.show();
        // Buttons exist only after show. Replacing their listener stops the automatic dismiss, so
        // each handler closes the dialog itself.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // get chosen index
                chosenIndex = 0;
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        chosenIndex = 0;
                        break;
                    case R.id.radio1:
                        chosenIndex = 1;
                        break;
                    case R.id.radio2:
                        chosenIndex = 2;
                        break;
                    case R.id.radio3:
                        chosenIndex = 3;
                        break;
                    case R.id.radio4:
                        chosenIndex = 4;
                        break;
                    case R.id.radio5:
                        chosenIndex = 5;
                        break;
                    case R.id.radio6:
                        chosenIndex = 6;
                        break;
                    case R.id.radio7:
                        chosenIndex = 7;
                        break;
                    case R.id.radio8:
                        chosenIndex = 8;
                        break;
                    case R.id.radio9:
                        chosenIndex = 9;
                        break;
                }

                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dialog.dismiss();

                listener.onResult("", RadioChoiceDialog.positiveResult);
            }
        });

        // Dismisses the dialog and reports negativeResult without changing chosenIndex.
        Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onResult("", RadioChoiceDialog.negativeResult);
            }
        });

        // Keeps button labels in their given case instead of uppercasing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }
}
