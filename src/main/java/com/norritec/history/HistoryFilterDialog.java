/*
 * Shows a modal dialog that edits a FilterData object in place for the workout history list.
 * initDialog must run first: it inflates the layout, binds the views, fills the place and
 * activity-type spinners from the database with a leading entry of id -1 and an empty name, and
 * wires the two date buttons. showFilterDialog then copies the filter into the views, shows the
 * dialog and attaches its own button handlers, so the spinner, note and check box values are
 * written back only when ON is pressed. Each button reports its outcome through the ResultCallback
 * as one of the REQUEST codes, and the caller reads the updated public filter field.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.FilterData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityDao;
import com.norritec.db.PlaceDao;
import com.norritec.misc.DateTimeUtil;
import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HistoryFilterDialog {
    Context context;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    public String note = "";
    /**
     * Five check boxes; index i is bound to filterOn[i] of the filter both in populateViews and in
     * the ON handler, and the count of 5 must match the five layout ids in findViews.
     */
    CheckBox checkBoxes[] = new CheckBox[5];
    Button startDateButton, endDateButton;
    /**
     * The same object the caller passed to initDialog, not a copy, so the ON, OFF and date
     * handlers change the caller's filter directly.
     */
    public FilterData filter;
    Spinner originSpinner, destSpinner;
    Spinner sportTypeSpinner;
    EditText noteEdit;
    /**
     * Index 0 holds the id -1 entry added in initDialog, so spinner positions and list indexes
     * line up one to one with the adapters built there.
     */
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<>();
    ArrayList<PlaceData> places = new ArrayList<>();
    long sportTypeFilter;

    List<String> placeNames;
    /**
     * Every button handler calls this without a null check, so setListener must be called before
     * the dialog is shown.
     */
    private ResultCallback listener;
    public static int REQUEST_OK = 0;
    public static int REQUEST_CLEAR = 1;
    public static int REQUEST_CANCEL = 2;

    public HistoryFilterDialog() {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * The builder listeners below only make the three buttons exist; once the dialog is shown, the
     * View click listeners set further down replace them.
     */
    public void showFilterDialog() {
        populateViews();
        dialogBuilder.setPositiveButton(context.getString(R.string.ON), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.setNeutralButton(context.getString(R.string.OFF), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        // Not cancelable, so back presses and outside taps don't close it, and every exit goes
        // through one of the three buttons, each of which reports a result.
        dialog.setCancelable(false);
        dialog.show();

        // getButton returns the buttons only after show(); setting their click listeners replaces
        // the default handling, which would otherwise dismiss the dialog before this code runs.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                note = noteEdit.getText().toString().trim();
                filter.note = note;

                //sport type
                filter.sportType = sportTypeFilter;
                filter.enabled = true;

                for (int i = 0; i < 5; i++) {
                    filter.filterOn[i] = checkBoxes[i].isChecked();
                }

                // Spinner positions index straight into activityTypes; position 0 is the id -1
                // entry, so picking it stores -1 in sportType.
                int sel_item = sportTypeSpinner.getSelectedItemPosition();
                filter.sportType = activityTypes.get(sel_item).activityId;


                // Places work the same way: with places [(-1, ""), (5, A), (9, B)] and position 2
                // selected, originPlaceId becomes 9.
                filter.originPlaceId = places.get(originSpinner.getSelectedItemPosition()).rowId;
                filter.destPlaceId = places.get(destSpinner.getSelectedItemPosition()).rowId;

                dialog.dismiss(); // dialog will not be dismissed automatically when button clicked.

                listener.onResult("", REQUEST_OK);
            }
        });
        b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // OFF only clears enabled; the other filter fields keep their values and reappear
                // the next time populateViews runs.
                filter.enabled = false;
                listener.onResult("", REQUEST_CLEAR);
            }
        });
        b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing from the spinners, note or check boxes, but dates already
                // chosen stay changed, because onStartDateSet and onEndDateSet write into filter
                // as soon as a date is picked.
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

    /**
     * Requires initDialog first, since it reads the bound views and the spinner lists. A sportType
     * not found in activityTypes falls back to position 0, the id -1 entry.
     */
    public void populateViews() {
        startDateButton.setText(filter.getStartDateString());
        endDateButton.setText(filter.getEndDateString());
        noteEdit.setText(filter.note);
        for (int i = 0; i < 5; i++) {
            checkBoxes[i].setChecked(filter.filterOn[i]);
        }
        //sport Type
        int sel_index = -1;

        for (int i = 0; i < activityTypes.size(); i++) {
            if (activityTypes.get(i).activityId == filter.sportType) {
                sel_index = i;
                break;
            }
        }
        if (sel_index != -1) {
            sportTypeSpinner.setSelection(sel_index);
        } else {
            sportTypeSpinner.setSelection(0);
        }
        int origin_ndx = 0;
        int dest_ndx = 0;

        // Place ids with no match leave index 0. The bound placeNames.size() equals places.size()
        // because both come from the same list in initDialog, and with no break the last matching
        // index wins.
        for (int i = 0; i < placeNames.size(); i++) {
            if (places.get(i).rowId == filter.originPlaceId) {
                origin_ndx = i;
            }
            if (places.get(i).rowId == filter.destPlaceId) {
                dest_ndx = i;
            }
        }
        originSpinner.setSelection(origin_ndx);
        destSpinner.setSelection(dest_ndx);

    }

    public void findViews(View v) {
        int cb_ids[] = {R.id.cb_check0, R.id.cb_check1, R.id.cb_check2, R.id.cb_check3, R.id.cb_check4};
        startDateButton = v.findViewById(R.id.btn_dateStart);
        endDateButton = v.findViewById(R.id.btn_dateEnd);
        sportTypeSpinner = v.findViewById(R.id.spinner_sporttype);
        noteEdit = v.findViewById(R.id.et_note);
        for (int i = 0; i < 5; i++) {
            checkBoxes[i] = v.findViewById(cb_ids[i]);
        }
        originSpinner = v.findViewById(R.id.spinnner_origin);
        destSpinner = v.findViewById(R.id.spinnner_dest);
    }

    /**
     * Loads both lists through the DAOs on the calling thread. One place adapter is shared by the
     * origin and destination spinners, so both show the same names in the same order.
     */
    public void initDialog(Context ctx, Activity activity, String dialog_title, FilterData filter) {
        context = ctx;
        this.filter = filter;
        dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setTitle(dialog_title);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_history_filter, null);
        dialogBuilder.setView(dialogView);

        findViews(dialogView);

        // The id -1 entry is inserted at 0 after loading, so it heads the list and position 0
        // always means that entry.
        places = PlaceDao.getAllPlaces(context);
        PlaceData all = new PlaceData(-1L, "");
        places.add(0, all);
        placeNames = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            placeNames.add(places.get(i).name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, placeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        originSpinner.setAdapter(adapter);
        destSpinner.setAdapter(adapter);

        activityTypes = ActivityDao.getActivityTypes(context);
        Collections.sort(activityTypes, new ActivityTypeData.NameComparator());

        // Inserted after the name sort, so the id -1 entry stays first rather than being sorted in
        // with the rest.
        ActivityTypeData at_all = new ActivityTypeData(-1L, "");
        activityTypes.add(0, at_all);
        List<String> typeStrings = new ArrayList<String>();
        for (int i = 0; i < activityTypes.size(); i++) {
            typeStrings.add(activityTypes.get(i).name);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, typeStrings);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(dataAdapter);

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });
    }

    /**
     * Seeds the picker from filter.startTime in the device's default time zone; Calendar.MONTH is
     * 0-based, which is what DatePickerDialog expects.
     */
    public void showStartDatePicker() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(filter.startTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker reports 0-based months, so January arrives as 0 and is passed on as
                // 1.
                int month_1_12 = month + 1;
                Log.v("DATE", "date=" + year + "-" + month_1_12 + "-" + dayOfMonth);
                onStartDateSet(year, month_1_12, dayOfMonth);

            }
        }, year, month, day);
        dateDlg.show();
    }

    /**
     * Stores the chosen day with the time arguments 0, 0, 0, then calls swapIfReversed and redraws
     * both labels from the filter, so they show whatever start and end that call leaves.
     */
    public void onStartDateSet(int year, int month, int day) {
        filter.startTime = DateTimeUtil.toMillis(year, month, day, 0, 0, 0);
        filter.swapIfReversed();
        startDateButton.setText(filter.getStartDateString());
        endDateButton.setText(filter.getEndDateString());
    }

    /**
     * Mirrors showStartDatePicker but seeds the picker from filter.endTime.
     */
    public void showEndDatePicker() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(filter.endTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                int month_1_12 = month + 1;
                Log.v("DATE", "date=" + year + "-" + month_1_12 + "-" + dayOfMonth);
                onEndDateSet(year, month_1_12, dayOfMonth);

            }
        }, year, month, day);
        dateDlg.show();


    }

    /**
     * Mirrors onStartDateSet for the end bound; both labels are redrawn because swapIfReversed
     * runs here too.
     */
    public void onEndDateSet(int year, int month, int day) {
        filter.endTime = DateTimeUtil.toMillis(year, month, day, 0, 0, 0);
        filter.swapIfReversed();
        startDateButton.setText(filter.getStartDateString());
        endDateButton.setText(filter.getEndDateString());
    }
}
