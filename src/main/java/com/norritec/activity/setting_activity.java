/*
 * Settings screen that copies the app-wide preferences held in Myapp into radio groups, check
 * boxes and spinners, and writes them back when the user presses back. onCreate binds the views,
 * fills and selects the spinners, then calls loadSettings for the remaining controls. saveAndExit
 * runs saveSettings and returns RESULT_OK. Changing the theme spinner writes the theme mode at
 * once and redraws a demo panel. For the custom mode, a button opens Activity_theme, and onResume
 * repaints the demo with whatever colors that screen stored.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.misc.DialogUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;

public class setting_activity extends AppCompatActivity {
    LinearLayout demoLayout;
    TextView demoText;
    RadioGroup mapTypeGroup;
    CheckBox snapshotCheck, removeExifCheck, accuracyCheck, logNmeaCheck;

    /**
     * Display strings for the interval spinner, one per entry of indexToInterval's table, built in
     * onCreate.
     */
    ArrayList<String> intervalLabels = new ArrayList<String>();

    Context context = this;
    Button setButton;

    Spinner intervalSpinner, themeSpinner, distanceSpinner;
    Myapp app;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down is consumed and replaced by saveAndExit, so leaving this screen with
        // the back key always saves.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
            {
                saveAndExit();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void applyThemeSelection(int mode_idx)
    {
        // the "set" button is only for the custom theme (mode 3)
        if (mode_idx == 3)
            setButton.setVisibility(View.VISIBLE);
        else
            setButton.setVisibility(View.GONE);
        // Written to the shared theme at once, before saveSettings runs, so applyDemoColors below
        // reads the colors of the newly selected mode.
        app.theme.setTypeIndex( mode_idx);
        applyDemoColors();
    }

    public void saveSettings() {
        RadioGroup rg;

        rg = (RadioGroup) findViewById(R.id.radioGroup_unit);
        // If no button in the group is checked, the stored unit format is left unchanged; the
        // lat-lng group below follows the same rule.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rad_metric:
                app.setUnitFormat(Myapp.UnitFormat.METRIC);
                break;
            case R.id.rad_imperial:
                app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);
                break;
            case R.id.rad_nautical:
                app.setUnitFormat(Myapp.UnitFormat.NAUTICAL);
                break;
            default:break;
        }
        rg = (RadioGroup) findViewById(R.id.radioGroup_latlng);
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rad_deg:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_DEG);
                break;
            case R.id.rad_min:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_MIN);
                break;
            case R.id.rad_sec:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_SEC);
                break;
            default:
                break;
        }
        int flags = app.getShowHideFlags();

        app.setShowHideFlags(flags);
        int index_start_list = intervalSpinner.getSelectedItemPosition();
        // The spinner position maps to seconds through indexToInterval; for example, position 5
        // stores 10.
        int seconds = indexToInterval( index_start_list);
        app.setTimeInterval(seconds);

        app.setLogNmea(logNmeaCheck.isChecked());

        int mode_idx = themeSpinner.getSelectedItemPosition();
        // The spinner position equals the theme mode number; position 3 is the custom mode.
        app.theme.setTypeIndex(mode_idx);

        // map type index: 0 normal, 1 terrain, 2 satellite
        switch (mapTypeGroup.getCheckedRadioButtonId())
        {
            case R.id.radio_normal:
                app.setMapTypeIndex(0);
                break;
            case R.id.radio_terrain:
                app.setMapTypeIndex(1);
                break;
            case R.id.radio_satellite:
                app.setMapTypeIndex(2);
                break;
            default:
                // An unchecked map-type group stores the normal map type.
                app.setMapTypeIndex(0);
                break;
        }

        app.createThumbnailOnSave = snapshotCheck.isChecked();
        app.removeExif = removeExifCheck.isChecked();
        app.distanceIntervalIndex = distanceSpinner.getSelectedItemPosition();
        // The index is assigned to the field and then passed on through saveDistanceIntervalIndex
        // with this context.
        app.saveDistanceIntervalIndex(context);

        app.showAccuracy = accuracyCheck.isChecked();


    }

    public void bindViews() {
        // radio group for latlng format
        RadioButton rdeg = (RadioButton) findViewById(R.id.rad_deg);
        // Each label gets its format pattern appended, so the choice shows how coordinates will
        // look.
        rdeg.setText(getString(R.string.DEGREE) + " (ddd.ddddd)");

        RadioButton rmin = (RadioButton) findViewById(R.id.rad_min);
        rmin.setText(getString(R.string.MINUTE) + " (ddd mm.mmmmm)");

        RadioButton rsec = (RadioButton) findViewById(R.id.rad_sec);
        rsec.setText(getString(R.string.SECOND) + " (ddd mm ss.ss)");

        intervalSpinner = (Spinner) findViewById(R.id.spinner_interval);
        logNmeaCheck = (CheckBox) findViewById(R.id.cb_logNMEA);
        themeSpinner = (Spinner) findViewById(R.id.spinner_theme);
        setButton = (Button) findViewById(R.id.btn_set);
        demoLayout = (LinearLayout) findViewById(R.id.ll_demo);
        demoText = (TextView) findViewById(R.id.tv_text);
        mapTypeGroup = (RadioGroup) findViewById(R.id.radioGroup_maptype);
        snapshotCheck = (CheckBox) findViewById(R.id.cb_gmap_snapshot);
        removeExifCheck = (CheckBox)findViewById(R.id.cb_removeEXIF);
        distanceSpinner = (Spinner) findViewById(R.id.spinner_distance_interval);
        accuracyCheck = (CheckBox)findViewById(R.id.cb_accuracy);
    }

    public void saveAndExit()
    {
        app.getUnitFormat();
        app.getLatLngFormat();

        saveSettings();
        Intent resultIntent = new Intent();
        // RESULT_OK replaces the RESULT_CANCELED set in onCreate; the intent carries no extras.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void loadSettings() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup_unit);
        // This switch has no default, so an unmatched value leaves the unit group as the layout
        // set it.
        switch (app.getUnitFormat()) {
            case METRIC:
                rg.check(R.id.rad_metric);
                break;
            case IMPERIAL:
                rg.check(R.id.rad_imperial);
                break;
            case NAUTICAL:
                rg.check(R.id.rad_nautical);
                break;
        }

        rg = (RadioGroup) findViewById(R.id.radioGroup_latlng);
        switch (app.getLatLngFormat()) {
            case FORMAT_DEG:
                rg.check(R.id.rad_deg);
                break;
            case FORMAT_MIN:
                rg.check(R.id.rad_min);
                break;
            case FORMAT_SEC:
                rg.check(R.id.rad_sec);
                break;
            // Unmatched lat-lng formats fall back to degrees.
            default:
                rg.check(R.id.rad_deg);
                break;
        }

        app.getShowHideFlags();

        logNmeaCheck.setChecked(app.isLogNmea());

        switch (app.getMapTypeIndex())
        {
            case 0:
                mapTypeGroup.check(R.id.radio_normal);
                break;
            case 1:
                mapTypeGroup.check(R.id.radio_terrain);
                break;
            case 2:
                mapTypeGroup.check(R.id.radio_satellite);
                break;
            // Unknown map type indices show as normal, matching the fallback in saveSettings.
            default:
                mapTypeGroup.check(R.id.radio_normal);
                break;
        }
        snapshotCheck.setChecked(app.createThumbnailOnSave);
        removeExifCheck.setChecked(app.removeExif);
        accuracyCheck.setChecked(app.showAccuracy);
    }

    public void applyDemoColors() {
        String text_color_str = app.theme.getTextColor();
        String bg_color_str = app.theme.getBackgroundColor();

        // An empty color string leaves that demo view's current color; Color.parseColor throws on
        // a non-empty string it cannot read.
        if (text_color_str.length()!=0)
        {
            demoText.setTextColor(Color.parseColor(text_color_str));
        }
        if (bg_color_str.length()!=0)
        {
            demoLayout.setBackgroundColor(Color.parseColor(bg_color_str));
        }
    }

    public void onBtnSetTheme_Click(View v)
    {
        Intent intent = new Intent(context,Activity_theme.class);
        // Colors chosen on that screen appear here on return because onResume rereads app.theme.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Default result until saveAndExit replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // bindViews only looks up views, so it can run before app is set; every later step needs
        // both.
        bindViews();
        app = (Myapp) context.getApplicationContext();

        ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView1);
        // Keeps the scrollbar visible instead of letting it fade out.
        scrollView.setScrollbarFadingEnabled(false);

        // Must stay in the same order as indexToInterval and intervalToIndex, because spinner
        // positions are converted through those tables.
        String[] interval_list = {"1", "2", "3", "4", "5", "10", "15", "20", "30", "60"};
        for (int i = 0; i < interval_list.length; i++)
        {
            String s = interval_list[i] + " " + getString(R.string.SECOND);
            intervalLabels.add(s);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalLabels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(dataAdapter);
        // For example, a stored interval of 10 seconds selects position 5, labelled "10 " followed
        // by the SECOND string.
        int index_start_list = intervalToIndex(app.getTimeInterval());
        intervalSpinner.setSelection(index_start_list);
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Log.v("start selected", String.valueOf(pos));
                // Any choice other than the first entry shows LITE_INTERVAL_LIMIT and moves the
                // spinner back to position 0, which indexToInterval maps to 1 second.
                if (pos != 0 )
                {
                    DialogUtil.showMessage(context, getString(R.string.MESSAGE), getString(R.string.LITE_INTERVAL_LIMIT));
                    intervalSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The position is restored directly from app.distanceIntervalIndex, the same field
        // saveSettings writes.
        distanceSpinner.setSelection( app.distanceIntervalIndex );
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Log.v("start selected", String.valueOf(pos));
                // The distance spinner follows the same rule: only position 0 stays selected, and
                // any other choice shows LITE_DISTANCE_LIMIT.
                if (pos != 0 )
                {
                    DialogUtil.showMessage(context, getString(R.string.MESSAGE), getString(R.string.LITE_DISTANCE_LIMIT));
                    distanceSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Spinner positions line up with theme mode numbers, so the stored mode selects its own
        // entry.
        themeSpinner.setSelection(app.theme.getTypeIndex());
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Each selection updates the theme mode and the set button's visibility right
                // away, not only on save.
                applyThemeSelection(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Runs last, after the spinners are set up, to fill the radio groups and check boxes.
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including after Activity_theme
        // closes, so the demo shows the latest stored colors.
        applyDemoColors();
    }

    public int indexToInterval(int idx)
    {
        // Maps spinner position to seconds: 1, 2, 3, 4, 5, 10, 15, 20, 30 and 60 for positions 0
        // to 9.
        switch (idx)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 10;
            case 6:
                return 15;
            case 7:
                return 20;
            case 8:
                return 30;
            case 9:
                return 60;
            default:
                // Positions outside 0-9 give 4 seconds.
                return 4;
        }

    }

    public int intervalToIndex(int interval)
    {
        switch (interval)
        {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 10:
                return 5;
            case 15:
                return 6;
            case 20:
                return 7;
            case 30:
                return 8;
            case 60:
                return 9;
            default:
                // Unlisted intervals give position 3, the entry for 4 seconds, matching
                // indexToInterval's fallback. An unknown value such as 7 therefore reads back as 4
                // after a save.
                return 3;
        }
    }
}
