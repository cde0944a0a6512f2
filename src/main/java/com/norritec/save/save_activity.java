/*
 * Exports one stored workout summary to files in user-chosen formats. onCreate loads the summary
 * named by the intent's SummaryID, fills the format list from the saved mask, prefills the name
 * from the workout's timestamp and reads the auto-upload preference. The export button validates
 * the name and selection, packs checked rows into a bit mask, asks before overwriting and starts
 * ExportTask, whose finish callback either reports completion or shares the output files. Tapping
 * the first row edits a copy of the KML setting in SettingsDialog, and onDestroy persists the mask
 * and the KML setting.
 */
package com.norritec.save;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.data.LabeledToggle;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.FileUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class save_activity extends AppCompatActivity
{
    SummaryData summary;
    /**
     * One instance shared with the adapter and each ExportTask; applySettings changes it in place.
     */
    KMLSetting setting;

    Context context = this;
    /**
     * -1 when the intent has no SummaryID; summary then stays null and dataCount stays 0.
     */
    int summaryId;
    boolean autoUpload;
    /**
     * Number of workout points; zero makes export refuse, and it also scales the progress maximum.
     */
    int dataCount = 0;
    SaveListAdapter adapter;

    public void OnAutoUploadButton_click(View view)
    {
        ToggleButton b = (ToggleButton) findViewById(R.id.toggleBtn_autoUpload);

        // Affects only this screen; the stored preference is read in onCreate and not written
        // here.
        autoUpload = b.isChecked();
    }

    public void OnBtnExport_Click(View view)
    {
        if (dataCount == 0)
        {
            showMessage(getString(R.string.NO_DATA_TO_SAVE));
            return;
        }

        EditText et = (EditText) findViewById(R.id.desc_edit);
        // Every character other than letters, digits, parentheses and square brackets becomes an
        // underscore, so length is kept: "run 1.5" becomes "run_1_5", and the result is empty only
        // when the field is.
        final String s = et.getText().toString().replaceAll("[^A-Za-z0-9()\\[\\]]", "_");
        if (s.equals("") == true)
            return;             // no filename

        ListView lv = (ListView) findViewById(R.id.listView1);
        int num_item = lv.getCount();
        int i = 0;

        //---------------------------- check if any item is selected to save
        int num_selected = 0;
        for (i = 0; i < num_item; i++)
        {
            LabeledToggle item = (LabeledToggle) adapter.getItem(i);
            if (item.isChecked())
                num_selected++;
        }
        if (num_selected == 0)
        {
            Toast.makeText(this, getString(R.string.NO_ITEM_IS_SELECTED), Toast.LENGTH_SHORT).show();
            return;     // no item is selected
        }

        //-------------------------------------- check if SD card is available
        if (FileUtil.isExternalStorageMounted() == false)
        {
            Toast.makeText(this, R.string.SDCardNotFound, Toast.LENGTH_SHORT).show();
            return;
        }

        //------------------------------- check if overwrite
        byte exportFlags = 0;
        int flags = 1;
        // Row i sets bit 1 << i, matching the adapter's item order; KML and CSV checked gives 1 |
        // 4 = 5, and six rows fit in a byte.
        for (i = 0; i < num_item; i++)
        {
            LabeledToggle item = (LabeledToggle) adapter.getItem(i);
            if (item.isChecked())
            {
                exportFlags |= flags;
            }

            flags <<= 1;
        }

        Myapp ap = (Myapp) context.getApplicationContext();
        String s_kml = ap.getSharePath() + "/" + s + ".kml";
        String s_gpx = ap.getSharePath() + "/" + s + ".gpx";
        String s_txt = ap.getSharePath() + "/" + s + ".txt";
        String s_csv = ap.getSharePath() + "/" + s + ".csv";
        String s_tcx = ap.getSharePath() + "/" + s + ".tcx";
        String s_fitlog = ap.getSharePath() + "/" + s + ".fitlog";
        String s_kml_verbose = ap.getSharePath() + "/" + s + ".tkl";

        boolean overwrite = false;
        // Any existing file with this base name and one of the seven extensions triggers the
        // prompt, whether or not that format is selected.
        if (FileUtil.fileExists(s_csv) || FileUtil.fileExists(s_kml) || FileUtil.fileExists(s_gpx) || FileUtil.fileExists(s_txt)
                || FileUtil.fileExists(s_tcx) || FileUtil.fileExists(s_fitlog) || FileUtil.fileExists(s_kml_verbose))
            overwrite = true;

        if (overwrite)
        {
            // Copied into finals so the dialog callback can use them after this method has
            // returned.
            final byte iType = exportFlags;
            final int iSelected = num_selected;
            new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(s + " " + getString(R.string.OVERWRITE))
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Export starts only on OK; Cancel leaves the existing files
                            // untouched.
                            exportFiles(s, iSelected, iType);
                        }
                    }).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            }).show();
        } else
            exportFiles(s, num_selected, exportFlags);

        //--------------- Save settings
        ap.setSaveFileType(exportFlags);
        Log.v("Pref", "Save type = " + exportFlags);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void showMessage(String s)
    {
        DialogUtil.showMessage(context, getString(R.string.MESSAGE), s);
    }

    /**
     * is auto upload enabled in settings
     */
    public boolean isAutoUploadEnabled()
    {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("KEY_AUTO_UPLOAD", false);
    }

    /**
     * Present settings dialog for KML line settings
     */
    public void openKmlSettings()
    {
        // The dialog edits a copy because its bars write the color as they move; only OK brings
        // values back, through applySettings.
        final KMLSetting ks = setting.copy(context);
        final SettingsDialog dialog = new SettingsDialog();
        dialog.init(context, this, getString(R.string.SETTING), ks);
        dialog.showDialog();
        // Set after showDialog but before any button can be pressed, which is when the handlers
        // call it.
        dialog.setListener(new ResultCallback()
        {
            @Override
            public void onResult(String s, int result)
            {
                if (result == SettingsDialog.okResult)
                {
                    applySettings(dialog.setting.showDistanceMarker, dialog.setting.showDataPoint, dialog.setting.lineColor);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_layout);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // load summary 
        summaryId = -1;
        Intent it = getIntent();
        summaryId = it.getIntExtra("SummaryID", -1);

        if (summaryId != -1) {
            // dataCount comes from summary.workoutSize. Zero skips the timestamp name and makes
            // export refuse.
            summary = WorkoutDatabase.loadSummary(context, summaryId);
            dataCount = summary.workoutSize;
        }

        // load kml settings
        setting = new KMLSetting(context);

        //------------------- set item list content
        adapter = new SaveListAdapter(getLayoutInflater(), context, setting);

        ListView lv = (ListView) findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only row 0, the KML row, opens the settings dialog; other rows are toggled
                // through their checkboxes.
                switch (position)
                {
                    case 0:
                        openKmlSettings();
                        break;
                    default:
                        break;
                }
            }
        });

        //------------------- set filename with timestamp
        if (dataCount != 0)
        {
            // The hyphens in this pattern are outside the export filter's allowed characters, so
            // they become underscores when exporting.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
            String s_timestamp = sdf.format(summary.timestamp);

            EditText et = (EditText) findViewById(R.id.desc_edit);
            et.setText(s_timestamp);
        }

        //----------------- autoupload feature
        autoUpload = isAutoUploadEnabled();
        ToggleButton b = (ToggleButton) findViewById(R.id.toggleBtn_autoUpload);
        b.setChecked(autoUpload);
    }

    @Override
    protected void onDestroy()
    {
        // SAVE checkbox selection
        Myapp ap = (Myapp) context.getApplicationContext();
        int i = 0;
        ListView lv = (ListView) findViewById(R.id.listView1);
        int num_item = lv.getCount();
        int flags = 1;
        byte exportFlags = 0;

        // Same packing as in OnBtnExport_Click, so the selection is remembered even when nothing
        // was exported.
        for (i = 0; i < num_item; i++)
        {
            LabeledToggle item = (LabeledToggle) adapter.getItem(i);
            if (item.isChecked())
            {
                exportFlags |= flags;
            }

            flags <<= 1;
        }
        ap.setSaveFileType(exportFlags);
        // Writes only if the fields differ from the stored preferences.
        setting.saveSettings(context);

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v("GPSLogger", "SaveActivity : onResume()");
    }

    /**
     * Save summary record depending on checkbox selection
     *
     * @param filename : filename without extension
     * @param iSelect  : num of files selected
     * @param iType    : bit selection for selected file
     */
    public void exportFiles(final String filename, final int iSelect, byte iType)
    {
        final ExportTask task = new ExportTask(context, this, summary, summaryId, setting);
        task.exportFlags = iType;
        // Each selected format counts dataCount steps, plus one extra pass when isShowKml is true:
        // 2 formats, 1000 points and both markers on give 3000.
        task.maxProgress = (iSelect * dataCount) + (isShowKml() ? dataCount : 0);
        task.execute(filename);
        task.setListener(new ExportTask.ExportListener()
        {
            @Override
            public void onFinished(String[] output_filelist, int selected_file)
            {
                // autoUpload is read when the task finishes, so it reflects the toggle at that
                // moment.
                if (autoUpload == false)
                    showMessage(getString(R.string.SAVE_COMPLETED));
                else
                {
                    shareFiles(output_filelist);
                }
            }
        });
    }

    private boolean isShowKml()
    {
        // True only when both markers are on.
        return (setting.showDataPoint == true) && (setting.showDistanceMarker == true);
    }

    public void applySettings(boolean bShowDistance, boolean bShowDataPoint, int color)
    {
        setting.lineColor = color;
        setting.showDistanceMarker = bShowDistance;
        setting.showDataPoint = bShowDataPoint;
        // Redraws row 0, whose description and color swatch read this same setting.
        adapter.notifyDataSetChanged();
    }

    public void shareFiles(String[] output_filelist)
    {
        ArrayList<String> al = new ArrayList<>();
        int count = output_filelist.length;
        for (int i = 0; i < count; i++)
            al.add(output_filelist[i]);
        // The array is copied into a list because FileHelper.shareFiles takes a list.
        FileHelper.shareFiles(context, al);
    }
}
