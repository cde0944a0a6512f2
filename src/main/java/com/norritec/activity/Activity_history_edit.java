/*
 * Edits a workout summary passed in as the "Summary" parcelable: its activity type, note, start
 * place and end place. onCreate only reads the summary. onResume reloads activity types and places
 * from the database on every return and sets the spinners and note from the summary's current
 * values. Done saves the form into the summary, writes it with PlaceDao.updateSummaryPlaces and
 * returns it under "Summary" with RESULT_OK.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityDao;
import com.norritec.db.PlaceDao;
import com.norritec.db.SummaryData;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_history_edit extends AppCompatActivity {
    Context context = this;
    Myapp app;
    Spinner activitySpinner, originSpinner,destSpinner;
    EditText noteEdit;

    /**
     * Stays null when the intent has no extras. onResume dereferences it, so callers must supply
     * "Summary".
     */
    SummaryData summary;

    /**
     * Sorted by name. Spinner position p maps to index p-1, because the spinner has a blank entry
     * at position 0.
     */
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<>();
    /**
     * Holds a blank place with rowId -1 at index 0, so a spinner position equals an index here.
     */
    ArrayList<PlaceData> places = new ArrayList<>();


    /**
     * Saves the current form values into summary first, because onResume rebuilds the spinners
     * from summary when this screen returns. The places button does the same.
     */
    public void OnBtnActivity_modify_Click(View view) {
        fillSummary();
        Intent i = new Intent(context, Activity_SportType_modify.class);
        startActivity(i);
    }

    /**
     * Also called from the menu with a null view, which is unused.
     */
    public void OnBtnDone_Click(View view) {
        fillSummary();

        PlaceDao.updateSummaryPlaces(context, summary);

        Bundle data = new Bundle();
        data.putParcelable("Summary", summary);

        Intent result = new Intent();
        result.putExtras(data);

        setResult(RESULT_OK, result);
        finish();
    }

    public void OnBtnLocation_modify_Click(View view) {
        fillSummary();
        startActivity(new Intent(context, Activity_location_edit.class));
    }

    public void initViews(){
        activitySpinner = (Spinner) findViewById(R.id.spinner_activity);
        noteEdit = (EditText) findViewById(R.id.et_note);
        originSpinner = (Spinner) findViewById(R.id.spinnner_origin);
        destSpinner = (Spinner) findViewById(R.id.spinnner_dest);
    }

    /**
     * Copies the form into summary. Example: with types sorted as [Bike id 5, Run id 2], spinner
     * position 2 reads activityTypes[1], so sportType becomes 2. Position 0 gives -1. Choosing the
     * blank place stores rowId -1 and an empty name.
     */
    public void fillSummary(){
        summary.note = noteEdit.getText().toString().trim();
        int position = activitySpinner.getSelectedItemPosition();
        if ( position == 0)
            summary.sportType = -1;
        else
            summary.sportType = (int) activityTypes.get(position-1).activityId;
        summary.placeIdStart = places.get(originSpinner.getSelectedItemPosition()).rowId;
        summary.placeIdEnd = places.get( destSpinner.getSelectedItemPosition()).rowId;
        summary.placeNameStart = places.get(originSpinner.getSelectedItemPosition()).name;
        summary.placeNameEnd = places.get(destSpinner.getSelectedItemPosition()).name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);

        app = (Myapp) context.getApplicationContext();

        // Leaving by back or any path other than Done returns canceled.
        setResult(RESULT_CANCELED);
        initViews();

        //read in Summary
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            summary = extras.getParcelable("Summary");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_done) {
            OnBtnDone_Click(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityTypes.clear();
        //get activity type from DB

        activityTypes =  ActivityDao.getActivityTypes(context);
        Collections.sort(activityTypes, new ActivityTypeData.NameComparator());

        //load to spinner
        List<String> list = new ArrayList<>();
        for(int i=0;i<activityTypes.size();i++){
            list.add(activityTypes.get(i).name);

        }
        // The blank first entry shifts every type down one position, matching the position-1
        // lookup in fillSummary.
        list.add(0, "");

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(typeAdapter);

        //set default activity type
        int summary_sporttype_id=0;
        if (summary.getSportType()>0) {
            for (int i = 0; i < activityTypes.size(); i++) {
                if (summary.getSportType() == (int)activityTypes.get(i).activityId)
                    summary_sporttype_id = i+1;
            }
        }
        activitySpinner.setSelection(summary_sporttype_id);

        //note
        noteEdit.setText(summary.note);

        //get Places from DB
        places =  PlaceDao.getAllPlaces(context);
        // rowId -1 lets a summary with no place select this blank entry in the loop below.
        PlaceData place_blank = new PlaceData(-1L,"");
        places.add(0,place_blank);

        //load to spinner
        List<String> places_name_list = new ArrayList<>();
        for(int i=0;i<places.size();i++){
            places_name_list.add(places.get(i).name);
        }
        ArrayAdapter<String> placeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, places_name_list);
        placeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(placeAdapter);
        // Both spinners share one adapter over the same list of names.
        destSpinner.setAdapter(placeAdapter);

        //set default place
        int origin_index =0;
        int dest_index = 0;
        // Picks the positions whose rowId matches the summary's start and end ids. Without a
        // match, each spinner stays on the blank entry at 0.
        for (int i=0;i<places_name_list.size();i++){
            if (places.get(i).rowId==summary.placeIdStart)
                origin_index = i;
            if (places.get(i).rowId==summary.placeIdEnd)
                dest_index = i;
        }
        originSpinner.setSelection(origin_index);
        destSpinner.setSelection(dest_index);
    }
}
