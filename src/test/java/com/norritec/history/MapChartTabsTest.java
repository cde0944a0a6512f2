/*
 * Drives the map and chart pages of activity_historyDetails_tab under Robolectric against one
 * stored session, which is created again before each test. Each test opens the screen through
 * HistoryDetailsTest.openFromList and finds a page's fragment with page. It then clicks that
 * page's controls and checks the shared state on Myapp (map type, googleMapLock, chartLock), the
 * summary row in WorkoutDatabase, the chart renderer, or what the views draw. Two tests feed raw
 * MotionEvents to the pager to check that chartLock decides whether a horizontal drag changes
 * page.
 */
package com.norritec.history;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapChartTabsTest {
    /**
     * The tests read and change lock, unit and map-type settings on this one application object,
     * so every assertion about those settings goes through it.
     */
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    int id;

    @Before
    public void fill() throws Exception {
        // The schema is built before the session is added, because addSession writes into it; id
        // keeps the new summary row's key for the later WorkoutDatabase.loadSummary calls.
        HistoryTestData.createSchema(app);
        // The last argument, 20, matches the 20 track points the map test expects on its polyline.
        id = HistoryTestData.addSession(app, "20240310080000", 5.0, 1800, "Park run", 20);
    }

    /**
     * Scans the fragments the activity's FragmentManager holds and returns the first one of the
     * wanted class. If none matches, it fails the test with the class name rather than returning
     * null.
     */
    static <T extends Fragment> T page(activity_historyDetails_tab a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getName());
    }

    @Test
    public void mapTabDrawsTrackKeepsTypeAndLockAndStoresSnapshot() throws Exception {
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        MapFragment map = page(a, MapFragment.class);
        assertEquals(20, map.trackLine.getPoints().size());
        assertEquals(25.0019, map.marker.getPosition().latitude, 1e-9);
        // Idling the main looper runs the posted camera and layout work, so the scale bar is drawn
        // from the settled map.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scale view is drawn onto an off-screen bitmap so the shadow canvas can record the
        // text it draws; event 0 is the first text drawn.
        Canvas scale = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.scaleView).draw(scale); // the scale bar follows the camera on the track
        assertEquals("100 m", shadowOf(scale).getDrawnTextEvent(0).text);

        ((Spinner) a.findViewById(R.id.spinner_map_type)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Choosing spinner position 2 must reach the shared setting, so the same index is read
        // back from Myapp.
        assertEquals(2, app.getMapTypeIndex());
        // The lock is compared with its value before the click rather than a fixed value, so the
        // test holds whichever state earlier tests left.
        boolean locked = app.googleMapLock;
        map.lockButton.performClick();
        assertEquals(!locked, app.googleMapLock);

        map.captureButton.performClick();
        // The snapshot finishes asynchronously, so waitFor polls until the latest dialog shows the
        // GMAP_UPDATE message; only after that are the file names read from the summary.
        HistoryTestData.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(app.getString(R.string.GMAP_UPDATE)));
        SummaryData s = WorkoutDatabase.loadSummary(app, id);
        // Both stored names must point to non-empty files under the app's files directory, one for
        // mapFile and one for mapLargeFile.
        assertTrue(new File(app.getFilesDirPath(app), s.mapFile).length() > 0);
        assertTrue(new File(app.getFilesDirPath(app), s.mapLargeFile).length() > 0);
    }

    @Test
    public void snapshotWithoutNetworkOnlyWarns() throws Exception {
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        // With no active network the capture button must warn only; the summary's mapFile stays
        // empty, so no snapshot is recorded.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        page(a, MapFragment.class).captureButton.performClick();
        assertEquals(app.getString(R.string.NO_INTERNET_CONNECTION), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", WorkoutDatabase.loadSummary(app, id).mapFile);
    }

    @Test
    public void chartTabShowsSpeedOrPaceAndAltitudeInTheUsersUnits() {
        // The unit format is set before the screen opens, so the chart is built in imperial units
        // from the start.
        app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        ChartFragment chart = page(a, ChartFragment.class);
        // The expected top speed is 14 converted by the km-to-mile factor 0.621371 and multiplied
        // by 1.2: 14 × 0.621371 = 8.699194, then × 1.2 = 10.4390328.
        assertEquals(14 * 0.621371 * 1.2, chart.chartHelper.maxSpeed, 1e-9);
        // The lowest altitude 10 is converted by the metre-to-foot factor 3.28084, which gives
        // 32.8084, and the altitude label shows "(ft)" to match.
        assertEquals(10 * 3.28084, chart.chartHelper.minAltitude, 1e-9);
        assertEquals("(ft)", ((TextView) a.findViewById(R.id.tv_altitude_unit)).getText().toString());

        // Tapping the speed label opens a choice dialog; checking radio1 and confirming switches
        // chart.mode to 1, and the label then reads the pace string.
        a.findViewById(R.id.tv_speed).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.radio1)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, chart.mode);
        assertEquals(app.getString(R.string.pace), ((TextView) a.findViewById(R.id.tv_speed)).getText().toString());

        a.findViewById(R.id.tv_altitude).performClick();
        XYMultipleSeriesRenderer r = chart.chartHelper.renderer;
        // After the altitude label is tapped, series 1 is drawn with colour 0, which as an ARGB
        // int is fully transparent.
        assertEquals(0, r.getSeriesRendererAt(1).getColor());
        chart.zoomAllButton.performClick();
        // Zoom-all spans the whole x range of 19000; zoom-first narrows it to a fifth, 19000 / 5 =
        // 3800.
        assertEquals(19000, r.getXAxisMax() - r.getXAxisMin(), 1e-6);
        chart.zoomFirstButton.performClick();
        assertEquals(19000 / 5, r.getXAxisMax() - r.getXAxisMin(), 1e-6);
    }

    /**
     * Sends a press at x = 200 and then, 50 ms later, a move to x = 100: a 100 px leftward
     * horizontal drag. It returns what the second onInterceptTouchEvent answers, true when the
     * pager claims the drag for paging.
     */
    static boolean pagerTakesDrag(MyViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
    }

    @Test
    public void chartLockDecidesWhetherThePagerSwipes() {
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        // chartLock starts true, and while it is true the pager takes a horizontal drag; one click
        // on the chart's lock button clears it, and the same drag is then refused.
        assertTrue(app.chartLock);
        assertTrue(pagerTakesDrag(a.pager));
        page(a, ChartFragment.class).lockButton.performClick();
        assertFalse(app.chartLock);
        assertFalse(pagerTakesDrag(a.pager));
    }

    @Test
    public void chartZoomShowsAfterTheScreenResumes() {
        // The controller is paused and resumed before use, so the zoom must still reach the chart
        // view after a resume.
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().pause().resume().get();
        ChartFragment chart = page(a, ChartFragment.class);
        chart.zoomAllButton.performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
        chart.chartLayout.getChildAt(0).draw(canvas);
        // Drawn text event 3 is the end label of the x axis; "00:00:19" matches the 19000-wide
        // span from the zoom test read as milliseconds.
        assertEquals("00:00:19", shadowOf(canvas).getDrawnTextEvent(3).text); // end of the x axis
    }

    @Test
    public void lockTappedBeforeTheMapArrivesIsKept() {
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        MapFragment map = page(a, MapFragment.class);
        // Clearing the map field makes the fragment behave as if its map has not arrived, yet the
        // lock click must still flip googleMapLock.
        map.map = null; // as before onMapReady
        boolean locked = app.googleMapLock;
        map.lockButton.performClick();
        assertEquals(!locked, app.googleMapLock);
    }

    @Test
    public void lockedChartKeepsThePageWhenNoChildTakesTheDrag() {
        activity_historyDetails_tab a = HistoryDetailsTest.openFromList().get();
        page(a, ChartFragment.class).lockButton.performClick(); // swiping off
        // The page shown before the drag is kept, so the check does not depend on which page the
        // screen opened on.
        int shown = a.pager.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        // Moves run leftwards from 300 to 50 in 50 px steps, 10 ms apart, then lift at 50: a full
        // swipe that still must not change the page.
        int[] xs = {250, 200, 150, 100, 50};
        a.pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 0; i < xs.length; i++) {
            a.pager.onTouchEvent(MotionEvent.obtain(t, t + 10 * i + 10, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        a.pager.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(shown, a.pager.getCurrentItem());
    }
}
