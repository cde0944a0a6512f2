/*
 * Edits a KMLSetting in a dialog: hue, saturation and value bars rebuild the line color, and two
 * checkboxes set the marker flags. init must run first, since it creates the builder, finds the
 * views, wires the bar listeners and syncs the bars to the setting's color; showDialog then builds
 * and shows the dialog, and setListener must be called before a button is pressed because both
 * button handlers call the listener. Color changes reach the setting as the bars move, while the
 * checkbox states reach it only on OK.
 */
package com.norritec.save;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

public class SettingsDialog
{
    /**
     * Result codes passed to the listener's onResult.
     */
    public static int okResult = 0;
    public static int cancelResult = 1;

    KMLSetting setting;
    Context context;
    Button colorButton;
    CheckBox showDistanceCheck, showDataPointCheck;
    SeekBar hueBar, satBar, valBar;
    /**
     * Bar positions in bar units: hue 0 to 360, saturation and value 0 to 1024.
     */
    int hue = 180, sat = 1024, value = 1024;
    AlertDialog.Builder dialogBuilder;
    View dialogView;

    private ResultCallback listener;

    public SettingsDialog()
    {
    }

    public void showDialog()
    {

        updateViews();

        // An empty placeholder so the button exists; the real handlers are set after show, which
        // keeps the dialog open until they dismiss it.
        dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        // Back presses and outside taps do nothing, so the OK or Cancel handler is the only way to
        // close and report a result.
        dialog.setCancelable(false);
        dialog.show();

        // getButton returns the button only after show, which is why these handlers are attached
        // here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The color is not copied here because updateColor has already stored it in the
                // setting.
                setting.showDistanceMarker = showDistanceCheck.isChecked();
                setting.showDataPoint = showDataPointCheck.isChecked();
                dialog.dismiss();
                listener.onResult("", okResult);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting may already hold a color changed by the bars; cancelling reports the
                // result without restoring it.
                dialog.dismiss();
                listener.onResult("", cancelResult);
            }
        });
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Keeps button labels in their given case on API 14 and later, where setAllCaps
            // exists.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * update views with settings
     */
    public void updateViews()
    {
        // Forces full alpha so the swatch is opaque. lineColor changes only when a bar moves.
        colorButton.setBackgroundColor(0xff000000 | setting.lineColor);
        showDistanceCheck.setChecked(setting.showDistanceMarker);
        showDataPointCheck.setChecked(setting.showDataPoint);
    }

    public void updateColor()
    {
        // change color with hue, sat, value bar
        float hue_, sat_, val_;
        hue_ = hue;
        // Bars are integers, so saturation and value are scaled to 0 to 1: progress 512 gives 0.5
        // and 1024 gives 1.0; hue is already in degrees.
        sat_ = (float) sat / 1024.0f;
        val_ = (float) value / 1024.0f;
        float[] hsv = new float[3];
        hsv[0] = hue_;
        hsv[1] = sat_;
        hsv[2] = val_;
        // HSVToColor yields a fully opaque color, which becomes the setting's line color at once.
        int color = Color.HSVToColor(hsv);
        colorButton.setBackgroundColor(color);
        setting.lineColor = color;
    }

    public void setListener(ResultCallback listener)
    {
        this.listener = listener;
    }


    public void init(Context ctx, Activity activity, String dialog_title, KMLSetting kml)
    {
        this.context = ctx;
        setting = kml;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(dialog_title);
        // Inflated without a parent because the dialog supplies the container.
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_kml_setting, null);
        dialogBuilder.setView(dialogView);

        // cast components
        colorButton = (Button) dialogView.findViewById(R.id.btn_linecolor);
        showDistanceCheck = (CheckBox) dialogView.findViewById(R.id.cb_dist_marker);
        showDataPointCheck = (CheckBox) dialogView.findViewById(R.id.cb_data_point);
        hueBar = (SeekBar) dialogView.findViewById(R.id.seekBar1);
        satBar = (SeekBar) dialogView.findViewById(R.id.seekBar2);
        valBar = (SeekBar) dialogView.findViewById(R.id.seekBar3);

        // These maxima match the scaling used in updateColor and syncSeekBars.
        hueBar.setMax(360);
        satBar.setMax(1024);
        valBar.setMax(1024);

        hueBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.hue_bar));

        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                hue = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        satBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                sat = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        valBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                value = progress;
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each setProgress fires onProgressChanged, which calls updateColor while the other fields
        // may still hold older values; syncSeekBars puts the setting's own color back afterwards.
        syncSeekBars();
    }


    public void syncSeekBars()
    {
        float[] hsv = new float[3];

        int c = setting.lineColor;
        // Converts the stored color back to bar positions; alpha has no bar and is not
        // represented.
        Color.colorToHSV(c, hsv);
        // The casts truncate. Hue 200.7 becomes 200, and saturation 0.5 becomes 512, so moving a
        // bar can shift the other components slightly.
        hue = (int) hsv[0];
        sat = (int) (hsv[1] * 1024.0f);
        value = (int) (hsv[2] * 1024.0f);
        hueBar.setProgress(hue);
        satBar.setProgress(sat);
        valBar.setProgress(value);
        setting.lineColor = c;
    }
}
