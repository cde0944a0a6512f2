/*
 * Runs the main screen of a sports tracker that starts a real or virtual location logging service
 * and turns the broadcasts it sends back (positions, NMEA sentences, satellite counts and a data
 * limit) into a map track, a position marker with an accuracy circle, and six configurable data
 * cells. A session goes from LOG through pause or resume and STOP to a dialog that either discards
 * the temporary session database or saves it, sometimes after framing the track on the map and
 * waiting a few seconds. The flags logging, paused and locked, the lists points and latLngs, and
 * gpsPt_cum are shared by the receiver, the timers and the dialog callbacks. Most of this state is
 * written to the instance-state bundle and read back when the activity is recreated. Location
 * permission is requested on demand, and the action that needed it runs once it is granted.
 */
package com.norritec.mysportstracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.Service.trackerlite.LogServiceLite;
import com.norritec.Service.trackerlite.LogServiceLite_api24;
import com.norritec.Service.trackerlite.VirtualGPSServiceLite;
import com.norritec.activity.setting_activity;
import com.norritec.data.GPSPointEx;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.NMEAData;
import com.norritec.database.Activity_database;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.faq.Activity_faq;
import com.norritec.history.Activity_about;
import com.norritec.history.activity_history;
import com.norritec.misc.BitmapUtil;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileUtil;
import com.norritec.misc.FileUtils;
import com.norritec.misc.Logout;
import com.norritec.misc.NoMediaUtil;
import com.norritec.misc.PermissionHelper;
import com.norritec.misc.PrivacyPolicyPrefs;
import com.norritec.misc.SdkVersion;
import shared.common.links.AppLinks;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the tracking screen; it also acts as the click listener for the follow-path button
 * and as the map camera listener that keeps the scale bar in step with zoom and latitude.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    //Context of this activity
    Context appContext = this;

    //Activity context
    Context activityContext = this;

    /**
     * GPS receiver
     */
    GpsBroadcastReceiver gpsReceiver;

    //GoogleMap
    GoogleMap map;

    /**
     * Static, so it is shared by every instance of the activity; it is fetched again whenever GPS
     * state is checked, so it is never used before checkGpsEnabled or a logging toggle has
     * assigned it.
     */
    static LocationManager locationManager;

    //indicate if gps is enabled or not
    boolean gpsEnabled = false;

    /**
     * Recent fixes of the current session, appended by onLocationReceived; once the list reaches
     * 100 entries, index 1 is removed so the first fix of the session is kept and the size stays
     * at 99.
     */
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();
    /**
     * Sentence buffer passed to the save task; it is cleared on delete and on exit, and cleared
     * again just before being written to the instance-state bundle.
     */
    ArrayList<NMEAData> nmeaData = new ArrayList<NMEAData>();

    /**
     * Time interval captured when the settings screen opens, stored in the bundle under
     * timeInterval_Org alongside savedShowHideItem.
     */
    int savedTimeInterval;
    /**
     * True once the elapsed-time clock has been started for this session; while it stays true a
     * later toggleLogging keeps the existing startTime, and only OnBtnDelete_Click sets it back to
     * false.
     */
    boolean logTimerRunning = false;

    //timer for displaying elapsed time from Log button click and update interval is 5ms
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 5 ms to refresh the duration cell; it is always removed before being
     * posted again so only one copy runs on the handler.
     */
    Runnable elapsedTimeRunnable;

    //Application object ,use it to read app global parameter
    Myapp app;

    // track polyline options and points
    PolylineOptions polylineOptions;
    /**
     * On-screen track points; like points it is capped below 100 by dropping index 1, and it is
     * copied into the bundle as latlngList so the visible track survives recreation.
     */
    List<LatLng> latLngs;
    /**
     * Created lazily by updateMap from polylineOptions; a null value means no track is on the map,
     * which OnBtnDelete_Click also uses to decide whether to clear the map.
     */
    Polyline polyline;

    //Marker on current location
    Marker currentMarker;

    //accuracy circle around current location
    Circle accuracyCircle;

    // log tag to display log
    String logTag = "GPSLogger";

    // reflect app state, true = logging on, false = logging pause
    boolean logging;

    //default start position
    private LatLng defaultLocation = new LatLng(39, -100);

    //summaries table data
    ArrayList<SummaryData> summaries = new ArrayList<SummaryData>();

    //photo files
    ArrayList<String> photoFiles = new ArrayList<String>();
    /**
     * Absolute path of the photo file handed to the camera; onActivityResult reads it after the
     * camera returns, so it must survive recreation through the bundle.
     */
    String tempPhotoPath = "";

    /**
     * startTime is wall-clock milliseconds at session start (or the first summary's timestamp when
     * an interrupted session is resumed); elapsedTime is recomputed from it and is not
     * accumulated.
     */
    private long startTime, elapsedTime;

    //Map direct save to GMAP_pathname
    String gmapPathname = "";
    /**
     * Passed to the save task unchanged; nothing in this class changes it from zero.
     */
    int gmapDelayMs = 0;



    //flag for pause ? , if yes , location listener will not record any points
    boolean paused = false;
    //Flag for lock button, true = lock button prevent the button functiona,   false = unlock can enable buttons.
    boolean locked = true;

    //optional custom data input when save workout
    String note = "";
    /**
     * Note and activity type from the stop-session dialog, copied here by setNoteAndSave just
     * before saving.
     */
    String activityType = "";

    /**
     * Second image path created next to gmapPathname when thumbnails are requested; both are set
     * to empty when no thumbnail is to be made.
     */
    String gmapPathLite = "";

    LinearLayout toolbar;
    ProgressBar progressBar;

    Button buttonLog, buttonPR, buttonSTOP;
    ImageView btnCamera, btnLock;

    ImageButton  ibtnDebug, ibtnFollowPath;

    MapScaleView scaleView;

    /**
     * Three rows of data cells; row r holds cells 2r and 2r+1, which is how hideItemLine maps a
     * cell index to the row to hide.
     */
    LinearLayout[] lineLayout = new LinearLayout[3];
    LinearLayout[] ll_item = new LinearLayout[6];
    TextView item1Label, item1Value;
    TextView item2Label, item2Value;
    TextView item3Label, item3Value;
    TextView item4Label, item4Value;
    TextView item5Label, item5Value;
    TextView item6Label, item6Value;
    /**
     * Each of the six cells shows one data type by code; codes 0 (duration) and 1 (satellites) are
     * filled by showDuration and showSatellites, the others by updateDataViews.
     */
    int[] gps_item = new int[6];       // display data  = 0=duration, 1=satellite, 2=latitude/longitude, 3=altitude, 4=accuracy, 5=current speed, 6=total distance, 7=max speed, 8=pace, 9=max pace
    /**
     * One flag per row; updateLineVisibility turns these into VISIBLE or GONE, and addItem
     * re-shows the first false one.
     */
    boolean[] gps_line = new boolean[3];    // visibility of each line
    /**
     * Holds the formatted position, accuracy, speed, distance and pace strings the cells display;
     * it is created in onCreate before initState, which resets it through refreshDisplay.
     */
    GPSPointEx gpsPtEx = null;             //manage the GPS data for UI
    /**
     * Chooses between the real logging service and the virtual one; it is persisted in the prefSet
     * preferences together with pathIndex.
     */
    boolean bVirtualGPS = false;

    /**
     * Summary handed to the save task; its row id is set to -1 whenever the session is cleared or
     * a save completes.
     */
    SummaryData presave_summary = null;
    int TotalNMEA_SentenceCount = 0;

    /**
     * Number of fixes in this session, shown in parentheses after the duration; after a restart it
     * is seeded from the row count of the temporary workout table.
     */
    int TotalGPSCount = 0;

    /**
     * Running totals for the session (current speed, total distance, end point); null means no fix
     * has arrived yet, and OnBtnSave_Click treats that as nothing to save.
     */
    CGPSPoint_cum gpsPt_cum;

    /**
     * Subsampled workout rows loaded for the save-time track drawing; it is cleared after the
     * track is drawn.
     */
    ArrayList<WorkoutData> tempList = new ArrayList<WorkoutData>();
    /**
     * One-shot delay before saving, built from a repeating Timer; onTimerEnd cancels it on the
     * first tick so it never fires twice.
     */
    Timer map_timer;
    SaveDelayTimerTask map_timerTask;
    ProgressDialog progressDialog;

    /**
     * Which path the virtual service replays; it is sent as PathIndex and defaults to 1 when
     * absent from preferences.
     */
    int pathIndex = 0;
    /**
     * When true, every new fix moves the camera onto the latest point; new sessions start with it
     * true.
     */
    boolean followPath;

    /**
     * Origin and destination text from the stop-session dialog, forwarded to the save task with
     * the note and activity type.
     */
    String pendingOrigin, pendingDestination;
    /**
     * Set only when the activity is rebuilt from a bundle; the next updateMap consumes it and, if
     * no points were restored, places the marker at the cumulative end point.
     */
    boolean restoringState;

    /**
     * Action code kept while location permission is pending: 200 starts or pauses logging, 201
     * opens history, 0 does nothing; runPendingAction reads it once permission is known to be
     * granted.
     */
    int action_after_permission_granted = 0;
    /**
     * Show/hide flags captured when settings open, saved in the bundle under byteShowHideItem_Org.
     */
    int  savedShowHideItem;

    /**
     * Order matters: views must be found before any cell is touched, and the display items are
     * loaded from the app object after refreshDisplay, so the second updateItemViews shows the
     * loaded layout.
     */
    private void initState() {
        findViews();
        app.loadPreferences();
        onPermissionResult(app.getShowHideFlags());
        refreshDisplay();
        ibtnDebug.setVisibility(View.GONE);
        loadGpsItemsFromApp();
        updateLineVisibility();
        updateItemViews();
    }

    /**
     * Check if the GPS sensor is enabled or not
     */
    private void checkGpsEnabled() {
        // Exits the screen with a message on devices that report no location feature.
        PackageManager manager = appContext.getPackageManager();
        boolean hasGps = manager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        if ( hasGps==false)
        {
            DialogUtil.showMessage(appContext,getString(R.string.NO_GPS_SENSOR));
            finish();
        }

        // The provider state is read again on every call, so a user who turns GPS on in system
        // settings is picked up on the next resume.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        handleGpsState(gpsEnabled);
    }

    private void handleGpsState(boolean gpsEnabled) {
    }

    public void onLocation(double latitude, double longitude) {
        // Last fix of an interrupted session: the map opens there and the track goes on from it.
        defaultLocation = new LatLng(latitude, longitude);
        latLngs.add(defaultLocation);
    }

    public void onNmeaSentence(long nowTime, String buf) {
        nmeaData.add(new NMEAData(nowTime, buf));
        TotalNMEA_SentenceCount++;
    }

    public void onPermissionResult(int value) {
    }

    public void onStoragePermissionGranted() {
    }

    /**
     * Recomputes elapsed time from startTime only while logging; when logging is off the duration
     * cell is left as it was.
     */
    private void updateElapsedTime() {
        if (logging == false) {
            return;
        }
        long cur = System.currentTimeMillis();
        elapsedTime = cur - startTime;
        showElapsedTime(elapsedTime);

    }

    /**
     * Take photo
     */
    public void takePhoto() {
        // Launches the camera only if some app can handle the capture intent; the result comes
        // back to onActivityResult with request code 2.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, and the capture is then skipped without
                // telling the user.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From API 23 the file is exposed through a FileProvider content URI with read
                // permission granted; on older releases a plain file URI is passed instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Uri photoURI = FileProvider.getUriForFile(activityContext,
                            "com.norritec.mysportstracker.myfileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 2);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile) );
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        }
    }

    /**
     * Builds a unique temporary JPEG in the share temp directory; createTempFile inserts random
     * characters between the JPEG_yyyyMMdd_HHmmss_ prefix and the .jpg suffix, so two photos taken
     * in the same second do not collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                new File(app.getShareTempPath())      /* directory */
        );

        // Kept in a field so onActivityResult, which receives no path, can record and scan the
        // photo.
        tempPhotoPath = image.getAbsolutePath();
        Log.v("PHOTO", "image file location = " + image.getAbsolutePath());
        return image;
    }

    /**
     * Asks the media scanner to index the new photo so it appears in gallery apps.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(tempPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Save settings to SharedPreference
     */
    public void saveSettings() {
        // Only the virtual GPS flag and path index live in prefSet; loadPreferences reads the same
        // two keys back.
        SharedPreferences pref = getSharedPreferences("prefSet", MODE_PRIVATE);

        // Write to preference
        pref.edit().putBoolean("bVirtualGPS", bVirtualGPS).
                putInt("pathIndex", pathIndex).commit();
    }

    /**
     * Fills each cell from gpsPtEx according to its type code; codes 0 and 1 have no case here and
     * are left to showDuration and showSatellites.
     */
    public void updateDataViews() {
        TextView[] arr_tv_top = {item1Label, item2Label, item3Label, item4Label, item5Label, item6Label};
        TextView[] arr_tv_btm = {item1Value, item2Value, item3Value, item4Value, item5Value, item6Value};
        // Used only for its unit-label getters, so the labels follow the unit settings that
        // CGPSPoint reads.
        CGPSPoint pt = new CGPSPoint(activityContext);
        for (int i = 0; i < 6; i++) {
            switch (gps_item[i]) {
                // The position cell uses its label line for latitude and its value line for
                // longitude instead of a caption.
                case 2:   // lattitude , longitude as 1 item
                    arr_tv_top[i].setText(gpsPtEx.getLatitudeText());
                    arr_tv_btm[i].setText(gpsPtEx.getLongitudeText());
                    break;
                case 3:
                    arr_tv_top[i].setText(getString(R.string.ALTITUDE) + " (" + pt.getAltitudeUnit(activityContext) + ")");
                    arr_tv_btm[i].setText(gpsPtEx.getAltitudeText());
                    break;
                case 4:
                    // The accuracy label takes its unit from the altitude-unit getter, so both
                    // show the same length unit.
                    arr_tv_top[i].setText(getString(R.string.ACCURACY) + " (" + pt.getAltitudeUnit(activityContext) + ")");
                    arr_tv_btm[i].setText(gpsPtEx.getAccuracyText());
                    break;
                case 5:
                    arr_tv_top[i].setText(getString(R.string.SPEED) + " (" + pt.getSpeedUnit(activityContext) + ")");
                    {
                        String strdata = gpsPtEx.getSpeedText();
                        // An empty formatted value leaves the previous text in place, so the cell
                        // keeps the last known reading or the "---" placeholder set by
                        // updateItemView.
                        if (strdata.length() != 0) {
                            arr_tv_btm[i].setText(strdata);
                        }
                    }
                    break;
                case 6:
                    arr_tv_top[i].setText(getString(R.string.TOT_DIST) + " (" + pt.getDistanceUnit(activityContext) + ")");
                    {
                        String strdata = gpsPtEx.getDistanceText();
                        if (strdata.length() != 0) {
                            arr_tv_btm[i].setText(strdata);
                        }
                    }
                    break;
                case 7:
                    arr_tv_top[i].setText(getString(R.string.MAX_SPEED) + " (" + pt.getSpeedUnit(activityContext) + ")");
                    {
                        String strdata = gpsPtEx.getMaxSpeedText();
                        if (strdata.length() != 0) {
                            arr_tv_btm[i].setText(strdata);
                        }
                    }
                    break;
                case 8:
                    arr_tv_top[i].setText(getString(R.string.pace) + " (" + pt.getPaceUnit(activityContext) + ")");
                    {
                        String strdata = gpsPtEx.getPaceText();
                        if (strdata.length() != 0) {
                            arr_tv_btm[i].setText(strdata);
                        }
                    }
                    break;
                case 9:
                    arr_tv_top[i].setText(getString(R.string.max_pace) + " (" +  pt.getPaceUnit(activityContext)+")" );
                    {
                        String strdata = gpsPtEx.getMaxPaceText();
                        if (strdata.length() != 0) {
                            arr_tv_btm[i].setText(strdata);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shown when toggleLogging finds 10 or more saved summaries; both logging services are stopped
     * before the dialog appears.
     */
    public void showSummaryLimitDialog() {
        //stop logging and store
        stopLogService();
        stopVirtualLogService();

        String strMsg = getString(R.string.app_name) + " reaches max 10";
        strMsg += " records.\r\n\r\nIf you like this app, please purchase the Pro version\r\n\r\n- No limitation\r\n- Selection of time interval\r\n- no Ads\r\n\r\n";

        MessageDialog message_dlg = new MessageDialog();
        message_dlg.configure(activityContext, this, getString(R.string.app_name),
                strMsg,
                getString(R.string.OK),
                getString(R.string.GOPRO));

        message_dlg.show();

        // The negative button is labelled GOPRO and opens the app's pro listing; OK just closes
        // the dialog.
        message_dlg.setListener(new ResultCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == MessageDialog.negativeResult) {
                    AppLinks.openProVersion(activityContext);
                }

            }
        });
    }

    /**
     * Triggered by the limitation broadcast from the logging service; both services are stopped
     * first.
     */
    public void showDataPointLimitDialog() {
        //stop logging and store
        stopLogService();
        stopVirtualLogService();

        String strMsg = getString(R.string.app_name) + " reaches max 1000";
        strMsg += " data points.\r\n\r\nIf you like this app, please purchase the Pro version\r\n\r\n- No limitation\r\n- Selection of time interval\r\n- Bar chart statistics\r\n- Upload file to Dropbox account\r\n- no Ads\r\n\r\n";

        MessageDialog message_dlg = new MessageDialog();
        message_dlg.configure(activityContext, this, getString(R.string.app_name),
                strMsg,
                getString(R.string.OK),
                getString(R.string.GOPRO));

        message_dlg.show();

        message_dlg.setListener(new ResultCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == MessageDialog.negativeResult) {
                    AppLinks.openProVersion(activityContext);
                } else if (result == MessageDialog.positiveResult) {
                    // OK here leads through startLogging, which sets logging true before the
                    // permission-checked toggle, so toggleLogging takes its pause branch and opens
                    // the stop-session dialog for the data already recorded.
                    startLogging();
                }

            }
        });
    }

    /**
     * Forcing logging to true makes the toggle reached through OnBtnLog_Click behave as a stop
     * rather than a start.
     */
    public void startLogging() {
        logging = true;
        OnBtnLog_Click(null);
    }

    /**
     * Starts the service that matches the API level, passing the interval in seconds and whether
     * to log NMEA; the service's class name is checked first so a running service is not started
     * twice.
     */
    @SuppressLint("NewApi")
    public void startLogService() {
        String LogService_classname;

        // Below API 24 the LogServiceLite class is used, otherwise LogServiceLite_api24; the same
        // choice is repeated in stopLogService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogService_classname = "com.norritec.Service.trackerlite.LogServiceLite";
        } else {
            LogService_classname = "com.norritec.Service.trackerlite.LogServiceLite_api24";
        }

        if (FileUtils.isServiceRunning(activityContext, LogService_classname) == false) {
            // From API 26 the service must be started with startForegroundService, because
            // background service starts are restricted there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent i = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    i = new Intent(activityContext, LogServiceLite.class);
                } else {
                    i = new Intent(activityContext, LogServiceLite_api24.class);
                }
                i.putExtra("IntervalInSec", app.getTimeInterval());
                i.putExtra("bLogNMEA", app.isLogNmea());
                startService(i);
            } else {
                Intent i = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    i = new Intent(activityContext, LogServiceLite.class);
                } else {
                    i = new Intent(activityContext, LogServiceLite_api24.class);
                }

                i.putExtra("IntervalInSec", app.getTimeInterval());
                i.putExtra("bLogNMEA", app.isLogNmea());
                startForegroundService(i);
            }
        } else {
            Log.v("GPSLogger", "Start_log_Service() - service is started, start service is skipped !!!");
        }
    }

    /**
     * Starts the replay service with the same extras as the real one plus PathIndex; like
     * startLogService it skips the start if the service is already running.
     */
    public void startVirtualLogService() {
        String LogService_classname = "com.norritec.Service.trackerlite.VirtualGPSServiceLite";

        if (FileUtils.isServiceRunning(activityContext, LogService_classname) == false) {
            Intent i = null;

            i = new Intent(activityContext, VirtualGPSServiceLite.class);

            i.putExtra("IntervalInSec", app.getTimeInterval());
            i.putExtra("bLogNMEA", app.isLogNmea());
            i.putExtra("PathIndex", pathIndex);
            startService(i);
        } else {
            Log.v("GPSLogger", "Start_virtual_log_Service() - service is started, start service is skipped !!!");
        }
    }

    /**
     * Shown on STOP and on pause; discard wipes the session through OnBtnDelete_Click, while any
     * other result copies the dialog's fields and saves through setNoteAndSave.
     */
    public void showPauseDialog() {
        final StopSessionDialog dialog = new StopSessionDialog();
        dialog.init(activityContext, this, getString(R.string.SESSION_PAUSE), gpsPt_cum);
        dialog.show();
        dialog.setListener(new ResultCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == StopSessionDialog.resultDiscard) {
                    //cancel and discard session ( do not save to database )
                    logging = false;
                    refreshButtons(logging);
                    OnBtnDelete_Click(null);
                } else {
                    // save dialog enter value to main
                    logging = false;
                    refreshButtons(logging);
                    // The dialog's origin and destination are kept for the save task; note and
                    // sport type go through setNoteAndSave.
                    pendingOrigin = dialog.origin;
                    pendingDestination = dialog.destination;
                    setNoteAndSave(dialog.note, dialog.sportType);
                }
            }
        });
    }


    /**
     * Stops whichever real service class matches this API level; stopping a service that is not
     * running does nothing.
     */
    public void stopLogService() {
        Intent intent = new Intent(activityContext, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? LogServiceLite.class : LogServiceLite_api24.class);
        stopService(intent);
    }

    public void stopVirtualLogService() {
        Intent intent = new Intent(activityContext, VirtualGPSServiceLite.class);
        stopService(intent);
    }

    /**
     * Refresh the button text - LOG , PAUSE , RESUME , STOP and the button function
     */
    public void refreshButtons(boolean isLogging) {
        updateButtons();
    }


    /**
     * Update map path and maker
     */
    public void updateMap() {
        // Appends the newest fix to the track, moves or creates the marker and accuracy circle,
        // and re-centres the camera when following; its CGPSPoint is not read after creation.
        CGPSPoint pt = new CGPSPoint(activityContext);
        int pt_count = points.size();
        // Until the map is ready a fix only joins the track; the first update with the map draws it.
        if (map == null) {
            if (pt_count > 0) latLngs.add(new LatLng(points.get(pt_count - 1).latitude, points.get(pt_count - 1).longitude));
            return;
        }
        polylineOptions.width(10);
        polylineOptions.color(0x80FF0000);

        if (points.size() > 0) {
            // Only the last point is drawn on each call; earlier points are already in latLngs.
            CGPSPoint p = points.get(points.size() - 1);

            if (currentMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(p.latitude, p.longitude));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                currentMarker = map.addMarker(markerOptions);
            } else {
                currentMarker.setPosition(new LatLng(p.latitude, p.longitude));
            }

            // Each call adds the last point again, so a call with no new fix repeats that point in
            // the polyline.
            latLngs.add(new LatLng(p.latitude, p.longitude));

            // update accuracy circle
            if (app.showAccuracy == true) {
                // The circle radius comes from gpsPtEx.accuracy, the value set by the latest fix,
                // and is kept in step with the marker.
                if (accuracyCircle == null) {
                    accuracyCircle = map.addCircle(new CircleOptions().
                            center(new LatLng(p.latitude, p.longitude)).
                            radius(gpsPtEx.accuracy).
                            strokeColor(Color.rgb(142, 189, 231)).fillColor(0x408EBDE7).strokeWidth(8));
                } else {
                    accuracyCircle.setCenter(new LatLng(p.latitude, p.longitude));
                    accuracyCircle.setRadius(gpsPtEx.accuracy);
                }
            }

        }

        // Runs only on the first update after recreation; points is saved empty, so the marker is
        // placed at the cumulative end point while the track comes back from latlngList.
        if (restoringState == true) {
            restoringState = false;
            if (points.size() == 0) {
                //just show last point not any polylines, if activity is being restored.
                if (gpsPt_cum != null) {
                    CGPSPoint last_point = gpsPt_cum.endPoint;
                    if (currentMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(last_point.latitude, last_point.longitude));
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                        currentMarker = map.addMarker(markerOptions);
                    } else {
                        currentMarker.setPosition(new LatLng(last_point.latitude, last_point.longitude));
                    }
                }
            }

        }



        // The polyline is created once per map and then only has its points replaced; restoreState
        // sets it to null so a fresh map gets a new one.
        if (polyline == null) {
            polyline = map.addPolyline(polylineOptions);
        }
        polyline.setPoints(latLngs);

        // show camera position
        if (followPath==true) {
            CameraPosition old_position = map.getCameraPosition();
            float zoom = old_position.zoom;
            // Zoom is clamped to at least 17 while following: a user zoom of 12 becomes 17, while
            // 18 is kept.
            if (zoom < 17) zoom = 17;

            if (points.size() != 0) {
                CGPSPoint p = points.get(points.size() - 1);
                CameraPosition cur_position = new CameraPosition.Builder().
                        target(new LatLng(p.latitude, p.longitude)).zoom(zoom).build();

                map.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cur_position));
            }
        }

    }

    /**
     * Small dialog with a take-photo button and a cancel button; the dialog closes before the
     * camera intent starts.
     */
    public void showCameraDialog() {
        final AlertDialog dialog;
        AlertDialog.Builder builder;

        View layout = getLayoutInflater().inflate(R.layout.dialog_camera, null);

        builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(layout);
        dialog = builder.create();

        Button btn_camera = layout.findViewById(R.id.btn_takephoto);
        Button btn_cancel = layout.findViewById(R.id.btn_cancel);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                takePhoto();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Every BACK key-down opens the exit confirmation and is consumed, so back never closes the
     * activity directly.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    confirmExit();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Remembers the requested action, then runs it at once if fine location is already granted
     * (always on releases without runtime permissions); otherwise it shows an explanation and
     * requests permission with result code 2002, where onRequestPermissionsResult resumes the
     * action.
     */
    public void checkLocationThenRun(int action) {
        action_after_permission_granted = action;
        boolean isGranted = false;

        if (SdkVersion.isAtLeastMarshmallow()) {
            int re = this.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            isGranted = (re == PackageManager.PERMISSION_GRANTED);

        } else
            isGranted = true;

        if (isGranted) {
            runPendingAction();
        } else {
            WebViewDialog alert;
            alert = new WebViewDialog();
            alert.configure(activityContext, this, getString(R.string.app_name),
                    "location_permission_",
                    getString(R.string.OK),
                    getString(R.string.CANCEL),
                    R.drawable.ic_launcher);
            alert.show();
            alert.setListener(new ResultCallback() {
                @Override
                public void onResult(String tag, int result) {
                    if (result == WebViewDialog.positiveResult) {
                        PermissionHelper.requestPermissionsFor(
                                activityContext,
                                MainActivity.this,
                                1002,
                                2002
                        );
                    }
                }
            });
        }
    }

    /**
     * Set item title and item data to 1 line
     *
     * @param idx index (0 to 5 )
     */
    public void updateItemView(int idx) {
        TextView[] tv_top = {item1Label, item2Label, item3Label, item4Label, item5Label, item6Label};
        TextView[] tv_btm = {item1Value, item2Value, item3Value, item4Value, item5Value, item6Value};
        CGPSPoint pt = new CGPSPoint(activityContext);

        // The text-view arrays are built before this guard, so an out-of-range index only costs
        // that work.
        if ((idx < 0) || (idx >= 6)) return;

        switch (gps_item[idx]) {

            case 0:
                tv_top[idx].setText(getString(R.string.DURATION));
                tv_btm[idx].setText("00:00:00");
                break;
            case 1:
                tv_top[idx].setText(getString(R.string.SATELLITE));
                tv_btm[idx].setText("---");
                break;
            case 2:
                tv_top[idx].setText(getString(R.string.LATLNG_SHORT));
                tv_btm[idx].setText("---");
                break;
            case 3:
                tv_top[idx].setText(getString(R.string.ALTITUDE) + " (" + pt.getAltitudeUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 4:
                tv_top[idx].setText(getString(R.string.ACCURACY) + " (" +  pt.getAltitudeUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 5:
                tv_top[idx].setText(getString(R.string.SPEED) + " (" + pt.getSpeedUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 6:
                tv_top[idx].setText(getString(R.string.TOT_DIST) + " (" + pt.getDistanceUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 7:
                tv_top[idx].setText(getString(R.string.MAX_SPEED) + " (" + pt.getSpeedUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 8:
                tv_top[idx].setText(getString(R.string.pace) + " (" + pt.getPaceUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
            case 9:
                tv_top[idx].setText(getString(R.string.max_pace) + " (" + pt.getPaceUnit(activityContext) + ")");
                tv_btm[idx].setText("---");
                break;
        }
    }

    /**
     * Looked up on each call instead of being cached in findViews.
     */
    public void updateButtons() {
        LinearLayout ll_lock = findViewById(R.id.ll_lock);
        // While logging, LOG is hidden and PAUSE/RESUME, STOP and the lock show; when locked, the
        // two action buttons are drawn greyed, matching the click handlers that ignore them while
        // locked.
        if (logging == true) {
            buttonLog.setVisibility(View.GONE);
            buttonPR.setVisibility(View.VISIBLE);
            buttonSTOP.setVisibility(View.VISIBLE);
            btnLock.setVisibility(View.VISIBLE);
            ll_lock.setVisibility(View.VISIBLE);

            if (locked == true) {
                btnLock.setImageResource(R.drawable.icon_lock_white);
            } else {
                btnLock.setImageResource(R.drawable.icon_unlock_white);
            }

            if (locked == true) {
                buttonSTOP.setBackgroundColor(Color.rgb(232, 232, 232));
                buttonPR.setBackgroundColor(Color.rgb(232, 232, 232));
                buttonSTOP.setTextColor(Color.rgb(180, 180, 180));
                buttonPR.setTextColor(Color.rgb(180, 180, 180));
            } else {
                buttonSTOP.setBackgroundColor(Color.rgb(255, 68, 68));
                buttonPR.setBackgroundColor(Color.rgb(255, 187, 51));
                buttonSTOP.setTextColor(Color.rgb(255, 255, 255));
                buttonPR.setTextColor(Color.rgb(255, 255, 255));
            }

            // The pause button's label reflects paused, which only changes how incoming fixes are
            // treated; the services keep running.
            if (paused == true) {
                buttonPR.setText(getString(R.string.RESUME));
            } else {
                buttonPR.setText(getString(R.string.PAUSE));
            }

            btnCamera.setVisibility( (logging == true) ? View.VISIBLE : View.GONE);
            ibtnFollowPath.setVisibility( (logging==true) ? View.VISIBLE : View.GONE);
        } else {
            buttonLog.setVisibility(View.VISIBLE);
            buttonPR.setVisibility(View.GONE);
            buttonSTOP.setVisibility(View.GONE);
            btnLock.setVisibility(View.GONE);
            btnCamera.setVisibility(View.GONE);
            ll_lock.setVisibility(View.GONE);
            ibtnFollowPath.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the row flags and cell types into the app object, which savePreferences then persists
     * in onDestroy.
     */
    public void saveGpsItemsToApp() {
        for (int i = 0; i < 3; i++) {
            app.showItemsData.lines[i] = gps_line[i];
        }
        for (int i = 0; i < 6; i++) {
            app.showItemsData.items[i] = gps_item[i];
        }

    }

    /**
     * Reverse of saveGpsItemsToApp; the app object's arrays are expected to hold at least 3 row
     * flags and 6 cell types.
     */
    public void loadGpsItemsFromApp() {
        GPSShowItemsData showItemsData = app.showItemsData;
        for (int i = 0; i < 3; i++) {
            gps_line[i] = showItemsData.lines[i];
        }
        for (int i = 0; i < 6; i++) {
            gps_item[i] = showItemsData.items[i];
        }

    }


    /**
     * Check database if the NMEA column is added to summary table
     *
     */
    public void checkDatabaseUpgrade() {
        // Decides whether the schema needs work by looking for the NMEA and WORKOUT_SIZE columns
        // in the summary table and for any index at all.
        ArrayList<String> columns;
        boolean bNMEA = false, bIndex = false, bWorkoutSize = false;

        columns = WorkoutDatabase.listColumns( activityContext, "summary");
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equals("NMEA") == true) {
                bNMEA = true;
            }
            if (columns.get(i).equals("WORKOUT_SIZE") == true) {
                bWorkoutSize = true;
            }
        }

        ArrayList<String> index_names = WorkoutDatabase.listIndexNames(activityContext);
        // Any existing index counts; the names are not checked.
        bIndex = (index_names.size() == 0) ? false : true;

        //if bNMEA = false, add column NMEA to summary
        if ((bNMEA == false) || (bIndex == false) || (bWorkoutSize == false)) {
            //do the optimise work
            DbOptimizeTask optimize_task = new DbOptimizeTask(activityContext, this, progressDialog, bNMEA, bIndex, bWorkoutSize);
            optimize_task.execute("");
            optimize_task.setListener(new DbOptimizeTask.OptimizeListener() {
                @Override
                public void onResult(String tag, int result) {
                    //afterwards
                    Log.v("GPSLogger", "Optimizing complete");
                }
            });

        }

    }


    /**
     * Confirm clears the in-memory lists and finishes; cancel closes the dialog; the neutral
     * button opens the more-apps page; the dialog cannot be dismissed by touching outside.
     */
    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.drawable.gpslogger_pro_72);
        builder.setMessage(getString(R.string.EXIT_PROGRAM));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                points.clear();
                nmeaData.clear();
                MainActivity.this.finish();
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setNeutralButton(getString(R.string.MORE_APP), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                AppLinks.openMoreApps(activityContext);
            }
        });

        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // From API 14 the three button labels are shown as written instead of in capitals.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * Re-shows the first hidden row, in order 0, 1, 2; when all three are already visible nothing
     * changes.
     */
    public void addItem() {
        //add 1 line
        for (int i = 0; i < 3; i++) {
            if (gps_line[i] == false) {
                setLineVisible(i, true);
                break;
            }
        }
        updateLineVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the settings screen opened by openSettings; on OK the cells are redrawn so new
        // units take effect, and the values it reads back are not used further.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                updateDataViews();
                app.getShowHideFlags();
                app.getTimeInterval();
            } else {
                Log.w(logTag, "Unknown Activity Result! " + resultCode);
            }

        }

        // Code 2 is the camera; on success the path is kept in memory and in the session database,
        // then offered to the media scanner.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("GPSLogger", "take phone return ");
                photoFiles.add(tempPhotoPath);
                SessionDatabase.insertPhotoName(activityContext,tempPhotoPath);

                scanMediaFile();
                Toast.makeText(activityContext, FileUtils.getFileName(tempPhotoPath), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * All three camera callbacks feed the current zoom and target latitude to the scale bar, so
     * the scale stays correct during and after moves.
     */
    @Override
    public void onCameraIdle() {
        Log.d(logTag, "onCameraIdle: ");
        CameraPosition position = map.getCameraPosition();
        if (scaleView!=null) scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraMove() {
        Log.d(logTag, "onCameraMove: ");
        CameraPosition position = map.getCameraPosition();
        if (scaleView!=null) scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        Log.d(logTag, "onCameraMoveStarted: ");
        CameraPosition position = map.getCameraPosition();
        if (scaleView!=null) scaleView.update(position.zoom, position.target.latitude);

    }

    @Override
    public void onClick(View v) {
        if (v == ibtnFollowPath) {
            onFollow_path_click();
        }
    }


    /**
     * Sets up the views, map, file folders, broadcast receiver and session database, then resumes
     * a session left in the temporary database, if there is one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.log(logTag, "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Portrait is locked, so the activity is not recreated by rotating the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (Myapp) activityContext.getApplicationContext();
        // gpsPtEx and presave_summary must exist before initState, which resets gpsPtEx and fills
        // cells from it.
        gpsPtEx = new GPSPointEx(activityContext);
        presave_summary = new SummaryData(activityContext);

        initState();

        // create save folder
        if (FileUtil.isExternalStorageMounted() == true) {
            FileUtil.createExternalDir("My_Sports_Tracker");
        }


        MapsInitializer.initialize(getApplicationContext());

        // for map
        SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map arrives asynchronously on the main thread after onCreate returns, so
        // restoreState and the polyline setup below have already run when this callback fires.
        smf.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Starts fully zoomed out at defaultLocation until a fix or a restore moves the
                // camera.
                CameraPosition newCameraPosition = new CameraPosition.Builder().
                        target(defaultLocation).zoom(0).build();

                map.animateCamera(
                        CameraUpdateFactory.newCameraPosition(newCameraPosition));

                Log.d("GPSLogger", "onMapReady: ");

                // Only a recreated activity redraws here, because updateMap needs the map that is
                // only available now.
                if (savedInstanceState != null) {
                    refreshAll();
                }

                updateMapType();


                googleMap.setOnCameraMoveListener(MainActivity.this);
                googleMap.setOnCameraIdleListener(MainActivity.this);

            }
        });
        // Created before restoreState because restoreState adds the saved points into latLngs and
        // replaces polylineOptions.
        polylineOptions = new PolylineOptions();
        latLngs = new ArrayList<LatLng>();

        if (savedInstanceState != null) {
            restoringState = true;
            restoreState(savedInstanceState);
        } else {
            restoringState = false;

            // Makes sure log.txt exists in the share folder; any error while creating it is
            // ignored.
            String pathname = app.getSharePath() + "/log.txt";
            File file = new File(pathname);
            try {
                if (FileUtil.fileExists(pathname) == false) {
                    file.createNewFile();
                }
            } catch (Exception e) {
            }
            followPath = true;
        }

        elapsedTimeRunnable = new Runnable() {
            @Override
            public void run() {
                elapsedTime = System.currentTimeMillis() - startTime;
                showElapsedTime(elapsedTime);

                // Five-millisecond re-post keeps the seconds display current; the runnable stops
                // only when removeCallbacks is called.
                handler.postDelayed(this, 5);
            }
        };

        // Whether to ask for a rating is decided by FileUtils; cancelling records that so it can
        // affect later decisions.
        if (FileUtils.shouldShowRateDialog(appContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext)
                    .setTitle(getString(R.string.app_name))
                    .setIcon(R.drawable.gpslogger_pro_72)
                    .setMessage(getString(R.string.RATE_DESC))
                    .setPositiveButton(appContext.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLinks.rateApp(appContext);
                        }
                    })
                    .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileUtils.onRateDialogCancelled(appContext);
                        }
                    })
                    .setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        String configPathname = Environment.getExternalStorageDirectory().toString() + "/My_Sports_Tracker/config.txt";

        // The same config path appears twice in the array, so the scan request covers that one
        // file.
        String[] list_path = {configPathname, configPathname};
        FileUtils.scanMediaFiles(activityContext, list_path);

        // create temp folder under the share folder
        FileUtil.createDir(app.getSharePath() + "/.temp");

        // create .nomedia file to prevent media scanner
        NoMediaUtil.createNoMediaFile(activityContext, app.getSharePath() + "/.nomedia");

        // configure GPSReceiver for NMEA and GPS
        gpsReceiver = new GpsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NMEA_mysportstracker");
        filter.addAction("ACTION_GPS_mysportstracker");
        filter.addAction("ACTION_STATUS_mysportstracker");
        filter.addAction("ACTION_GPS_mysportstracker_limitation");
        ContextCompat.registerReceiver(this, gpsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        progressDialog=new ProgressDialog(appContext);
        refreshButtons(logging);
        SessionDatabase.createTables(activityContext);

        // check database if previous session is not complete - get the row count
        int row_count = DatabaseUtils.countRows(activityContext, "session_tmp.db", "workout", " id>0");
        Log.v("GPSLogger", "MainActivity.onCreate( ) - row in workout table = " + row_count);
        TotalGPSCount = row_count;
        if (row_count != 0) {
            // get summary List
            ArrayList<SummaryData> summarylist = SessionDatabase.getSummaries(activityContext);
            Log.v("GPSLogger", "MainActivity.onCreate( ) - row in summary table  = " + summarylist.size());
            if (summarylist.size() != 0) {
                // load last point from workout table .
                CGPSPoint pt = SessionDatabase.getLastPoint(activityContext, "workout");
                if (pt != null) {
                    onLocation(pt.latitude, pt.longitude);
                }

                // The first summary row's timestamp becomes startTime, so the duration counts from
                // the original start and not from this launch.
                SummaryData summary = summarylist.get(0);
                Log.v("GPSLogger", "MainActivity.onCreate( ) - workout start at = " + summary.formatDayTime(activityContext));
                long curTime = System.currentTimeMillis();
                startTime = summary.timestamp;
                long diff = curTime - startTime;
                showElapsedTime(diff);
                loadPreferences();
                // Set false so toggleLogging takes its start branch; passing true keeps the
                // restored startTime instead of resetting it to now.
                logging = false;
                toggleLogging(true);
            }
        }


        // Run both on create and on every resume so later summary queries always find the table.
        WorkoutDatabase.ensureSummaryTable(appContext);
        updateFollowPathIcon();
        if (PrivacyPolicyPrefs.shouldShowPrivacyPolicy(activityContext)) {
            showPrivacyDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Unregisters the receiver registered in onCreate, persists the cell layout and cancels any
     * pending save timer and the duration clock so they cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        Logout.log(logTag, "");
        unregisterReceiver(gpsReceiver);

        saveGpsItemsToApp();
        app.savePreferences(this, appContext);

        //stop map path timer task
        if (map_timer!=null) {
            map_timer.cancel();
            map_timer =null;
        }
        if (map_timerTask!=null) {
            map_timerTask.cancel();
            map_timerTask =null;
        }

        // The duration clock re-posts itself; a new screen starts its own when it takes the session up.
        handler.removeCallbacks(elapsedTimeRunnable);

        super.onDestroy();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each menu entry maps to one screen or action; unknown items go to the superclass and
        // return its result.
        switch (item.getItemId()) {
            case R.id.menu_setting:
                openSettings(appContext);
                break;
            case R.id.menu_gps:
                Intent intentgps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentgps);
                break;
            case R.id.menu_about:
                showAbout(appContext);
                break;
            case R.id.menu_add:
                addItem();
                break;
            case R.id.menu_history:
                openHistoryMenu(appContext);
                break;
            case R.id.menu_faq:
                openFaq();
                break;
            case R.id.menu_database:
                openDatabaseMenu();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        Logout.log(logTag, "");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 2002 is the location request from checkLocationThenRun, 2001 a storage request whose
        // grant calls onStoragePermissionGranted, and 2000 a storage request that only reacts to
        // denial.
        switch (requestCode) {
            case 2002: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, do the pending task
                    runPendingAction();

                } else {

                    // Check if we are in a state where the user has denied the permission and
                    // selected Don't ask again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            PermissionHelper.showSettingsDialog(activityContext, MainActivity.this,
                                    R.string.PERMISSION_LOCATION_POST_SETTING
                            );

                        } else {
                            DialogUtil.showMessage(
                                    activityContext,
                                    "",
                                    getString(R.string.PERMISSION_LOCATION_FIRST)
                            );

                        }

                }

                break;
            }

            case 2000: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Check if we are in a state where the user has denied the permission and
                    // selected Don't ask again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionHelper.showSettingsDialog(activityContext, MainActivity.this,
                                    R.string.PERMISSION_STORAGE_POST_SETTING
                            );

                        } else {
                            DialogUtil.showMessage(
                                    activityContext,
                                    "",
                                    getString(R.string.PERMISSION_STORAGE_FIRST)
                            );

                        }
                }
                break;
            }
            case 2001: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    onStoragePermissionGranted();
                } else {
                    // Check if we are in a state where the user has denied the permission and
                    // selected Don't ask again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionHelper.showSettingsDialog(activityContext, MainActivity.this,
                                    R.string.PERMISSION_STORAGE_POST_SETTING
                            );

                        } else {
                            DialogUtil.showMessage(
                                    activityContext,
                                    "",
                                    getString(R.string.PERMISSION_STORAGE_FIRST)
                            );
                        }
                }
                break;
            }
        }
    }

    /**
     * Checks GPS, ensures the summary table exists, then runs the migration task; colours, map
     * type and the schema upgrade are applied only after migration reports back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logout.log(logTag, "");
        checkGpsEnabled();

        WorkoutDatabase.ensureSummaryTable(appContext);

        DbMigrationTask task = new DbMigrationTask(activityContext, this, progressDialog);
        task.execute("");
        task.setListener(new DbMigrationTask.MigrationListener() {
            @Override
            public void onResult(String tag, int result) {
                onResumeRefresh();
            }
        });

    }

    /**
     * Saves everything needed to rebuild the session after recreation; app-level state is saved
     * first through the app object.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logout.log(logTag, "");
        app.saveState(outState);

        // Both lists are emptied before being stored, so the bundle always carries empty point and
        // NMEA lists; the track survives only through latlngList and gpsPt_cum.
        nmeaData.clear();
        points.clear();

        outState.putBoolean("bGPSEnabled", gpsEnabled);
        outState.putParcelableArrayList("KEY_GPSList", points);
        outState.putParcelableArrayList("NMEAList", nmeaData);

        outState.putBoolean("bLogTimer", logTimerRunning);

        outState.putLong("startTime", startTime);
        outState.putLong("elapsedTime", elapsedTime);

        //Option
        outState.putInt("byteShowHideItem_Org", savedShowHideItem);
        outState.putInt("timeInterval_Org", savedTimeInterval);

        //SummaryData
        outState.putParcelableArrayList("summaryList", summaries);
        outState.putBoolean("bLogging", logging);

        outState.putStringArrayList("photoFileList", photoFiles);
        outState.putString("strTempPhotoPathname", tempPhotoPath);
        outState.putString("strGMAPPathname", gmapPathname);
        outState.putBoolean("bPaused", paused);
        outState.putBoolean("bLocked", locked);
        outState.putString("strNote", note);
        outState.putString("strActivityTypeData", activityType);
        outState.putString("strGMAPPathname_L", gmapPathLite);

        //GPS Items
        outState.putIntArray("gpsItems", gps_item);
        outState.putBooleanArray("gpsLine", gps_line);
        outState.putParcelable("gpsPtEx", gpsPtEx);
        outState.putBoolean("bVirtualGPS", bVirtualGPS);
        outState.putParcelable("preSave_Summary", presave_summary);
        outState.putInt("TotalNMEA_SentenceCount", TotalNMEA_SentenceCount);
        outState.putInt("TotalGPSCount", TotalGPSCount);
        outState.putParcelable("polylineOpt",polylineOptions);

        // Copied into an ArrayList because the bundle method needs that type while latLngs is
        // declared as a List.
        ArrayList<LatLng> temp=new ArrayList<LatLng>();
        temp.addAll(latLngs);
        outState.putParcelableArrayList("latlngList", temp);

        outState.putParcelable("gpsPt_cum", gpsPt_cum);
        outState.putParcelableArrayList("tempList",tempList);
        outState.putBoolean("bFollowPath", followPath);
        outState.putInt("pathIndex", pathIndex);
        app.savePreferences(this, appContext);

        Log.v("GPSLogger", "GPSList.size()=" + points.size());
        Log.v("GPSLogger", "log interval=" + app.getTimeInterval());
        super.onSaveInstanceState(outState);
    }

    /**
     * Must run after setContentView and before any method that touches these views; it also hides
     * the progress bar and wires the follow-path button to onClick.
     */
    public void findViews() {
        ibtnDebug = findViewById(R.id.ibtn_debug);
        buttonLog = findViewById(R.id.btn_log);
        btnCamera = findViewById(R.id.ibtn_camera);
        buttonPR = findViewById(R.id.btn_pauseResume);
        buttonSTOP = findViewById(R.id.btn_stop);
        btnLock = findViewById(R.id.iv_lock);
        lineLayout[0] = findViewById(R.id.ll_line0);
        lineLayout[1] = findViewById(R.id.ll_line1);
        lineLayout[2] = findViewById(R.id.ll_line2);

        ll_item[0] = findViewById(R.id.ll_item1);
        ll_item[1] = findViewById(R.id.ll_item2);
        ll_item[2] = findViewById(R.id.ll_item3);
        ll_item[3] = findViewById(R.id.ll_item4);
        ll_item[4] = findViewById(R.id.ll_item5);
        ll_item[5] = findViewById(R.id.ll_item6);
        item1Label = findViewById(R.id.tv1_top);
        item1Value = findViewById(R.id.tv1_btm);
        item2Label = findViewById(R.id.tv2_top);
        item2Value = findViewById(R.id.tv2_btm);
        item3Label = findViewById(R.id.tv3_top);
        item3Value = findViewById(R.id.tv3_btm);
        item4Label = findViewById(R.id.tv4_top);
        item4Value = findViewById(R.id.tv4_btm);
        item5Label = findViewById(R.id.tv5_top);
        item5Value = findViewById(R.id.tv5_btm);
        item6Label = findViewById(R.id.tv6_top);
        item6Value = findViewById(R.id.tv6_btm);
        toolbar= findViewById(R.id.ll_toolbar);
        progressBar=findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        ibtnFollowPath=findViewById(R.id.ibtn_follow_path);
        ibtnFollowPath.setOnClickListener(this);
        scaleView= findViewById(R.id.scaleView);

    }

    public void loadPreferences() {
        SharedPreferences pref = getSharedPreferences("prefSet", MODE_PRIVATE);
        bVirtualGPS = pref.getBoolean("bVirtualGPS", false);
        // A missing pathIndex defaults to 1, not 0.
        pathIndex = pref.getInt("pathIndex", 1);
    }

    /**
     * Called after recreation: if a session was logging, restarts the clock and the matching
     * service, unless GPS is now off, in which case only the GPS-off dialog appears.
     */
    public void resumeLogging() {
        updateElapsedTime();
        // resume UI timer and background service
        if (logging == true) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnabled == false) {
                showGpsOffDialog();
                return;
            }

            handler.removeCallbacks(elapsedTimeRunnable);
            handler.postDelayed(elapsedTimeRunnable, 0);
            if (bVirtualGPS == false) {
                startLogService();
            } else {
                startVirtualLogService();
            }
        }
    }

    /**
     * Show dialog for user to enable gps
     *
     */
    public void showGpsOffDialog() {
        AlertDialog dlg = new AlertDialog.Builder(activityContext)
                .setTitle(activityContext.getString(R.string.app_name))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(activityContext.getString(R.string.GPS_OFF))
                .setPositiveButton(activityContext.getString(R.string.ACTIVATE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);
                    }
                })
                .setNegativeButton(activityContext.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).show();
    }

    public void requestHistory() {
        // 201 makes runPendingAction open the history screen once location permission is
        // confirmed.
        checkLocationThenRun(201);
    }

    public void openHistory() {
        android.content.Intent i = new Intent(activityContext,activity_history.class);
        startActivity(i);
    }

    public void openFaq() {
        android.content.Intent i = new Intent(activityContext, Activity_faq.class);
        startActivity(i);
    }

    /**
     * TimerTask runs on a timer thread, so the work is moved to the UI thread because it touches
     * views and the map.
     */
    class SaveDelayTimerTask extends TimerTask {

        @Override
        public void run() {
            // run on the UI thread
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTimerEnd();
                }
            });
        }

    }

    /**
     * First tick of the save delay: both the timer and its task are cancelled and nulled before
     * saving, so the fixed-rate schedule never runs the save twice.
     */
    public void onTimerEnd() {
        Log.v("GPSLogger", "timer end");
        if (map_timer != null) {
            map_timer.cancel();
            map_timer = null;
        }
        if (map_timerTask != null) {
            map_timerTask.cancel();
            map_timerTask = null;
        }
        saveToFile();
    }

    /**
     * Prepares the map before a save that includes images: loads a subsample of the session,
     * frames all its points with 50 px padding, and waits for the map to finish loading before
     * drawing and starting the delay.
     */
    public void preSaveTracks() {

        logging = false;
        // logging is cleared here because the save path does not go through toggleLogging.
        tempList.clear();
        // database loading
        tempList = SessionDatabase.loadWorkoutSubsample(activityContext, 3600, 32);


        Log.v("GPSLogger", " PreSave_Set_bound_and_maploaded : tempList size() = " + tempList.size());
        // With no rows the bounds builder would have nothing to include, so the map steps are
        // skipped and the session is saved directly.
        if (tempList.size() == 0) {
            saveToFile();
            return;
        }

        // draw track and recent screen
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        //the include method will calculate the min and max bound.
        for (int i = 0; i < tempList.size(); i++) {
            builder.include(new LatLng(tempList.get(i).getLatitude(), tempList.get(i).getLongitude()));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                startTimerAndDrawTrack();
            }
        });

    }

    /**
     * Resets the cells to placeholders and refreshes clock and GPS state; used at startup and when
     * a session is deleted.
     */
    public void refreshDisplay() {
        updateElapsedTime();
        checkGpsEnabled();
        gpsPtEx.reset();
        updateItemViews();
    }

    /**
     * Hands every session buffer, the image paths, the map and the totals to the save task; the
     * progress bar shown during the delay is hidden first.
     */
    public void saveToFile() {
        progressBar.setVisibility(View.GONE);

        SessionSaveTask task = new SessionSaveTask(activityContext, this, progressDialog,
                points, nmeaData, gmapPathname, gmapPathLite, presave_summary, note,
                photoFiles, gmapDelayMs, map, gpsPt_cum, TotalGPSCount,activityType,pendingOrigin,pendingDestination);
        task.execute("");
        task.setListener( new SessionSaveTask.ResultListener() {
            @Override
            public void onResult(String tag, int result) {

                //Show alert
                AlertDialog dlg = new AlertDialog.Builder(activityContext)
                        .setTitle(activityContext.getString(R.string.app_name))
                        .setIcon(R.drawable.gpslogger_pro_72)
                        .setMessage(activityContext.getString(R.string.SAVE_COMPLETED))
                        .setPositiveButton(activityContext.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                // After a completed save the summary row id is reset and the
                                // temporary session is wiped, so the next LOG starts empty.
                                presave_summary.setRowId(-1);
                                OnBtnDelete_Click(null);

                                // Same index-to-type mapping as updateMapType: 0 normal, 1
                                // terrain, 2 satellite, anything else normal.
                                int map_type_index = app.getMapTypeIndex();
                                switch (map_type_index) {
                                    case 0:
                                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        break;
                                    case 1:
                                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                        break;
                                    case 2:
                                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                        break;
                                    default:
                                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        break;

                                }

                            }
                        })
                        .setCancelable(false).show();
            }
        });

    }

    /**
     * Starts a session when not logging and pauses it otherwise; the argument only decides whether
     * an existing start time is kept when the clock is first started.
     */
    public void toggleLogging(boolean bFromSavedState) {
        updateElapsedTime();
        if (logging == false) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnabled == false) {
                showGpsOffDialog();
                return;
            }

            // Counts saved summaries in workout.db; with 10 or more the session does not start and
            // the limit dialog is shown.
            int summary_count= DatabaseUtils.countRows(activityContext,"workout.db","summary","id>0");
            Log.v("GPSLogger","Summary count=" +summary_count );
            if (summary_count>=10)
            {
                showSummaryLimitDialog();
                return;
            }

            //initiate LogTimer
            if (logTimerRunning != true) {
                // A fresh start stamps startTime now; a resumed session keeps the startTime loaded
                // from the database.
                if (bFromSavedState == false)
                    startTime = System.currentTimeMillis();

                logTimerRunning = true;
            }

            // LOG button Action - start location and log timer, then update button text to PAUSE and STOP
            handler.removeCallbacks(elapsedTimeRunnable);
            handler.postDelayed(elapsedTimeRunnable, 0);

            logging = true;
            refreshButtons(logging);
            if (bVirtualGPS == false) {
                startLogService();
            } else {
                startVirtualLogService();
            }
        } else {
            // PAUSE button Action - Cancel location and log timer
            stopLogService();
            stopVirtualLogService();

            logging = false;
            refreshButtons(logging);
            showPauseDialog();
        }
    }

    /**
     * Captures the current show/hide flags and interval before opening settings with request code
     * 1, which onActivityResult handles.
     */
    public void openSettings(Context context) {
        savedShowHideItem = app.getShowHideFlags();
        savedTimeInterval = app.getTimeInterval();
        Intent settings = new Intent(MainActivity.this, setting_activity.class);
        startActivityForResult(settings, 1);
    }

    /**
     * OK assigns the chosen type to the tapped cell; the negative button hides the row that holds
     * the cell.
     */
    public void showItemPicker(int requestCode) {
        RadioChoiceDialog gps_dialog = new RadioChoiceDialog();
        gps_dialog.configure(activityContext, this, requestCode, gps_item[requestCode]);
        gps_dialog.show();
        gps_dialog.setListener(new ResultCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == RadioChoiceDialog.positiveResult) {
                    onItemTypeSelected(gps_dialog.requestCode, gps_dialog.chosenIndex);
                }
                if (result == RadioChoiceDialog.negativeResult) {
                    hideItemLine(gps_dialog.requestCode, gps_dialog.chosenIndex);
                }
            }
        });
    }

    /**
     * Applies the state produced by the debug data generator, redraws clock, map and cells, and
     * persists the virtual flag and path index.
     */
    public void applyRestoredState(boolean virtual,
                                   int count,
                                   CGPSPoint_cum cumulative,
                                   int index) {
        bVirtualGPS = virtual;
        TotalGPSCount = count;
        gpsPt_cum = cumulative;
        pathIndex = index;

        updateElapsedTime();
        updateMap();
        updateDataViews();

        saveSettings();

    }

    /**
     * Cells pair up into rows, so dividing by 2 gives the row: cell 3 gives 3/2 = 1, hiding the
     * middle row with cells 2 and 3.
     */
    public void hideItemLine(int requestCode, int chosenIndex) {
        //hide the line of the chosen item when clicking dialog CANCEL
        final int gps_line_idx = requestCode / 2; //ll_row index

        Log.v("GPSLogger", "gps item idx=" + requestCode + " , ll_row=" + gps_line_idx);
        setLineVisible(gps_line_idx, false);

        updateLineVisibility();
    }

    public void updateLineVisibility() {
        for (int i = 0; i < 3; i++) {
            if (gps_line[i] == true) {
                lineLayout[i].setVisibility(View.VISIBLE);
            } else {
                lineLayout[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Stores the stop-dialog values in the fields the save task reads, then goes through the
     * normal save checks.
     */
    public void setNoteAndSave(String note, String activityType){
        this.note=note;
        this.activityType=activityType;
        OnBtnSave_Click(null);
    }

    /**
     * Handles one fix from the service: ignored while paused or not logging, otherwise added to
     * points, folded into the cumulative totals, shown on the map and in the cells, then annotated
     * with distance and speed.
     */
    public void onLocationReceived(long nowTime, double lat, double lng, double alt, float acc) {
        if (paused == true) return;
        if (logging == false) return;

        CGPSPoint pt = new CGPSPoint(activityContext);
        pt.time = nowTime;
        pt.latitude = lat;
        pt.longitude = lng;
        pt.altitude = alt;
        points.add(pt);
        Log.d(logTag, "onLocationChangeEx: time=" + nowTime + ", lat=" + lat + ", lng=" + lng);

        gpsPtEx.setPosition(lat, lng, alt);
        gpsPtEx.setAccuracy(acc);

        if (gpsPt_cum == null) {
            // The first fix creates the cumulative object; later fixes update its speed and
            // distance.
            gpsPt_cum = new CGPSPoint_cum(activityContext, pt);
        } else {
            gpsPt_cum.addPoint(pt);
        }

        gpsPtEx.setSpeed(gpsPt_cum.currentSpeed);
        gpsPtEx.updateMaxSpeed(gpsPt_cum.currentSpeed);
        // totalDistance is divided by 1000 before display; the same value is stored on the point
        // below.
        gpsPtEx.setDistance(gpsPt_cum.totalDistance / 1000.0);

        updateElapsedTime();
        updateMap();
        updateDataViews();

        // The point stored a few steps earlier is fetched again so the derived distance and speed
        // land on it, with speed multiplied by 3.6.
        CGPSPoint pt2 = points.get(points.size() - 1);
        pt2.distance = (gpsPt_cum.totalDistance / 1000.0);
        pt2.speed = gpsPt_cum.currentSpeed * 3.6;
        points.set(points.size() - 1, pt2);
        TotalGPSCount++;

        // Removing index 1 rather than 0 keeps the session's first point at the start of both
        // lists while dropping the oldest of the rest.
        while (latLngs.size() >= 100) {
            latLngs.remove(1);
        }
        while (points.size() >= 100) {
            points.remove(1);
        }
    }

    /**
     * Dispatches the four broadcast actions registered in onCreate; it runs on the main thread, so
     * it can update views directly.
     */
    private class GpsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().compareTo("ACTION_NMEA_mysportstracker") == 0) { // NMEA data
                // Missing extras fall back to zero values, so a malformed broadcast shows a zero
                // position instead of failing.
                long nowTime = intent.getLongExtra("TIME", 0);
                String buf = intent.getStringExtra("NMEA");

                onNmeaSentence(nowTime, buf);
            } else if (intent.getAction().compareTo("ACTION_GPS_mysportstracker") == 0) {
                long nowTime = intent.getLongExtra("TIME", 0);
                double lat = intent.getDoubleExtra("LATITUDE", 0);
                double lng = intent.getDoubleExtra("LONGITUDE", 0);
                double alt = intent.getDoubleExtra("ALTITUDE", 0);
                float acc = intent.getFloatExtra("ACCURACY", 0.0f);
                // A false flag means the fix is only for display: the position cells update but
                // nothing is recorded, drawn or counted.
                boolean bAddFlag = intent.getBooleanExtra("bAddDataFlag", true);

                if (bAddFlag == true) {
                    onLocationReceived(nowTime, lat, lng, alt, acc);
                } else {
                    gpsPtEx.setPosition(lat, lng, alt);
                    updateDataViews();
                }

            } else if (intent.getAction().compareTo("ACTION_STATUS_mysportstracker") == 0) {
                int NoOfSatInFix = intent.getIntExtra("SatInFix", 0);
                int NoOfSatInView = intent.getIntExtra("NoOfSat", 0);

                // Formats satellites in fix over satellites in view, for example 5 and 9 give "5
                // / 9 "; a view count of 0 leaves the cell unchanged.
                String str = String.format("%d  / %d ", NoOfSatInFix, NoOfSatInView);
                if (NoOfSatInView == 0) return; // skip update satelite number

                showSatellites(str);

            } else if (intent.getAction().compareTo("ACTION_GPS_mysportstracker_limitation") == 0) {
                showDataPointLimitDialog();

            }


        }

    }

    public void openHistoryMenu(Context context) {
        requestHistory();
    }

    public void onItemTypeSelected(int requestCode, int dataType) {
        assignItemType(requestCode, dataType);
    }


    /**
     * Writes the satellite text only into cells of type 1, restoring their caption as well.
     */
    public void showSatellites(String str) {
        TextView[] arr_tv_top = {item1Label, item2Label, item3Label, item4Label, item5Label, item6Label};
        TextView[] arr_tv_btm = {item1Value, item2Value, item3Value, item4Value, item5Value, item6Value};
        for (int i = 0; i < 6; i++) {
            if (gps_item[i] == 1) {
                arr_tv_top[i].setText(getString(R.string.SATELLITE));
                arr_tv_btm[i].setText(str);
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and appends the fix count: 3725500 ms is
     * 3725.5 s, giving 1 hour, 125.5 s left, 2 minutes and 5 seconds, so "01:02:05 (n)".
     */
    void showElapsedTime(long elapsetime) {
        float ms = elapsetime;
        float seconds = (float) (ms / 1000.0);    // calc total seconds.
        long hour = (long) (seconds / 3600.0f);  //calc total hour
        float remind_seconds = seconds - 3600L * hour;  // calc remaining seconds
        long minutes = (long) (remind_seconds / 60.0);    // calc minutes
        long secs = (long) (remind_seconds - 60L * minutes);

        String str = String.format("%02d:%02d:%02d", hour, minutes, secs);
        str += " (" + TotalGPSCount + ")";
        showDuration(str);
    }


    public void showAbout(Context context) {
        openAbout();
    }

    /**
     * Only changes the flag; callers then call updateLineVisibility to apply it.
     */
    public void setLineVisible(int idx, boolean flag) {
        gps_line[idx] = flag;

    }

    /**
     * request code to which idx
     *
     * @param requestCode
     * @param dataType
     */
    public void assignItemType(int requestCode, int dataType) {
        // Guards gps_item, which has exactly six cells; invalid indices are ignored.
        if ((requestCode < 0) || (requestCode >= 6)) return;

        //re-configure bottom layer from dataType
        gps_item[requestCode] = dataType;

        updateDataViews();
    }

    /**
     * Same pattern as showSatellites, for cells showing type 0; every duration tick passes through
     * here.
     */
    public void showDuration(String duration) {
        TextView[] arr_tv_top = {item1Label, item2Label, item3Label, item4Label, item5Label, item6Label};
        TextView[] arr_tv_btm = {item1Value, item2Value, item3Value, item4Value, item5Value, item6Value};
        for (int i = 0; i < 6; i++) {
            if (gps_item[i] == 0) {
                arr_tv_top[i].setText(getString(R.string.DURATION));
                arr_tv_btm[i].setText(duration);
            }
        }
    }

    /**
     * Draws the saved track in a wider line and frames it; the list must not be empty, because the
     * bounds builder needs at least one point.
     */
    public void drawWorkoutTrack(ArrayList<WorkoutData> list) {
        // draw polyline
        PolylineOptions line_options = new PolylineOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        line_options.width(25);
        line_options.color(0xfff04040);
        for (int i = 0; i < list.size(); i++) {
            WorkoutData data = list.get(i);
            line_options.add(new LatLng(data.getLatitude(), data.getLongitude()));
            builder.include(new LatLng(data.getLatitude(), data.getLongitude()));
        }
        // Replaces the polyline reference, so later map updates and deletes act on this drawn
        // track.
        polyline = map.addPolyline(line_options);

        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
        // Moves instantly instead of animating so the framing is in place before the save delay
        // starts.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }



    /**
     * Reads back every key written by onSaveInstanceState; it runs in onCreate after latLngs
     * exists and before the map is ready.
     */
    public void restoreState(Bundle savedInstanceState) {
        Logout.log(logTag, "MainActivity() -> Restore_state() ...");
        app.restoreState(savedInstanceState);

        gpsEnabled = savedInstanceState.getBoolean("bGPSEnabled");
        points = savedInstanceState.getParcelableArrayList("KEY_GPSList");
        nmeaData = savedInstanceState
                .getParcelableArrayList("NMEAList");
        logTimerRunning = savedInstanceState.getBoolean("bLogTimer");
        startTime = savedInstanceState.getLong("startTime");
        elapsedTime = savedInstanceState.getLong("elapsedTime");

        //Option
        savedShowHideItem = savedInstanceState.getInt("byteShowHideItem_Org");
        savedTimeInterval = savedInstanceState.getInt("timeInterval_Org");
        summaries = savedInstanceState.getParcelableArrayList("summaryList");
        logging = savedInstanceState.getBoolean("bLogging");
        photoFiles = savedInstanceState.getStringArrayList( "photoFileList");

        tempPhotoPath = savedInstanceState.getString("strTempPhotoPathname");
        gmapPathname = savedInstanceState.getString("strGMAPPathname");
        paused = savedInstanceState.getBoolean("bPaused");
        locked = savedInstanceState.getBoolean("bLocked");
        note = savedInstanceState.getString("strNote");
        activityType = savedInstanceState.getString("strActivityTypeData");
        gmapPathLite = savedInstanceState.getString("strGMAPPathname_L");

        gps_item = savedInstanceState.getIntArray("gpsItems");
        gps_line = savedInstanceState.getBooleanArray("gpsLine");

        gpsPtEx = savedInstanceState.getParcelable("gpsPtEx");

        bVirtualGPS = savedInstanceState.getBoolean("bVirtualGPS");
        presave_summary = savedInstanceState.getParcelable("preSave_Summary");
        TotalNMEA_SentenceCount = savedInstanceState.getInt("TotalNMEA_SentenceCount");
        TotalGPSCount = savedInstanceState.getInt("TotalGPSCount");
        polylineOptions=savedInstanceState.getParcelable("polylineOpt");
        ArrayList<LatLng> savedLatLngs=savedInstanceState.getParcelableArrayList("latlngList");
        if (savedLatLngs!=null) {
            // Saved track points are appended to latLngs, which onCreate has just created empty.
            latLngs.addAll(savedLatLngs);
        }
        gpsPt_cum=savedInstanceState.getParcelable("gpsPt_cum");
        savedInstanceState.getParcelableArrayList("tempList");

        // The restored objects get the new activity context back, because the parcel does not
        // carry one.
        if (gpsPtEx!=null) gpsPtEx.setContext(activityContext);
        if (gpsPt_cum!=null) gpsPt_cum.reset(activityContext);
        // Cleared because the old polyline belonged to the previous map; updateMap creates a new
        // one.
        polyline=null;
        pathIndex=savedInstanceState.getInt("pathIndex");
        followPath=savedInstanceState.getBoolean("bFollowPath");
        Log.v("GPSLogger", "GPSList.size()=" + points.size() + ", latlngList size=" + latLngs.size());
        Log.v("GPSLogger", "log interval=" + app.getTimeInterval());
    }


    /**
     * Runs once the framed map has loaded; the first 3000 ms tick triggers onTimerEnd and the
     * save, and the progress bar shows meanwhile.
     */
    public void startTimerAndDrawTrack(){
        drawWorkoutTrack(tempList);
        tempList.clear();
        map_timer = new Timer();

        map_timerTask = new SaveDelayTimerTask();
        map_timer.scheduleAtFixedRate(map_timerTask, 3000, 3000);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Full redraw after recreation, ending with resumeLogging so a running session restarts its
     * clock and service.
     */
    public void refreshAll(){
        updateElapsedTime();
        updateMap();
        updateLineVisibility();
        updateDataViews();
        resumeLogging();
    }

    /**
     * Applies the theme's background colour to the three rows and its text colour to all twelve
     * text views; a string that fails to parse falls back to the default set just before the try.
     */
    public void updateColors(){
        TextView[] textViews=new TextView[]{item1Label,item1Value,item2Label,item2Value,item3Label,item3Value,item4Label,item4Value,item5Label,item5Value,item6Label,item6Value};
        String strTextColor=app.theme.getTextColor();
        String strBGColor=app.theme.getBackgroundColor();
        for ( int i=0;i<3;i++){
            int bgColor=0xFFFFE0;
            try {
                bgColor=Color.parseColor(strBGColor);
            }
            catch ( Exception e){
            }
            lineLayout[i].setBackgroundColor(bgColor);
        }

        for ( int i=0;i<textViews.length;i++){
            int color=Color.BLACK;
            try {
                color=Color.parseColor(strTextColor);
            }
            catch ( Exception e){
            }

            textViews[i].setTextColor(color);
        }

    }

    public void OnBtnCamera_Click(View view) {
        showCameraDialog();
    }

    /**
     * Empties memory, map and temporary database so the next session starts from nothing; map
     * objects are cleared only if a track was drawn.
     */
    public void OnBtnDelete_Click(View view) {
        points.clear();
        nmeaData.clear();


        updateElapsedTime();
        refreshDisplay();

        if (polyline != null) {
            map.clear();
            if (currentMarker != null) currentMarker.remove();
            if (polyline != null) polyline.remove();
            polyline = null;
            currentMarker = null;
            latLngs.clear();
            if (accuracyCircle != null) accuracyCircle.remove();
            accuracyCircle = null;
        }

        handler.removeCallbacks(elapsedTimeRunnable);
        logTimerRunning = false;

        photoFiles.clear();
        presave_summary.getRowId();
        presave_summary.setRowId(-1);
        TotalNMEA_SentenceCount = 0;
        TotalGPSCount = 0;
        gpsPt_cum=null;

        toolbar.setVisibility(View.VISIBLE);

        //delete session_tmp and re-create empty tables
        activityContext.getDatabasePath("session_tmp.db").delete();
        SessionDatabase.createTables(activityContext);
        Log.v("GPSLogger","Delete all data in session_tmp.db");

    }

    /**
     * Toggling the lock only redraws the buttons; the pause and stop handlers read locked
     * themselves.
     */
    public void OnBtnLock_Click(View view) {
        locked = !locked;
        updateButtons();
    }

    public void OnBtnLog_Click(View view) {
        // 200 makes runPendingAction call toggleLogging once location permission is confirmed.
        checkLocationThenRun(200);
    }

    /**
     * Ignored while locked; pausing or resuming flips paused and locks again, so each action needs
     * a fresh unlock.
     */
    public void OnBtnPauseResume_Click(View view) {
        if (locked == true) return;
        paused = !paused;
        locked = true;
        updateButtons();
    }

    /**
     * Saves the session: with no workout rows or no totals it wipes the session and reports
     * nothing to save; without a network it saves without images; with a network it makes images
     * only if thumbnails are enabled.
     */
    public void OnBtnSave_Click(View view) {


        //NO DATA TO SAVE
        int row_count = DatabaseUtils.countRows(activityContext, "session_tmp.db", "workout", " id > 0 ");
        if ((row_count == 0) || (gpsPt_cum == null)) {
            OnBtnDelete_Click(null);
            DialogUtil.showMessage(appContext,
                    getString(R.string.SAVE),
                    getString(R.string.NO_DATA_TO_SAVE));
            return;
        }


        //if no network direct use saveToFile
        if (FileUtils.isNetworkConnected(activityContext) == false) {
            gmapPathname = "";
            gmapPathLite = "";
            saveToFile();
            return;
        }

        // if have network and setting is checked
        if (app.createThumbnailOnSave == true) {
            try {
                // Two image files are created; if creation fails the paths keep their previous
                // values and the save goes on.
                gmapPathname = BitmapUtil.createImageFile(app.getFilesDirPath(activityContext));
                gmapPathLite = BitmapUtil.createImageFile(app.getFilesDirPath(activityContext));
            } catch (IOException e) {
                e.printStackTrace();
            }
            preSaveTracks();
        } else {
            gmapPathname = "";
            gmapPathLite = "";
            saveToFile();
        }

    }

    /**
     * Like the pause branch of toggleLogging, but it also clears paused and locks the buttons
     * again; ignored while locked.
     */
    public void OnBtnStop_Click(View view) {
        if (locked == true) return;
        paused = false;
        locked = true;
        stopLogService();
        stopVirtualLogService();

        logging = false;
        refreshButtons(logging);
        showPauseDialog();
    }

    /**
     * Hands the live session buffers and map objects to the debug generator; when it finishes, its
     * results are copied back through applyRestoredState.
     */
    public void OnBtn_Debug_AddPoint_Click(View view) {

        DebugDataGenerator datagen=new DebugDataGenerator();
        datagen.showDebugDialog(activityContext, this,
                points, nmeaData, gpsPt_cum, gpsPtEx,
                map,polyline,polylineOptions,
                currentMarker,latLngs,
                TotalGPSCount,
                bVirtualGPS,pathIndex, new DebugDataGenerator.DebugCallback() {
                    @Override
                    public void onDone(int newCount) {
                        applyRestoredState(datagen.virtualGps,
                                datagen.pointCount,
                                datagen.cumulativePoints,
                                datagen.pathIndex);
                    }
                });
    }

    /**
     * The six cell handlers pass their zero-based index as the request code, which assignItemType
     * and hideItemLine then use as the cell index.
     */
    public void OnLL_Item1_Click(View view) {
        showItemPicker(0);
    }

    public void OnLL_Item2_Click(View view) {
        showItemPicker(1);
    }

    public void OnLL_Item3_Click(View view) {
        showItemPicker(2);
    }

    public void OnLL_Item4_Click(View view) {
        showItemPicker(3);
    }

    public void OnLL_Item5_Click(View view) {
        showItemPicker(4);
    }

    public void OnLL_Item6_Click(View view) {
        showItemPicker(5);
    }

    public void openAbout() {
        android.content.Intent i = new Intent(activityContext,Activity_about.class);
        startActivity(i);
    }

    public void acceptPrivacyPolicy() {
        Log.d(logTag, "agree_privacy_policy: ");
        PrivacyPolicyPrefs.dismissPrivacyPolicy(activityContext);
    }

    public void openDatabase() {
        android.content.Intent i = new Intent(activityContext, Activity_database.class);
        startActivity(i);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void updateItemViews() {
        for (int i = 0; i < 6; i++) {
            updateItemView(i);
        }
    }

    /**
     * Runs the action saved by checkLocationThenRun; 0 or an unknown code does nothing.
     */
    public void runPendingAction() {
        switch (action_after_permission_granted) {
            case 0:
                break;
            case 200:
                toggleLogging(false);
                break;
            case 201:
                openHistory();
                break;
        }
    }

    /**
     * Flips following and swaps the button icon; the camera reacts on the next fix through
     * updateMap.
     */
    public void onFollow_path_click() {
        Log.d(logTag, "onFollow_path_click: ");
        followPath=!followPath;
        updateFollowPathIcon();
    }
    public void openDatabaseMenu(){
        openDatabase();
    }
    /**
     * Runs after migration finishes in onResume, so the schema check sees the migrated database.
     */
    public void onResumeRefresh(){
        updateColors();
        updateMapType();
        checkDatabaseUpgrade();
    }

    /**
     * Does nothing until the map is ready; onMapReady calls it again for that reason.
     */
    public void updateMapType(){
        int map_type_index = app.getMapTypeIndex();
        if (map != null) {
            switch (map_type_index) {
                //Normal map
                case 0:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                //Terrain map
                case 1:
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                //Satellite map
                case 2:
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                default:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    public void updateFollowPathIcon(){
        ibtnFollowPath.setImageDrawable(ContextCompat.getDrawable( activityContext,  followPath==true ? R.drawable.icon_follow_path : R.drawable.icon_not_follow_path ));
    }

    /**
     * Declining the policy closes the activity; agreeing records acceptance so
     * shouldShowPrivacyPolicy can skip the dialog later.
     */
    public void showPrivacyDialog() {
        PrivacyPolicyDialog dlg = new PrivacyPolicyDialog();
        dlg.init(activityContext, this, getString(R.string.privacy_policy), "privacy_policy_",
                getString(R.string.agree),
                getString(R.string.do_not_agree), R.drawable.ic_launcher);
        dlg.show();
        dlg.setListener(new ResultCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == PrivacyPolicyDialog.negativeResult) {
                    //dont agree, exit
                    finish();
                } else {
                    //agree
                    acceptPrivacyPolicy();
                }
            }
        });
    }
}
