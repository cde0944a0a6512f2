/*
 * Records GPS fixes, and optionally raw NMEA sentences, while running as a started service. Each
 * item is rebroadcast inside the app and buffered for an SQLite session database. onStartCommand
 * loads and stores settings, opens the database and adds a summary row if none exists, registers
 * location, NMEA and satellite-status listeners (the GpsStatus API below API 24, the GNSS API from
 * 24), and posts a notification. Fixes and sentences fill one of two alternating lists; when the
 * active list reaches 50 fixes or 100 sentences, input moves to the other list and the full one is
 * written on a new thread. onDestroy removes the listeners, waits for the writers, flushes what
 * remains, then closes the database and releases the wake lock.
 */
package com.norritec.Service.trackerlite;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norritec.data.NMEAData;
import com.norritec.db.CGPSPoint;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.Logout;
import com.norritec.misc.NotificationHelper;
import com.norritec.misc.WakeLockHelper;
import com.norritec.mysportstracker.MainActivity;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;

//! Class for track logging service.
public class LogServiceLite_api24 extends Service implements LocationListener {
    /**
     * Seconds between requested GPS updates, multiplied by 1000 for requestLocationUpdates, so the
     * forced value 1 asks for a fix every 1000 ms.
     */
    int intervalInSec = 0;
    /**
     * Static, so it is shared by every instance of the service; it is assigned in onStartCommand
     * and null-checked before use in onDestroy.
     */
    static LocationManager locationManager;
    boolean logNmea;
    Context context = this;
    /**
     * Stays null until the first fix, which is therefore always queued for storage; later fixes
     * add to its segment distance.
     */
    CGPSPoint_cum cumPoint;

    /**
     * Selects which workout list receives new fixes; the other list may still be in use by a
     * background writer thread.
     */
    boolean useFatherList = true;
    ArrayList<WorkoutData> fatherWorkoutList = new ArrayList<WorkoutData>();
    ArrayList<WorkoutData> sonWorkoutList = new ArrayList<WorkoutData>();


    /**
     * The writer threads are kept so the next list swap and onDestroy can wait for the most recent
     * write of each list.
     */
    Thread nmeaFatherThread;
    Thread nmeaSonThread;
    Thread workoutFatherThread, workoutSonThread;
    boolean useFatherNmeaList = true;
    ArrayList<NMEAData> fatherNmeaList = new ArrayList<>();
    ArrayList<NMEAData> sonNmeaList = new ArrayList<>();
    /**
     * Opened in onStartCommand and shared by the writer threads; both are closed in onDestroy only
     * after those threads are joined.
     */
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    int distanceIntervalIndex;          //index of the distance interval setting
    long startTimeMillis;               //system time at onStartCommand()
    private PowerManager.WakeLock wakeLock;
    private NotificationHelper notificationHelper = null;

    public LogServiceLite_api24() {
        new LocalBinder();
    }

