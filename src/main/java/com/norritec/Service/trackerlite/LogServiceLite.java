/*
 * Records a GPS session in the background: once started, the service registers for location fixes,
 * NMEA sentences and satellite status, rebroadcasts each as an intent, and buffers fixes and
 * sentences for a temporary SQLite database. Each kind of data alternates between two lists: new
 * items go into the active list, and when it reaches its limit (50 fixes, 100 sentences) a
 * background thread writes and clears it while the other list takes over. onStartCommand must run
 * before any callback or onDestroy, because it opens the database and registers the listeners.
 * onDestroy unregisters, waits for the writer threads, flushes what remains and closes the
 * database.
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
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

/**
 * The same object is the service and all three GPS listeners, so every callback shares the fields
 * below with onStartCommand and onDestroy.
 */
public class LogServiceLite extends Service
        implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {
    Context context;
    final String TAG = "track_service_14";
    private PowerManager.WakeLock wakeLock;
    NotificationManager notificationManager;
    /**
     * Static, so it is shared by every instance; it stays null until onStartCommand fetches it,
     * which is why onDestroy checks it.
     */
    static LocationManager locationManager;
    /**
     * intervalIndex picks the distance threshold in getDistanceThreshold; intervalSec is the
     * minimum time between requested fixes, in seconds.
     */
    int intervalIndex = 0, intervalSec = 0;
    long startTimeMillis;
    boolean logNmea; //true-->log NMEA at the same time
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;
    // workout list A
    boolean useFirstWorkoutList = true;
    /**
     * While useFirstWorkoutList is true new fixes go into workoutListA, otherwise into
     * workoutListB; the list not receiving fixes is either empty or being written and then cleared
     * by its writer thread.
     */
    ArrayList<WorkoutData> workoutListA = new ArrayList<>();
    ArrayList<WorkoutData> workoutListB = new ArrayList<>();
    // Nmea list A

    boolean useFirstNmeaList = true;
    /**
     * Same two-list scheme for NMEA sentences, switched by useFirstNmeaList.
     */
    ArrayList<NMEAData> nmeaListA = new ArrayList<>();
    ArrayList<NMEAData> nmeaListB = new ArrayList<>();
    NotificationCompat.Builder notificationBuilder;
    private NotificationHelper notificationHelper = null;

    /**
     * Stays null until the first stored fix; later fixes extend its segment distance, and its
     * totalDistance is compared with the distance threshold.
     */
    CGPSPoint_cum cumulativePoints;

    /**
     * context is the service itself, so the writer Runnables and helpers use the service as their
     * Context.
     */
    public LogServiceLite() {
        new LocalBinder();
        context = this;
    }

    public class LocalBinder extends Binder {
        public LocalBinder() {

        }

    }

    /**
     * Returns no binder, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logout.log(TAG, "");
        return null;
    }

    @Override
    public void onCreate() {
        Logout.log(TAG, "");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logout.log(TAG, "");
        // Fetched here so the field is set before deleteNotificationChannels reads it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        deleteNotificationChannels();

        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
            locationManager.removeGpsStatusListener(this);
        }


        // Wait for each writer thread to finish, because they write through the database that is
        // closed below and clear lists that saveBuffers clears too.
        try {
            if (workoutFatherThread != null) workoutFatherThread.join();
            if (workoutSonThread != null) workoutSonThread.join();

            if (nmeaFatherThread != null) {
                if (nmeaFatherThread.isAlive()) {
                    nmeaFatherThread.join();
                }
            }

            if (nmeaSonThread != null) {
                if (nmeaSonThread.isAlive()) {
                    nmeaSonThread.join();
                }
            }


        } catch (InterruptedException ex) {
            ex.printStackTrace();

        }
        // After the joins each writer has already written and cleared its own list, so saveBuffers
        // only has to write the two active lists before emptying all four.
        saveBuffers();

        // Closed only after every writer thread and saveBuffers are done, since all of them insert
        // through this database.
        database.close();
        dbHelper.close();

        releaseWakeLock();

        super.onDestroy();
    }

    public void broadcastGpsLimitation() {
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_mysportstracker_limitation");
        sendBroadcast(intent);
    }

    /**
     * Writes whichever workout list and NMEA list is currently active, then clears all four lists;
     * callers must make sure no writer thread is still using the inactive lists, as onDestroy does
     * by joining them first.
     */
    public void saveBuffers() {
        long start_time = System.currentTimeMillis();
        if (useFirstWorkoutList) {
            // save A
            SessionDatabase.insertWorkouts(context, database, workoutListA, -1);
        } else {
            // save B
            SessionDatabase.insertWorkouts(context, database, workoutListB, -1);
        }

        long spent = System.currentTimeMillis() - start_time;
        Log.v(TAG, String.format("time for save DB : %d ms (last size = %d)", spent, (useFirstWorkoutList ? workoutListA.size() : workoutListB.size())));

        // save Nmea List
        start_time = System.currentTimeMillis();
        if (useFirstNmeaList) {
            // save A
            SessionDatabase.insertNmeaData(context, database, nmeaListA, -1);
        } else {
            // save B
            SessionDatabase.insertNmeaData(context, database, nmeaListB, -1);
        }
        spent = System.currentTimeMillis() - start_time;
        Log.v(TAG, String.format("time for save DB nmea : %d ms (last size = %d)", spent, (useFirstNmeaList ? nmeaListA.size() : nmeaListB.size())));


        // removed all buffer contents
        workoutListA.clear();
        // After this both kinds of data are empty, so a second call writes nothing, while the
        // useFirst flags keep their values.
        workoutListB.clear();
        nmeaListA.clear();
        nmeaListB.clear();

    }

    @Override
    public void onGpsStatusChanged(int event) {
        GpsStatus st = locationManager.getGpsStatus(null);

        // Only the satellite-status event produces output; the other events change no state.
        switch (event) {

            case GpsStatus.GPS_EVENT_STARTED:

                break;

            case GpsStatus.GPS_EVENT_STOPPED:

                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:

                int ttf = st.getTimeToFirstFix();

                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                // Check number of satellites in list to determine fix state
                Iterable<GpsSatellite> satellites = st.getSatellites();
                int numSatellites = 0;
                int numInFix = 0;

                // Every listed satellite raises numSatellites and each one used in the fix also
                // raises numInFix, for example 9 listed with 6 in the fix gives NoOfSat 9 and
                // SatInFix 6.
                for (GpsSatellite gps : locationManager.getGpsStatus(null).getSatellites()) {

                    if (gps.usedInFix()) {
                        numInFix++;
                    }

                    numSatellites++;

                }
                Intent intent = new Intent();
                intent.setAction("ACTION_STATUS_mysportstracker");
                intent.putExtra("SatInFix", numInFix);
                intent.putExtra("NoOfSat", numSatellites);
                sendBroadcast(intent);

                break;

        }

    }

    /**
     * Maps intervalIndex 0 to 7 onto thresholds 0, 1, 2, 5, 10, 20, 50 and 100 in the units of
     * CGPSPoint_cum.totalDistance; any other index gives 0, which turns distance filtering off.
     */
    public int getDistanceThreshold() {
        int ret = 0;
        switch (intervalIndex) {
            case 0:
                ret = 0;
                break;
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 5;
                break;
            case 4:
                ret = 10;
                break;
            case 5:
                ret = 20;
                break;
            case 6:
                ret = 50;
                break;
            case 7:
                ret = 100;
                break;

        }
        return ret;
    }

    @Override
    public void onLocationChanged(Location loc) {

        // When limited, the fix is neither broadcast nor stored; receivers get only the limitation
        // broadcast.
        if (isGpsLimited()) {
            broadcastGpsLimitation();
            return;
        }

        // broadcast location info
        WorkoutData p = new WorkoutData();
        p.setLocation(loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
        Log.d(TAG, "service : onLocationChanged: lat=" + loc.getLatitude() + ", lng=" + loc.getLongitude());

        CGPSPoint cp = new CGPSPoint(context);
        cp.update(p.time, p.latitude, p.longitude, p.altitude);

        // The first fix is always stored and starts cumulativePoints; a later fix is stored only
        // when the threshold is 0 or the accumulated distance has reached it.
        boolean bAddDataFlag = true; //true -> output to database
        int dThreshold = getDistanceThreshold();

        if (cumulativePoints == null) {
            cumulativePoints = new CGPSPoint_cum(context, cp);
            bAddDataFlag = true;
        } else {
            cumulativePoints.updateSegmentDistance(cp);
            bAddDataFlag = false;
        }

        // With index 4, for example, the threshold is 10: a fix is stored and added to
        // cumulativePoints once totalDistance is at least 10, and skipped while it is below;
        // loadPreferences sets index 0, so every fix is stored.
        if (dThreshold != 0) {
            if (cumulativePoints.totalDistance >= dThreshold) {
                cumulativePoints.addPoint(cp);
                bAddDataFlag = true;
            } else {
                Log.v(TAG, "disance < thresdhold --> skipped");
            }

        } else {
            bAddDataFlag = true;
        }
        // Sent for every fix, stored or skipped, with bAddDataFlag telling receivers which it was.
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_mysportstracker");
        intent.putExtra("TIME", loc.getTime());
        intent.putExtra("LATITUDE", loc.getLatitude());
        intent.putExtra("LONGITUDE", loc.getLongitude());
        intent.putExtra("ALTITUDE", loc.getAltitude());
        intent.putExtra("ACCURACY", loc.getAccuracy());
        intent.putExtra("bAddDataFlag", bAddDataFlag);
        sendBroadcast(intent);

        // write to buffer
        long size = 0;
        // A skipped fix leaves size at 0, so it can never trigger a flush.
        if (bAddDataFlag) {
            if (useFirstWorkoutList) {
                workoutListA.add(p);
                size = workoutListA.size();
            } else {
                workoutListB.add(p);
                size = workoutListB.size();
            }
        }

        // save buffer to SQLite
        if (size >= 50) {
            if (useFirstWorkoutList) {
                // save A, use B next, once B's own writer has finished with it
                awaitWriter(workoutSonThread);
                // The flag flips before the writer starts, so the next fix already goes into B
                // while this thread reads A.
                useFirstWorkoutList = false;
                final Runnable r = new Runnable() {
                    public void run() {
                        // save to database in a separated thread (father)
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertWorkouts(context, database, workoutListA, -1);
                        long spent = System.currentTimeMillis() - start_time;
                        Log.v(TAG, String.format("time for save DB (father) : %d ms", spent));
                        // Emptying A here is what lets it become active again once this thread has
                        // been joined.
                        workoutListA.clear();
                    }
                };
                workoutFatherThread = new Thread(r);
                workoutFatherThread.start();

            } else {
                // save B, use A next
                awaitWriter(workoutFatherThread);
                // Trace: the 50th fix in B waits for the A writer, flips back to A and starts this
                // thread on B; the next 50th fix in A then waits for this thread before switching
                // to B again.
                useFirstWorkoutList = true;
                final Runnable r2 = new Runnable() {
                    public void run() {
                        // save to database in a separated thread (son)
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertWorkouts(context, database, workoutListB, -1);
                        long spent = System.currentTimeMillis() - start_time;
                        Log.v(TAG, String.format("time for save DB (son) : %d ms", spent));
                        workoutListB.clear();
                    }
                };
                workoutSonThread = new Thread(r2);
                workoutSonThread.start();
            }
        }
    }

    public boolean isGpsLimited() {
        return false;
    }

    /**
     * Each field holds the most recently started writer for its list, or null before that list's
     * first flush; onDestroy and awaitWriter join them.
     */
    Thread nmeaFatherThread; //nmea list ,father thread for saving
    Thread nmeaSonThread;//nmea list, son thread for saving
    Thread workoutFatherThread, workoutSonThread; //workout list threads for saving

    /**
     * Waits for a writer thread, if one was started, to write and clear its list.
     */
    static void awaitWriter(Thread writer) {
        // If interrupted it returns without waiting, so the list may still be in use by the
        // writer.
        try {
            if (writer != null) writer.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onNmeaReceived(long l, String s) {
        // Same gate as for fixes: a limited sentence is neither broadcast nor buffered.
        if (isGpsLimited()) {
            broadcastGpsLimitation();
            return;
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_mysportstracker");
        intent.putExtra("TIME", l);
        intent.putExtra("NMEA", s);

        sendBroadcast(intent);
        // write to nmea string list
        int size = 0;
        // Every sentence that passes the gate is buffered, since there is no distance filtering
        // for NMEA data.
        final NMEAData nd = new NMEAData(l, s);
        if (useFirstNmeaList) {
            nmeaListA.add(nd);
            size = nmeaListA.size();
        } else {
            nmeaListB.add(nd);
            size = nmeaListB.size();
        }
        // Flushes at 100 sentences, using the same handover as the workout lists: wait for the
        // other list's writer, flip the flag, then write and clear this list on a new thread.
        if (size >= 100) {
            if (useFirstNmeaList) {
                // save A, use B next, once B's own writer has finished with it
                awaitWriter(nmeaSonThread);
                useFirstNmeaList = false;
                final Runnable r = new Runnable() {
                    public void run() {
                        // save to database in a separated thread (father)
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertNmeaData(context, database, nmeaListA, -1);
                        long spent = System.currentTimeMillis() - start_time;
                        Log.v(TAG, String.format("time for save nmea table (father) : %d ms", spent));
                        nmeaListA.clear();
                    }
                };
                nmeaFatherThread = new Thread(r);
                nmeaFatherThread.start();

            } else {
                // save B, use A next
                awaitWriter(nmeaFatherThread);
                useFirstNmeaList = true;
                final Runnable r2 = new Runnable() {
                    public void run() {
                        // save to database in a separated thread (son)
                        long start_time = System.currentTimeMillis();
                        SessionDatabase.insertNmeaData(context, database, nmeaListB, -1);
                        long spent = System.currentTimeMillis() - start_time;
                        Log.v(TAG, String.format("time for save  nmea table (son) : %d ms", spent));
                        nmeaListB.clear();
                    }
                };
                nmeaSonThread = new Thread(r2);
                nmeaSonThread.start();
            }
        }
    }


    /**
     * Provider on or off and status changes are ignored; only fixes, NMEA sentences and GPS status
     * are handled.
     */
    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Reads the "prefSet" file in private mode, with defaults of 4 seconds, no NMEA logging and
     * index 4.
     */
    public void loadPreferences() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("prefSet", 0);
        intervalSec = prefs.getInt("service_IntervalInSec", 4);
        logNmea = prefs.getBoolean("service_bLogNMEA", false);

        intervalIndex = prefs.getInt("m_distance_interval_index", 4);


        // fixed values override the stored ones
        intervalIndex = 0;
        // With these values getDistanceThreshold returns 0 and fixes are requested every second
        // unless the start intent supplies IntervalInSec.
        intervalSec = 1;

    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "GPSService : onStartCommand");
        loadPreferences();

        // The intent is null when the system restarts the sticky service, in which case
        // intervalSec stays 1 and logNmea keeps its stored value.
        if (intent != null) {
            intervalSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        // Stores the final interval and NMEA flag, so a later restart with a null intent reads the
        // last requested NMEA setting.
        savePreferences();

        Log.v(TAG, "Logging interval=" + String.valueOf(intervalSec) + " LogNMEA=" + (logNmea ? "1" : "0"));

        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        // Opens version 1 of the session_tmp.db file; this database is shared by the writer
        // threads and saveBuffers.
        this.dbHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        this.database = dbHelper.getWritableDatabase();

        // Only when the summary table has no row with a positive id is a new summary row added,
        // stamped with the current time.
        int cnt = DatabaseUtils.countRows(context, "session_tmp.db", "summary", " id> 0");
        if (cnt == 0) {
            // init with current date
            SummaryData summary = new SummaryData(System.currentTimeMillis());

            long summary_id = SessionDatabase.insertSummary(context, database, summary);
            Log.v(TAG, "insert summary id=" + summary_id);
        }

        // Get a reference to the LocationManager object.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            // minTime is in milliseconds, so 1 second becomes 1000 ms; minDistance is 0 because
            // distance filtering happens in onLocationChanged.
            locationManager.requestLocationUpdates("gps", intervalSec * 1000, 0, this);

            //Nmea listener
            if (logNmea) {
                // NMEA callbacks are registered only when logging was requested, so the NMEA lists
                // stay empty otherwise.
                locationManager.addNmeaListener(this);
            }

            //register gps status
            locationManager.addGpsStatusListener(this);
        }

        this.startTimeMillis = System.currentTimeMillis();


        // Before Android O a plain notification with id 1000 is posted; from O on the service is
        // made foreground with a notification of the same id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, MainActivity.class);

            // Tapping the notification opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_gps_notify);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));


            final Notification notification = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notification);
        } else {
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationHelper = new NotificationHelper(context);

            // 1100 is the only type buildNotification handles; any other type would return null.
            Notification notfication = buildNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));

            // When no notification could be built, startForeground is skipped and the service
            // keeps running in the background.
            if (notfication != null) {
                //   foreground notification
                startForeground(1000, notfication);
            }

        }
        // START_STICKY lets the system restart the service after it is killed, passing a null
        // intent that onStartCommand handles.
        return START_STICKY;
    }


    /**
     * Releases the lock only if it is still held, and clears the field so a second call does
     * nothing.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Logout.log(TAG, "");
        return super.onUnbind(intent);
    }

    /**
     * Writes the same keys loadPreferences reads; commit writes synchronously before
     * onStartCommand goes on.
     */
    public void savePreferences() {
        SharedPreferences share = getSharedPreferences("prefSet", 0);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("service_IntervalInSec", intervalSec);
        editor.putBoolean("service_bLogNMEA", logNmea);
        editor.commit();
    }

    /**
     * Build the logging notification
     *
     * @param type    type of notification
     * @param title   notification title
     * @param message notification message
     * @return notification object
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildNotification(int type, String title, String message) {
        // Returns null when notificationHelper is unset, which happens when onStartCommand took
        // the pre-O branch, or when the type is not 1100.
        Notification.Builder b = null;

        if (notificationHelper == null)
            return null;

        switch (type) {

            case 1100:

                b = notificationHelper.buildNotification(title, message);
                break;
        }


        return (b != null) ? b.build() : null;
    }

    /**
     * Needs notificationManager already set; below Android O it does nothing, since notification
     * channels exist only from O on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

}
