/*
 * Lets the user pick custom text and background colors with six 0-255 red, green and blue sliders,
 * previewed live on a demo panel. onCreate binds the views and sets the slider limits, then loads
 * the stored theme colors into the sliders. Every slider move rebuilds both colors from all six
 * bars. Pressing back saves both colors as "#RRGGBB" strings, switches the theme to mode 3 and
 * closes the screen.
 */
package com.norritec.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.misc.ColorUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

public class Activity_theme extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    SeekBar redSeekBar;
    SeekBar greenSeekBar;
    SeekBar blueSeekBar;
    SeekBar bgRedSeekBar;
    SeekBar bgGreenSeekBar;
    SeekBar bgBlueSeekBar;
    LinearLayout demoLayout;
    TextView demoText;
    Context context = this;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is caught on key-down and consumed, so the default back handling never runs;
        // saveColors calls finish instead.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
            {
                saveColors();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void loadSavedColors()
    {
        Myapp app = (Myapp)context.getApplicationContext();
        String text_color_str = app.theme.getTextColor();
        String bg_color_str = app.theme.getBackgroundColor();
        // These defaults feed the sliders when no color is stored. The demo views are only
        // recolored when a stored string is present.
        int text_color = 0;
        int bg_color = 0xFFFFFF;

        if (text_color_str.length()!=0)
        {
            // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot
            // read.
            text_color = Color.parseColor(text_color_str);
            demoText.setTextColor(text_color);
        }
        if (bg_color_str.length()!=0)
        {
            bg_color = Color.parseColor(bg_color_str);
            demoLayout.setBackgroundColor(bg_color);
        }
        // Each setProgress also fires onProgressChanged, so the demo panel is redrawn from the
        // slider values.
        redSeekBar.setProgress(ColorUtil.getRedComponent(text_color));
        greenSeekBar.setProgress(ColorUtil.getGreenComponent(text_color));
        blueSeekBar.setProgress(ColorUtil.getBlueComponent(text_color));

        bgRedSeekBar.setProgress(ColorUtil.getRedComponent(bg_color));
        bgGreenSeekBar.setProgress(ColorUtil.getGreenComponent(bg_color));
        bgBlueSeekBar.setProgress(ColorUtil.getBlueComponent(bg_color));

    }

    public void bindViews()
    {
        demoLayout =  (LinearLayout) findViewById(R.id.ll_demo);
        demoText = (TextView)findViewById(R.id.tv_text);
        redSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        greenSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        blueSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        bgRedSeekBar = (SeekBar) findViewById(R.id.seekBar4);
        bgGreenSeekBar = (SeekBar) findViewById(R.id.seekBar5);
        bgBlueSeekBar = (SeekBar) findViewById(R.id.seekBar6);

        // All six bars report to one listener, this activity.
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);

        bgRedSeekBar.setOnSeekBarChangeListener(this);
        bgGreenSeekBar.setOnSeekBarChangeListener(this);
        bgBlueSeekBar.setOnSeekBarChangeListener(this);

        // The maximum must be 255 before loadSavedColors calls setProgress. A ProgressBar's
        // default maximum of 100 would clamp any higher component.
        redSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        blueSeekBar.setMax(255);

        bgRedSeekBar.setMax(255);
        bgGreenSeekBar.setMax(255);
        bgBlueSeekBar.setMax(255);
    }

    public void saveColors()
    {
        String text_color_str, bg_color_str;
        int r = redSeekBar.getProgress();
        int g = greenSeekBar.getProgress();
        int b = blueSeekBar.getProgress();
        // Each progress is 0-255, so two hex digits suffice; for example, red 255, green 128 and
        // blue 0 give "#FF8000".
        text_color_str = String.format("#%02X%02X%02X", r, g, b);


        int br = bgRedSeekBar.getProgress();
        int bg = bgGreenSeekBar.getProgress();
        int bb = bgBlueSeekBar.getProgress();
        bg_color_str = String.format("#%02X%02X%02X", br, bg, bb);

        Myapp app = (Myapp)context.getApplicationContext();
        // theme mode 3 is the custom theme
        app.theme.setTypeIndex(3);
        app.theme.setCustomColors(text_color_str,bg_color_str);
        // The result stays RESULT_CANCELED; the new colors reach other screens only through the
        // shared app theme.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setResult(RESULT_CANCELED);

        // bindViews must run first because loadSavedColors reads and writes the bound views.
        bindViews();

        loadSavedColors();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Both colors are rebuilt from all six bars, whichever bar moved; Color.rgb yields fully
        // opaque colors.
        int color = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
        int bgcolor = Color.rgb(bgRedSeekBar.getProgress(), bgGreenSeekBar.getProgress(), bgBlueSeekBar.getProgress());
        demoLayout.setBackgroundColor(bgcolor);
        demoText.setTextColor(color);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
