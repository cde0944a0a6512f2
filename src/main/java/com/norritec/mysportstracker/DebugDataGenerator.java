/*
 * Builds synthetic tracking data for debugging. A dialog lets the user append a fixed city route
 * or a random walk of GPS points, add canned NMEA sentences, move the shared debug start date, or
 * start background generation of whole workouts. showDebugDialog must run first, because it stores
 * the caller's point list, NMEA list, cumulative record, position holder and path list in fields
 * that the other methods change in place. Every generated point goes through addPoint, which keeps
 * those structures in step. Most actions close the dialog and report back through
 * DebugCallback.onDone(0); workout generation instead shows a message when its task reports a
 * result.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.GPSPointEx;
import com.norritec.data.NMEAData;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.misc.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DebugDataGenerator {
    /**
     * Stores the caller's collections and state in fields, wires the buttons, and shows the
     * dialog. Route, random-point and workout actions cancel the dialog before running. Only the
     * OK button saves the path index and virtual GPS choice.
     */
    public void showDebugDialog(final Context context,
                                final Activity activity,
                                final ArrayList<CGPSPoint> points,
                                final ArrayList<NMEAData> nmeaData,
                                final CGPSPoint_cum cumulativePoints,
                                final GPSPointEx pointEx,
                                final GoogleMap gmap,
                                final Polyline path,
                                final PolylineOptions polylineOptions,
                                final Marker marker,
                                final List<LatLng> path_array,
                                final int points_count,
                                final boolean virtual_gps,
                                final int path_index,
                                final DebugCallback callback
                                ) {
        // The lists are kept by reference, so points and NMEA entries added later appear in the
        // caller's own lists and path_array.
        this.context = context;
        this.activity = activity;
        this.points = points;
        this.nmeaData = nmeaData;
        this.cumulativePoints=cumulativePoints;
        this.pointEx=pointEx;
        this.polylineOptions = polylineOptions;
        this.path=path_array;
        this.pointCount = points_count;
        this.virtualGps=virtual_gps;
        this.pathIndex=path_index;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because the AlertDialog becomes the view's container once
        // setView is called.
        final View dialogView = inflater.inflate(R.layout.debug_add_data_point, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Debug : Add data points");
        adb.setView(dialogView);

        final Button btn_place = dialogView.findViewById(R.id.btn_place);
        final Spinner spinner_place = dialogView.findViewById(R.id.spinner_place);
        final Button btn_points = dialogView.findViewById(R.id.btn_points);
        final Spinner spinner_points = dialogView.findViewById(R.id.spinner_addpoints);
        final Button btn_debugtime = dialogView.findViewById(R.id.btn_debugtime);
        final Button btn_7 = dialogView.findViewById(R.id.btn_7);
        final Spinner spinner_workout = dialogView.findViewById(R.id.spinner_workout);
        final Spinner spinner_gpspoints = dialogView.findViewById(R.id.spinner_points);
        final Button btn_generateworkout = dialogView.findViewById(R.id.btn_gen);
        final CheckBox chk_virtualGPS = dialogView.findViewById(R.id.cb_virtualGPS);

        // The checkbox and path-index spinner open with the values passed in, so pressing OK
        // without changes stores the same settings again.
        chk_virtualGPS.setChecked(virtualGps);
        // The label shows the static debugTime, which may carry a date chosen earlier in
        // showChangeDateDialog rather than the current time.
        btn_debugtime.setText("Debug time : "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(debugTime));
        final Spinner spinner_pathindex = dialogView.findViewById(R.id.spinner_pathindex);
        spinner_pathindex.setSelection(pathIndex);

        //builder and dialog
        adb.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner position itself is stored as the path index, with no mapping, and
                // the callback runs after setSettings so the caller sees the new values.
                int selected = spinner_pathindex.getSelectedItemPosition();
                setSettings(selected, chk_virtualGPS.isChecked());
                callback.onDone(0);

            }
        });
        final AlertDialog dialog = adb.create();

        // add place on path button click
        btn_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first, so the main dialog closes before any points are
                // added.
                dialog.cancel();
                int i_place = spinner_place.getSelectedItemPosition();

                // Position 0 has no case, so no route is added but onDone(0) still runs.
                switch (i_place) {
                    case 1:
                        addHongKongRoute();
                        break;
                    case 2:
                        addLondonRoute();
                        break;
                    case 3:
                        addBerlinRoute();
                        break;
                }
                callback.onDone(0);
            }
        });

        // add random point click
        btn_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                int i_sel = spinner_points.getSelectedItemPosition();
                int i_points = 0;

                // Spinner positions map to point counts, for example position 3 gives 3600 points;
                // position 0 or any unlisted position leaves i_points at 0.
                switch (i_sel) {
                    case 1:
                        i_points = 100;
                        break;
                    case 2:
                        i_points = 1000;
                        break;
                    case 3:
                        i_points = 3600;
                        break;
                    case 4:
                        i_points = 7200;
                        break;
                }
                // nothing is added when no count is selected
                if (i_points > 0) {
                    // Random points come first, then five NMEA sentences time-stamped from the
                    // wall clock, not from debugTime.
                    addRandomPoints(i_points);
                    addNmeaSentences();
                }
                callback.onDone(0);
            }
        });

        btn_debugtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Opens a second dialog, and onDone is not called from this path.
                showChangeDateDialog();
            }
        });

        btn_generateworkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No DebugCallback call on this path; completion is shown by the save task's
                // listener in generateWorkout.
                dialog.cancel();
                int i_select_workout = spinner_workout.getSelectedItemPosition();
                int i_select_gpspoint = spinner_gpspoints.getSelectedItemPosition();
                generateWorkout(i_select_workout, i_select_gpspoint);

            }
        });

        dialog.show();
    }

    /**
     * Static, so every instance shares the chosen date. It is the start time for addRandomPoints
     * and the value shown on the debug-time button.
     */
    static long debugTime = System.currentTimeMillis();
    /**
     * Set by showDebugDialog and overwritten by setSettings when OK is pressed.
     */
    int pathIndex;
    boolean virtualGps;
    Context context;
    Activity activity;
    ArrayList<NMEAData>  nmeaData;
    ArrayList<CGPSPoint> points;
    CGPSPoint_cum cumulativePoints;
    GPSPointEx pointEx;
    PolylineOptions polylineOptions;
    /**
     * Holds the same list object as the path_array argument; addPoint appends one LatLng per
     * point.
     */
    List<LatLng> path;
    int pointCount;


    /**
     * Add trackPoint on London Route
     */
    public void addLondonRoute() {
        // Seeded from the clock, so the speeds change between calls while the coordinates stay
        // fixed.
        Random rand = new Random(System.currentTimeMillis());
        long workout_start= System.currentTimeMillis();
        // lat and lon must have the same length, because the loop indexes lon with lat.length.
        // With 17 entries the last point is 16 × 15 s = 240 s after the first.
        double lat[] = {51.5099444, 51.5105187, 51.5133097, 51.510118, 51.5063652, 51.5050563, 51.5039344, 51.504108, 51.5032665, 51.5021846, 51.5021579, 51.5017037, 51.5013565, 51.5022647, 51.5055638, 51.5065522, 51.5097174};
        double lon[] = {-0.1910162, -0.1831841, -0.1584434, -0.1564693, -0.1518989, -0.1508689, -0.151062, -0.1521349, -0.1532507, -0.1665115, -0.1746011, -0.1745152, -0.1814461, -0.1874757, -0.1891278, -0.1894069, -0.1910377};

        // The timestamps start at the current time and are 15 s apart. The speed is random in
        // 0..9. addPoint appends each coordinate to path.
        for (int i = 0; i < lat.length; i++) {
            int spd = rand.nextInt(10);
            addPoint(lat[i], lon[i], spd, workout_start);
            workout_start += 15000;
        }
    }

    /**
     * Add point on Berlin route.
     */
    public void addBerlinRoute() {
        // Twelve fixed points with fixed speeds, each 15 s after the one before, so the last point
        // is 165 s after the current time.
        long workout_start= System.currentTimeMillis();
        addPoint(52.4889086, 13.4078908, 0, workout_start);
        workout_start+=15000;
        addPoint(52.4871708, 13.421452, 5,workout_start);
        workout_start+=15000;
        addPoint(52.4866219, 13.4232545, 8,workout_start);
        workout_start+=15000;

        addPoint(52.4821399, 13.4232759, 10,workout_start);
        workout_start+=15000;
        addPoint(52.4818916, 13.4210657, 12,workout_start);
        workout_start+=15000;
        addPoint(52.4802581, 13.4210873, 14,workout_start);
        workout_start+=15000;
        addPoint(52.480049, 13.4188341, 8,workout_start);
        workout_start+=15000;

        addPoint(52.4826757, 13.406217, 4,workout_start);
        workout_start+=15000;
        addPoint(52.4853806, 13.4068394, 2,workout_start);
        workout_start+=15000;
        addPoint(52.4860993, 13.4073114, 0,workout_start);
        workout_start+=15000;

        addPoint(52.487027, 13.4082556, 5,workout_start);
        workout_start+=15000;
        addPoint(52.4885688, 13.4076977, 8,workout_start);
    }

    /**
     * Add point on Hong Kong route
     */
    public void addHongKongRoute() {
        // Ten fixed points 15 s apart starting now, so the last one is at +135 s.
        long workout_start= System.currentTimeMillis();
        addPoint(22.3927425, 113.9762127, 0,workout_start);
        workout_start+=15000;
        addPoint(22.3925169, 113.9762798, 5,workout_start);
        workout_start+=15000;
        addPoint(22.3923184, 113.9763334, 8,workout_start);
        workout_start+=15000;

        addPoint(22.3921622, 113.9763737, 10,workout_start);
        workout_start+=15000;
        addPoint(22.3921101, 113.9761618, 12,workout_start);
        workout_start+=15000;
        addPoint(22.3920581, 113.9759526, 14,workout_start);
        workout_start+=15000;
        addPoint(22.392006, 113.9757407, 8,workout_start);
        workout_start+=15000;

        addPoint(22.3919341, 113.9754698, 4,workout_start);
        workout_start+=15000;
        addPoint(22.3921374, 113.9754134, 2,workout_start);
        workout_start+=15000;
        addPoint(22.3923383, 113.9753544, 0,workout_start);
    }

    /**
     * Show change date dialog
     */
    public void showChangeDateDialog() {
        // Uses the activity and context stored by showDebugDialog, so it needs that method to have
        // run.
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.debug_change_date, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Debug : change date");
        adb.setView(dialogView);
        final DatePicker dp = dialogView.findViewById(R.id.datePicker1);


        //builder and dialog
        adb.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int day = dp.getDayOfMonth();
                // DatePicker months are zero-based, the same as Calendar, so the value passes to
                // Calendar.set unchanged.
                int month = dp.getMonth();
                int year = dp.getYear();

                Calendar c = Calendar.getInstance();
                // Only year, month and day are set, so the time of day stays the moment the dialog
                // was confirmed.
                c.set(year, month, day);

                // Stored in the static field, so it affects later random points in every instance;
                // the main dialog's label only shows it the next time that dialog is built.
                DebugDataGenerator.debugTime = c.getTimeInMillis();
                Log.v("debugdialog","Debug Date = "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(debugTime));

            }
        });
        final AlertDialog dialog = adb.create();
        dialog.show();
    }


    /**
     * set settings from dialog.
     * @param selected_index selected path index
     * @param selected_virtual_gps whether virtual GPS is checked
     */
    public void setSettings(int selected_index, boolean selected_virtual_gps) {
        // Only records the values in fields; nothing else in this class reads them.
        pathIndex = selected_index;
        virtualGps = selected_virtual_gps;
    }

    /**
     * Add point.
     * lat_input : latitude
     * lon_input : longitude
     * speed_kmh : speed (km/h)
     * time_input: time of point (unit:ms)
     */
    public void addPoint(double lat_input, double lon_input, double speed_kmh, long time_input) {
        // The point's speed is first set to the input value, then replaced below by the cumulative
        // average.
        CGPSPoint p = new CGPSPoint(context);
        p.time = time_input;
        p.latitude = lat_input;
        p.longitude = lon_input;
        p.speed = speed_kmh;
        points.add(p);

        // The first point after a null record creates it, and later points are added to it. The
        // new record goes only into this object's field.
        if (cumulativePoints == null) {
            cumulativePoints = new CGPSPoint_cum(context, p);
        } else {
            cumulativePoints.addPoint(p);      //add trackPoint p to cumulative records
        }
        pointEx.setPosition(lat_input, lon_input, 0);      //update current position info
        pointEx.setAccuracy(3.0F);
        // Average km/h divided by 3.6 gives m/s; for example 18 km/h gives 5.0.
        pointEx.setSpeed(cumulativePoints.getAverageSpeedKmh() / 3.6);
        pointEx.setDistance(cumulativePoints.totalDistance / 1000.0);

        //update current point data
        CGPSPoint p_last = points.get(points.size() - 1);
        // p_last is the point appended above. It gets totalDistance / 1000.0, so a total of 2500
        // becomes 2.5.
        p_last.distance = cumulativePoints.totalDistance / 1000.0;
        p_last.speed = cumulativePoints.getAverageSpeedKmh();
        points.set(points.size() - 1, p_last);

        // Counted only in this object's field, which starts from the points_count passed to
        // showDebugDialog.
        pointCount++;
        path.add(new LatLng(p_last.latitude, p_last.longitude));
    }

    /**
     * add nmea sentences
     */
    public void addNmeaSentences() {
        // Fixed sentences that are stored as they are, with no parsing.
        String nmea[] = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GPVTG,,T,,M,,N,,K,N*2C\r\n",
                "$GPGSV,3,1,18,02,50,001,,04,09,090,,05,60,288,,06,38,057,*7E\r\n",
                "$GPGSV,3,2,18,10,43,025,,12,28,260,,13,07,039,,15,03,202,*75\r\n",
                "$GLGSV,2,2,18,83,62,019,,67,00,000,,68,48,012,*5B\r\n"
        };

        long workout_start = System.currentTimeMillis();

        for (int i = 0; i < nmea.length; i++) {
            NMEAData d = new NMEAData();
            // Entries are 1 s apart from the current time, so the five entries span 4 s.
            d.time = workout_start + i * 1000;
            d.sentence = nmea[i];

            nmeaData.add(d);
        }

    }

    /**
     * Add random trackPoint on map.
     */
    public void addRandomPoints(int p_cnt) {
        Random r = new Random(System.currentTimeMillis());
        long time_input = DebugDataGenerator.debugTime;
        // The start point is a random sign times an integer plus a fraction, so latitude falls
        // strictly between -60 and 60 and longitude strictly between -179 and 179.
        double lat = (r.nextInt(2) == 1 ? 1 : -1) * (r.nextInt(60) + r.nextFloat());
        double lon = (r.nextInt(2) == 1 ? 1 : -1) * (r.nextInt(179) + r.nextFloat());

        for (int i = 0; i < p_cnt; i++) {
            // Each step moves each axis by up to 0.0099999 degrees in a random direction; for
            // example nextInt returning 50000 gives a 0.005 degree step. Steps are not clamped, so
            // a walk can drift past the start range.
            lat += (r.nextInt(2) == 1 ? 1 : -1) * r.nextInt(100000) / 10000000.0;
            lon += (r.nextInt(2) == 1 ? 1 : -1) * r.nextInt(100000) / 10000000.0;
            addPoint(lat, lon, 0, time_input);
            // Timestamps start at debugTime and go up 1 s per point, so 3600 points span 3599 s.
            // Each point is added with speed 0 before addPoint replaces it with the average.
            time_input += 1000;

        }
    }

    /**
     * Generate sample workout
     *
     * @param i_select_workout  spinner_workout selected position
     * @param i_select_gpspoint spinner_gpspoints selected position
     */
    public void generateWorkout(int i_select_workout, int i_select_gpspoint) {
        Log.v("GPSLogger", "add workout=" + i_select_workout + ", points=" + i_select_gpspoint);
        // The starting value of 200 survives only for positions 7 and 8. The default branch sets 1
        // for position 0 and for any position above 9.
        int workout_cnt = 200;
        switch (i_select_workout) {
            case 1:
                workout_cnt = 2;
                break;
            case 2:
                workout_cnt = 5;
                break;
            case 3:
                workout_cnt = 10;
                break;
            case 4:
                workout_cnt = 20;
                break;
            case 5:
                workout_cnt = 50;
                break;
            case 6:
                workout_cnt = 100;
                break;
            case 7:
            case 8:
                break;
            case 9:
                workout_cnt = 1000;
                break;
            default:
                workout_cnt = 1;
                break;
        }

        // Position 0, or any position above 5, keeps 3600; positions 1 to 5 give 7200, 10800,
        // 14400, 18000 and 108000.
        int points_cnt = 3600;
        switch (i_select_gpspoint) {
            case 1:
                points_cnt = 7200;
                break;
            case 2:
                points_cnt = 10800;
                break;
            case 3:
                points_cnt = 14400;
                break;
            case 4:
                points_cnt = 18000;
                break;
            case 5:
                points_cnt = 108000;
        }
        // Casting the application context assumes the app's Application class is Myapp; its NMEA
        // logging flag is passed to the save task.
        final Myapp myapp = (Myapp) context.getApplicationContext();
        WorkoutSaveTask save_task = new WorkoutSaveTask(context, workout_cnt, points_cnt, myapp.isLogNmea());
        save_task.execute("");
        // The listener only shows a completion message; the result string and count are not used.
        save_task.setListener(new WorkoutSaveTask.ResultListener() {
            @Override
            public void onResult(String result, int count) {
                DialogUtil.showMessage(context, context.getString(R.string.app_name), "Gen debug workout completed!");
            }
        });
    }

    /**
     * Implemented by the caller to learn that a dialog action finished; this class always passes
     * 0.
     */
    public interface DebugCallback {
        void onDone(int count);
    }
}
