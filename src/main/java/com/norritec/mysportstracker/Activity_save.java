/*
 * Shows a screen for saving an activity. On every resume it reloads the sport types from
 * ActivityDao into a spinner, puts a blank entry first, and restores the note text. The note is
 * copied into a field whenever the screen pauses, so the text survives a trip to the sport-type
 * editor or another app and onResume writes it back into the box.
 */
package com.norritec.mysportstracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.activity.Activity_SportType_modify;
import com.norritec.data.ActivityTypeData;
import com.norritec.db.ActivityDao;

import java.util.ArrayList;
import java.util.List;

public class Activity_save extends AppCompatActivity {
    Myapp app;
    Context context = this;
    Spinner spinner;
    EditText noteEdit;
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<>();
    String note = "";

    /**
     * Reads the note before leaving because coming back from the type editor runs onResume, which
     * overwrites the text box with the note field.
     */
    public void OnBtnActivity_modify_Click(View v) {
        readNote();
        Intent i=new Intent(context, Activity_SportType_modify.class);
        startActivity(i);
    }

    public void initViews() {
        spinner = findViewById(R.id.spinner_activity);
        noteEdit = findViewById(R.id.et_note);
    }

    public void readNote() {
        note = noteEdit.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        app = (Myapp) this.context.getApplicationContext();
        // Unless setResult is called again later, the caller receives RESULT_CANCELED when this
        // screen finishes.
        setResult(RESULT_CANCELED);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityTypes.clear();
        // The list is replaced by a fresh DAO result on each resume, so types edited in the other
        // screen appear when the user returns.
        activityTypes = ActivityDao.getActivityTypes(context);
        // Index 0 is a placeholder with id -1 and an empty name. Spinner position p therefore maps
        // straight to activityTypes.get(p), and position 0 stands for no selection.
        activityTypes.add(0, new ActivityTypeData(-1L, ""));            //add blank item
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < activityTypes.size(); i++) {
            list.add(activityTypes.get(i).name);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        // Puts back the text captured by readNote. The box is empty the first time because note
        // starts as "".
        noteEdit.setText(note);

    }

    // Whatever takes the user away, the typed note is kept for onResume to write back.
    @Override
    protected void onPause() {
        super.onPause();
        readNote();
    }

    public void OnBtnSave_Click(View v) {
    }
}
