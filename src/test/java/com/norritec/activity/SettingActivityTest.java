/*
 * Tests the settings screen and the theme editor against the settings held in the Myapp instance.
 * The first test shows which choices the back key stores. It then saves them, overwrites every
 * field with another value and loads them again, so the final asserts pass only if the values were
 * read back from storage. The other tests cover the lite edition refusing interval choices and the
 * six sliders of the custom-theme editor.
 */
package com.norritec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    Myapp app;

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        // The settings screen reads its starting state from app, so the preferences must be loaded
        // first.
        app.loadPreferences();   // MainActivity loads them before anything opens the settings
    }

    static void pressBack(Activity a) {
        // Sends only the key-down event. These tests expect the screens to store their settings
        // and finish on that event alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void idle() {
        // Runs the work queued on the main looper. The spinner selections in these tests are
        // checked only after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backStoresSettingsThatSurviveSaveAndLoad() {
        setting_activity a = Robolectric.buildActivity(setting_activity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rad_nautical)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.rad_sec)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_logNMEA)).setChecked(true);
        ((Spinner) a.findViewById(R.id.spinner_theme)).setSelection(1);
        // Lets the theme spinner's selection reach its listener before app.theme and the preview
        // are checked.
        idle();
        // the theme is applied and previewed at once
        assertEquals(1, app.theme.getTypeIndex());
        // Theme index 1 previews an opaque white background.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) a.findViewById(R.id.ll_demo).getBackground()).getColor());
        ((RadioButton) a.findViewById(R.id.radio_satellite)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_gmap_snapshot)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cb_removeEXIF)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_accuracy)).setChecked(false);

        // Back stores the controls into app and finishes with RESULT_OK.
        pressBack(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Saves, then sets each field to a value different from the one chosen above. The asserts
        // after loadPreferences can then only match what was saved.
        app.savePreferences(a, app);
        app.setUnitFormat(Myapp.UnitFormat.METRIC);
        app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_DEG);
        app.setLogNmea(false);
        app.theme.setTypeIndex(0);
        app.setMapTypeIndex(0);
        app.createThumbnailOnSave = true;
        app.removeExif = false;
        app.showAccuracy = true;
        app.loadPreferences();

        assertEquals(Myapp.UnitFormat.NAUTICAL, app.getUnitFormat());
        assertEquals(Myapp.LatLngFormat.FORMAT_SEC, app.getLatLngFormat());
        assertTrue(app.isLogNmea());
        assertEquals(1, app.theme.getTypeIndex());
        // Checking radio_satellite stored map type index 2.
        assertEquals(2, app.getMapTypeIndex());
        assertFalse(app.createThumbnailOnSave);
        assertTrue(app.removeExif);
        assertFalse(app.showAccuracy);
        // The interval and distance filter were never touched. They keep 1 and 0 through the save
        // and reload.
        assertEquals(1, app.getTimeInterval());
        assertEquals(0, app.distanceIntervalIndex);
    }

    @Test
    public void liteEditionRefusesOtherIntervalsAndDistanceFilters() {
        setting_activity a = Robolectric.buildActivity(setting_activity.class).setup().get();
        // Pairs each interval spinner with the message the lite edition shows when another value
        // is picked.
        int[][] cases = {{R.id.spinner_interval, R.string.LITE_INTERVAL_LIMIT}, {R.id.spinner_distance_interval, R.string.LITE_DISTANCE_LIMIT}};
        for (int[] c : cases) {
            Spinner spinner = a.findViewById(c[0]);
            // Picks position 5, which is refused. The dialog appears and the spinner goes back to
            // position 0.
            spinner.setSelection(5);
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(c[1]), shadowOf(dialog).getMessage().toString());
            assertEquals(0, spinner.getSelectedItemPosition());
            dialog.dismiss();
        }
        pressBack(a);
        // The refused choices were not stored by back; app still holds 1 and 0.
        assertEquals(1, app.getTimeInterval());
        assertEquals(0, app.distanceIntervalIndex);
    }

    @Test
    public void themeEditorPreviewsSlidersAndBackStoresCustomTheme() {
        setting_activity settings = Robolectric.buildActivity(setting_activity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner_theme)).setSelection(3);
        // Theme position 3 is the custom theme, and its btn_set opens Activity_theme.
        idle();
        settings.findViewById(R.id.btn_set).performClick();
        assertEquals(Activity_theme.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records the started intent, so the theme editor is built separately.
        Activity_theme a = Robolectric.buildActivity(Activity_theme.class).setup().get();
        int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6};
        // The first three bars are the text's red, green and blue; the last three are the
        // background's. 255, 128, 0 gives 0xFF8000, and 16, 32, 48 gives 0x102030, each shown
        // opaque.
        int[] values = {255, 128, 0, 16, 32, 48};
        for (int i = 0; i < 6; i++) ((SeekBar) a.findViewById(bars[i])).setProgress(values[i]);
        assertEquals(0xFFFF8000, ((TextView) a.findViewById(R.id.tv_text)).getCurrentTextColor());
        assertEquals(0xFF102030, ((ColorDrawable) a.findViewById(R.id.ll_demo).getBackground()).getColor());

        pressBack(a);
        assertTrue(a.isFinishing());
        assertEquals(3, app.theme.getTypeIndex());
        // Back stores the custom colours as "#RRGGBB" strings in upper case with no alpha, and
        // keeps theme index 3.
        assertEquals("#FF8000", app.theme.getTextColor());
        assertEquals("#102030", app.theme.getBackgroundColor());
    }
}