    /**
     * Method used to broadcast GPS satellite status
     *
     * @param event See GpsStatus event types
     */
    public void handleGpsStatus(int event) {
        // One status snapshot is read per event; the satellite loop below iterates a second
        // snapshot from the same manager.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                gpsStatus.getTimeToFirstFix();
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                // Counts every reported satellite and those used in the fix; for example, 12
                // satellites with 8 used broadcasts SatInFix=8 and NoOfSat=12.
                int iSatInFix = 0, iSatCount = 0;

                gpsStatus.getSatellites().iterator();
                for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites()) {
                    if (satellite.usedInFix()) {
                        iSatInFix++;
                    }
                    iSatCount++;
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_STATUS_mysportstracker");
                // Setting the package restricts delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("SatInFix", iSatInFix);
                intent.putExtra("NoOfSat", iSatCount);
                sendBroadcast(intent);
                break;
            }
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
        }
    }

    /**
     * Inline listener
     **/
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        public void onNmeaReceived(long timestamp, String nmea) {
            handleNmea(timestamp, nmea);
        }
    };

    @TargetApi(Build.VERSION_CODES.N)
    GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            handleGnssStatus(status);
        }

        @Override
        public void onStarted() {
            Log.i("track_service_24", "GNSS Callback Started");
        }

        @Override
        public void onStopped() {
            Log.i("track_service_24", "GNSS Callback Stopped");
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            Log.i("track_service_24", "On First Fix???");
        }
    };

    /**
     * Registered below API 24 in place of gnssCallback, always, whether or not NMEA logging is on.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            handleGpsStatus(event);
        }
    };

    @TargetApi(Build.VERSION_CODES.N)
    OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String nmea, long timestamp) {
            // This callback passes the sentence before the timestamp, the reverse of the legacy
            // listener, so the arguments are swapped to match handleNmea.
            handleNmea(timestamp, nmea);
        }
    };

    //! Send NMEA sentence to main activity, also save to nmeaList[]
    public void handleNmea(long timestamp, String nmea) {
        // isLimited returns false here, so every sentence continues to the broadcast and the
        // buffer.
        if (isLimited()) {
            sendLimitationBroadcast();
            return;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_mysportstracker");
        intent.setPackage(getPackageName());
        intent.putExtra("TIME", timestamp);
        intent.putExtra("NMEA", nmea);
        sendBroadcast(intent);

        //add to save list before saving to database
        NMEAData n = new NMEAData(timestamp, nmea);

        // Holds the size of the list that just received the sentence, which decides whether a
        // write is due.
        long current_size = 0;
        if (useFatherNmeaList) {
            fatherNmeaList.add(n);
            current_size = fatherNmeaList.size();
        } else {
            sonNmeaList.add(n);
            current_size = sonNmeaList.size();
        }

        //check if enough data for saving to database
        if (current_size >= 100) {
            // When the father list reaches 100, input switches to the son list and the 100 father
            // sentences are written on a new thread; the son list must be free before it takes new
            // data.
            if (useFatherNmeaList) {
                // the son list takes the next sentences once its own writer has finished with it
                LogServiceLite.awaitWriter(nmeaSonThread);
                useFatherNmeaList = false;
                //save father list
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertNmeaData(context, database, fatherNmeaList, -1);
                        long elapse = System.currentTimeMillis() - start_time;
                        Log.v("track_service_24", String.format("time for save nmea table (father) : %d ms", elapse));
                        // Clearing happens inside the writer after the insert, so the list is
                        // empty again before input can switch back to it.
                        fatherNmeaList.clear();
                    }
                };
                nmeaFatherThread = new Thread(r);
                nmeaFatherThread.start();
            } else {
                // Mirror of the branch above: the father list must be free before input returns to
                // it, and the son list is written in the background.
                LogServiceLite.awaitWriter(nmeaFatherThread);
                useFatherNmeaList = true;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertNmeaData(context, database, sonNmeaList, -1);
                        long elapse = System.currentTimeMillis() - start_time;
                        Log.v("track_service_24", String.format("time for save  nmea table (son) : %d ms", elapse));
                        sonNmeaList.clear();
                    }
                };
                nmeaSonThread = new Thread(r);
                nmeaSonThread.start();
            }
        }
    }

    //! logging is never limited
    public boolean isLimited() {
        return false;
    }

    //! send broadcast to tell UI that logging is limited
    public void sendLimitationBroadcast() {
        // The broadcast carries no extras; receivers act on the action name alone.
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_mysportstracker_limitation");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * "Inline binding"
     **/
    public class LocalBinder extends Binder {
        //no methods are being used.
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logout.log("track_service_24", "");
        // Returning null gives binders no interface, so the service is driven only through start
        // commands.
        return null;
    }

    //! release wakeLock if held
    public void releaseWakeLock() {
        // The field is cleared only when a held lock is released; an unheld lock stays referenced.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    //! delete notification channel object at Android 8.0 Oreo when exiting the app
    @TargetApi(Build.VERSION_CODES.O)
    public void deleteNotificationChannels() {
        // The runtime check keeps channel calls off older systems, since the annotation alone does
        // not prevent the call there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    //! update service_IntervalInSec and service_bLogNMEA to preference
    public void savePreferences() {
        // Mode 0 is private to the app; commit writes synchronously before returning.
        SharedPreferences settingItem = getSharedPreferences("prefSet", 0);
        SharedPreferences.Editor editor = settingItem.edit();

        editor.putInt("service_IntervalInSec", intervalInSec);
        editor.putBoolean("service_bLogNMEA", logNmea);
        editor.commit();

    }

    @Override
    public void onCreate() {
        Log.d("track_service_24", "service : onCreate: ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("track_service_24", "service : onDestroy: ");
        // The manager is fetched again here, so cancelAll does not rely on onStartCommand having
        // set the field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        deleteNotificationChannels();

        //GPS location listener un-register
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaMessageListener);
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            }
        }

        // The listeners are removed first so that no new fix or sentence arrives during this final
        // write. saveToDatabase writes only the lists that are currently receiving data, and clears
        // all of them, so the other lists' background writes are waited on first.
        try {
            // Joining a thread that has already finished returns at once, so completed writers add
            // no delay.
            if (workoutFatherThread != null) workoutFatherThread.join();
            if (workoutSonThread != null) workoutSonThread.join();
            if (nmeaFatherThread != null && nmeaFatherThread.isAlive()) {
                nmeaFatherThread.join();
            }
            if (nmeaSonThread != null && nmeaSonThread.isAlive()) {
                nmeaSonThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Flushes whatever is still buffered in the active lists after all writers have joined.
        saveToDatabase();
        // The database is closed only after every write thread has finished.
        database.close();
        dbHelper.close();
        releaseWakeLock();   //release wakeLock
        super.onDestroy();
    }

    //! save current data to database
    public void saveToDatabase() {
        long start_time = System.currentTimeMillis();
        // Only the active list is inserted; the other one has either been cleared by its finished
        // writer or never filled.
        if (useFatherList) {
            SessionDatabase.insertWorkouts(context, database, fatherWorkoutList, -1);
        } else {
            SessionDatabase.insertWorkouts(context, database, sonWorkoutList, -1);
        }
        long elapse = System.currentTimeMillis() - start_time;
        long size = (useFatherList) ? fatherWorkoutList.size() : sonWorkoutList.size();
        Log.v("track_service_24", String.format("time for save DB : %d ms (last size = %d)", elapse, size));

        //save nmea list
        start_time = System.currentTimeMillis();
        if (useFatherNmeaList) {
            SessionDatabase.insertNmeaData(context, database, fatherNmeaList, -1);
        } else {
            SessionDatabase.insertNmeaData(context, database, sonNmeaList, -1);
        }
        elapse = System.currentTimeMillis() - start_time;
        size = (useFatherNmeaList) ? fatherNmeaList.size() : sonNmeaList.size();
        Log.v("track_service_24", String.format("time for save DB nmea : %d ms (last size = %d)", elapse, size));

        // Both lists of each kind are cleared, so nothing can be inserted twice if this method
        // runs again.
        fatherWorkoutList.clear();
        sonWorkoutList.clear();

        fatherNmeaList.clear();
        sonNmeaList.clear();
    }


    //! return the distance threshold for distanceIntervalIndex (0 = record everything)
    public int getDistanceThreshold() {
        // Maps index 0 to 7 onto 0, 1, 2, 5, 10, 20, 50 and 100; for example, index 4 gives 10.
        // Any other index keeps 0, which stores every fix.
        int threshold = 0;
        switch (distanceIntervalIndex) {
            case 0:
                threshold = 0;
                break;
            case 1:
                threshold = 1;
                break;
            case 2:
                threshold = 2;
                break;
            case 3:
                threshold = 5;
                break;
            case 4:
                threshold = 10;
                break;
            case 5:
                threshold = 20;
                break;
            case 6:
                threshold = 50;
                break;
            case 7:
                threshold = 100;
                break;
        }
        return threshold;
    }

    //! load intervalInSec, logNmea, distanceIntervalIndex from Preferences
    public void loadPreferences() {
        SharedPreferences settingItem = getSharedPreferences("prefSet", 0);
        // Stored defaults are 4 seconds, no NMEA, and distance index 4, though the two lines below
        // override the interval and the index.
        intervalInSec = settingItem.getInt("service_IntervalInSec", 4);
        logNmea = settingItem.getBoolean("service_bLogNMEA", false);
        distanceIntervalIndex = settingItem.getInt("m_distance_interval_index", 4);

        // With the index forced to 0, getDistanceThreshold returns 0 and the distance filter in
        // onLocationChanged never applies.
        distanceIntervalIndex = 0;      //Always save all location data
        intervalInSec = 1;              //Always log on 1-second interval
    }

    @Override
    public void onLocationChanged(Location location) {
        // Never taken while isLimited returns false.
        if (isLimited()) {
            sendLimitationBroadcast();
            return;
        }

        // Only time, latitude, longitude and altitude are stored; accuracy is broadcast but not
        // kept.
        WorkoutData workout = new WorkoutData();
        workout.setLocation(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());

        Log.d("track_service_24", "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
        CGPSPoint p = new CGPSPoint(context);
        p.update(workout.time, workout.latitude, workout.longitude, workout.altitude
        );

        boolean bAddDatabaseFlag = false;

        // With distanceIntervalIndex forced to 0 in loadPreferences, this is 0 and every fix is
        // queued.
        int threshold = getDistanceThreshold();

        //update CGPSPoint_cum list
        if (cumPoint == null) {
            cumPoint = new CGPSPoint_cum(context, p);
            bAddDatabaseFlag = true;
        } else {
            cumPoint.updateSegmentDistance(p);
            bAddDatabaseFlag = false;
        }

        //check if interval is enough (enabled by preference)
        if (threshold != 0) {
            if (!(cumPoint.totalDistance >= threshold)) {
                Log.v("track_service_24", "disance < thresdhold --> skipped");
            } else {
                cumPoint.resetSegment(p);
                bAddDatabaseFlag = true;
            }
        } else {
            bAddDatabaseFlag = true;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_mysportstracker");
        intent.setPackage(getPackageName());
        intent.putExtra("TIME", location.getTime());
        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        intent.putExtra("ALTITUDE", location.getAltitude());
        intent.putExtra("ACCURACY", location.getAccuracy());
        // Tells receivers whether this fix was queued for the database or only displayed.
        intent.putExtra("bAddDataFlag", bAddDatabaseFlag);
        sendBroadcast(intent);

        // Stays 0 for a fix that was not queued, so such a fix can never trigger a swap.
        long current_size = 0;
        if (bAddDatabaseFlag) {
            if (useFatherList) {
                fatherWorkoutList.add(workout);
                current_size = fatherWorkoutList.size();
            } else {
                sonWorkoutList.add(workout);
                current_size = sonWorkoutList.size();
            }
        }

        //check if enough data for saving to database
        if (current_size >= 50) {
            if (useFatherList) {
                // the son list takes the next fixes once its own writer has finished with it
                LogServiceLite.awaitWriter(workoutSonThread);
                useFatherList = false;
                //save father list
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertWorkouts(context, database, fatherWorkoutList, -1);
                        long elapse = System.currentTimeMillis() - start_time;
                        Log.v("track_service_24", String.format("time for save DB (father) : %d ms", elapse));
                        fatherWorkoutList.clear();
                    }
                };
                workoutFatherThread = new Thread(r);
                workoutFatherThread.start();
            } else {
                LogServiceLite.awaitWriter(workoutFatherThread);
                useFatherList = true;
                //save son list
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertWorkouts(context, database, sonWorkoutList, -1);
                        long elapse = System.currentTimeMillis() - start_time;
                        Log.v("track_service_24", String.format("time for save DB (son) : %d ms", elapse));
                        sonWorkoutList.clear();
                    }
                };
                workoutSonThread = new Thread(r);
                workoutSonThread.start();
            }
        }
    }

    /**
     * Provider enable, disable and status events are ignored; only fixes are handled.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("track_service_24", "GPSService : onStartCommand");

        // Stored settings are loaded first, then overridden by intent extras and saved back, so
        // the preferences reflect the latest start.
        loadPreferences();

        if (null != intent) {
            // Absent extras default to a 1-second interval and no NMEA; the intent is null when
            // the system restarts a sticky service.
            intervalInSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }

        savePreferences();
        Log.v("track_service_24", "Logging interval=" + intervalInSec + " LogNMEA=" + (logNmea ? "1" : "0"));

        //Acquire wakelock
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);


        //create database, also get SQLiteDatabase object
        dbHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        database = dbHelper.getWritableDatabase();   //will call onCreate() and create table if necessary

        //check for empty database.summary table
        if (DatabaseUtils.countRows(context, "session_tmp.db", "summary", " id> 0") == 0) {
            //no elements
            SummaryData s = new SummaryData(System.currentTimeMillis());
            long id = SessionDatabase.insertSummary(context, database, s);
            Log.v("track_service_24", "insert summary id=" + id);
        }

        //GPS location listener registeration
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                // A minimum distance of 0 means updates depend on time alone; any distance
                // filtering happens in onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0.0f, this);
                // The NMEA listener depends on logNmea, while satellite status is always
                // registered.
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } else {     //Android 7.0 Nougat , API24
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0.0f, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaMessageListener);
                }
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
        }


        startTimeMillis = System.currentTimeMillis();
        // Below Oreo an ordinary notification with id 1000 is posted; from Oreo on the service
        // goes to the foreground with that same id, but only when a notification was built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //Notification bar display
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its
            // extras.
            PendingIntent intentFront = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_gps_notify);
            notificationBuilder.setContentIntent(intentFront);

            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));
            Notification notification = notificationBuilder.build();
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationHelper = new NotificationHelper(context);
            Notification notification = createNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));
            if (notification != null) {
                startForeground(1000, notification);
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    //! create notification for Android 8.0+
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification createNotification(int type, String title, String msg) {
        Notification.Builder nb = null;

        // notificationHelper is created only on the Oreo path of onStartCommand, so calls before
        // that return null.
        if (null == notificationHelper) {
            return null;
        }

        // Only type 1100 is recognised. Any other type returns null.
        if (type == 1100) {
            nb = notificationHelper.buildNotification(title, msg);
        }
        if (nb != null) {
            return nb.build();
        }
        return null;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("track_service_24", "service : onUnbind: ");
        return super.onUnbind(intent);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void handleGnssStatus(GnssStatus status) {
        // Satellites are addressed by index from 0 to count minus 1; for example, a count of 10
        // with 7 used broadcasts SatInFix=7 and NoOfSat=10.
        int iSatCount = status.getSatelliteCount();
        int iSatInFix = 0;
        for (int i = 0; i < iSatCount; i++) {
            if (status.usedInFix(i)) {
                iSatInFix++;
            }
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_STATUS_mysportstracker");
        intent.setPackage(getPackageName());
        intent.putExtra("SatInFix", iSatInFix);
        intent.putExtra("NoOfSat", iSatCount);
        sendBroadcast(intent);
    }
}
