/*
 * Builds the save-or-discard dialog shown when a tracking session stops, where the user can edit
 * the note, the sport type, and the origin and destination names before saving. init wires the
 * views. The origin and destination fields start with the addresses from the start point. Each of
 * those fields, and the sport type field, can also be filled by picking from a spinner loaded from
 * the database, which opens through the button beside it. show adds Save and Discard. On Save, the
 * trimmed texts are copied into the public fields note, sportType, origin and destination before
 * the listener runs, so callers read them inside the callback.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityDao;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.PlaceDao;
import com.norritec.ui.ClearableEditText;
import com.norritec.ui.MySpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StopSessionDialog {
    Context context;
    AlertDialog.Builder builder;



    EditText sportTypeEdit, noteEdit;
    ClearableEditText originEdit, destEdit;

    /**
     * Set only when Save is pressed; note and sportType stay null after Discard.
     */
    public String note, sportType;

    CGPSPoint_cum startPoint;
    /**
     * Result codes passed as the second argument of onResult; the first argument is always an
     * empty string.
     */
    public static int resultSave = 0;
    public static int resultDiscard = 1;
    MySpinner originSpinner, destSpinner;

    Button originButton, destButton, sportTypeButton;
    private ResultCallback listener;

    public String origin,destination;


    Spinner sportTypeSpinner;
    /**
     * Kept as fields so the selection listeners can map a spinner position back to its entry; the
     * adapters hold the names in the same order, so position i in a spinner is element i here.
     */
    ArrayList<ActivityTypeData> sportTypes = new ArrayList<>();
    ArrayList<PlaceData> places = new ArrayList<>();
    View dialogView;

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }


    /**
     * Must be called once before show. startPoint may be null, and then both address fields start
     * empty.
     */
    public void init(Context con, Activity activity, String title, CGPSPoint_cum startPoint) {
        context = con;
        this.startPoint = startPoint;
        // Reset to empty rather than null until Save copies the field texts into them.
        origin = "";
        destination = "";
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_stop_session, null);
        builder.setView(dialogView);

        sportTypeSpinner = dialogView.findViewById(R.id.spinner_sporttype);
        sportTypeButton = dialogView.findViewById(R.id.btn_sporttype);
        noteEdit = dialogView.findViewById(R.id.et_note);
        sportTypeEdit = dialogView.findViewById(R.id.et_sporttype);
        originEdit = dialogView.findViewById(R.id.et_origin);
        destEdit = dialogView.findViewById(R.id.et_dest);
        originSpinner = dialogView.findViewById(R.id.spinner_origin);
        destSpinner = dialogView.findViewById(R.id.spinner_dest);
        originButton = dialogView.findViewById(R.id.btn_origin);
        destButton = dialogView.findViewById(R.id.btn_dest);

        String start_address="", end_address="";

        if (startPoint!=null) {
            start_address = startPoint.getStartAddress(context);
            end_address = startPoint.getEndAddress(context);
        }
        originEdit.setText(start_address);
        destEdit.setText(end_address);
        Log.v("GPSLogger", "Start location : " + start_address);
        Log.v("GPSLogger", "Finish location : " + end_address);


        places = PlaceDao.getAllPlaces(context);
        List<String> place_list = new ArrayList<>();
        for (int i=0;i<places.size(); i++) {
            place_list.add(places.get(i).name);
        }
        ArrayAdapter<String> place_adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, place_list);
        place_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share one adapter, so they always list the same places in the same order.
        originSpinner.setAdapter(place_adapter);
        destSpinner.setAdapter(place_adapter);


        // Spinner
        sportTypes = ActivityDao.getActivityTypes(context);
        // Sorted by name first, then a blank entry with id -1 is put at position 0, so the list
        // starts with an empty choice and the rest is alphabetical. Example: types Run and Bike
        // become "", Bike, Run.
        Collections.sort(sportTypes,new ActivityTypeData.NameComparator());
        sportTypes.add(0,new ActivityTypeData(-1L,""));

        List<String> sportTypeName =new ArrayList<>();
        for (int i=0;i<sportTypes.size();i++) {
            sportTypeName.add(sportTypes.get(i).name);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, sportTypeName);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(aa);


        // button event
        sportTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only opens the spinner's dropdown; the listener below writes the
                // chosen name into the text field, where the user can still edit it.
                sportTypeSpinner.performClick();
            }
        });

        sportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the blank first entry clears the sport type field.
                sportTypeEdit.setText(sportTypes.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                originSpinner.performClick();
            }
        });
        destButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destSpinner.performClick();
            }
        });

        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes the place name over whatever address was in the field; Save reads the
                // text field, not the spinner.
                originEdit.setText(places.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                destEdit.setText(places.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void show() {
        prepare();

        // Empty handler; the button's real click handler is set after show, so the dialog closes
        // only through the explicit dismiss below.
        builder.setPositiveButton(context.getString(R.string.STOP_SAVE),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton(context.getString(R.string.STOP_DISCARD),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Not cancelable, so the user must choose Save or Discard and the listener is always
        // reached.
        dialog.setCancelable(false);

        dialog.show();
        // getButton returns the buttons only once the dialog is shown, so the handlers are
        // replaced after show.
        Button bPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so input made only of spaces becomes an empty string.
                note = noteEdit.getText().toString().trim();
                sportType = sportTypeEdit.getText().toString().trim();
                origin = originEdit.getText().toString().trim();
                destination = destEdit.getText().toString().trim();

                dialog.dismiss();
                // listener is called with no null check, so setListener must be called before the
                // user presses a button.
                listener.onResult("",resultSave);
            }
        });
        Button bNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onResult("",resultDiscard);
            }
        });
        // Keeps the labels in the case of the string resources instead of all caps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Button b3 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b3.setAllCaps(false);
            Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b2.setAllCaps(false);
            Button b1 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            b1.setAllCaps(false);
        }

    }

    public void prepare() {

    }
}
