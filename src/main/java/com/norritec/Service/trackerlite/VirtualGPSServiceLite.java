/*
 * Simulates a GPS logger as an Android started service. onStartCommand takes its settings from the
 * start intent, or from saved preferences when the intent is null, then schedules a fixed-rate
 * timer whose ticks ask for one workout fix and one NMEA sentence. Fixes come either from a random
 * walk around a fixed start point or from a GpsRoute, and sentences come from an
 * NmeaSentenceCycler; both are broadcast and appended to double buffers. When a buffer fills, a
 * flag flips so the timer fills the other list while a new thread inserts the full one into
 * session_tmp.db. onDestroy stops the timer, waits for the writer threads and flushes what is
 * left.
 */
package com.norritec.Service.trackerlite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norritec.data.NMEAData;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.MainActivity;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The LocationManager callbacks below are all empty: recorded data comes from the timer ticks,
 * which run on the Timer's own thread, while full buffers are written on separate threads.
 */
public class VirtualGPSServiceLite extends Service implements LocationListener, GpsStatus.Listener, GpsStatus.NmeaListener{

    Context context = this;
    /**
     * Static, so it is shared by every instance; onDestroy uses it to remove the listeners
     * registered in onStartCommand.
     */
    static LocationManager locationManager;
    Timer timer = null;
    /**
     * Tick period in seconds, and also the step added to the simulated clock per fix; it must be
     * positive because it becomes the timer period.
     */
    int intervalInSec = 0;
    long startTime;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    /**
     * Simulated clock: it starts at the wall-clock start time and grows by intervalInSec*1000 per
     * workout fix, e.g. 4000 ms per tick at the default 4 s.
     */
    long elapsedMillis;
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;

    double latitude, longitude, altitude;
    Random random;
    GpsRoute pathSimulator;
    NmeaSentenceCycler nmeaSimulator;
    /**
     * 0 selects the random walk in recordWorkoutFix; any other value replays the GpsRoute.
     */
    int pathIndex;
    /**
     * Route point handed to GpsRoute.setIndex when a start command arrives.
     */
    int restoreIndex;       //0-(n-1)

    /**
     * True while A takes new fixes; B then belongs to the son writer thread until that thread has
     * inserted and cleared it.
     */
    boolean useFirstWorkoutBuffer = true;
    ArrayList<WorkoutData> workoutBufferA = new ArrayList<>();
    ArrayList<WorkoutData> workoutBufferB = new ArrayList<>();

    /**
     * Same role as useFirstWorkoutBuffer, for the NMEA lists.
     */
    boolean useFirstNmeaBuffer = true;
    ArrayList<NMEAData> nmeaBufferA = new ArrayList<>();
    ArrayList<NMEAData> nmeaBufferB = new ArrayList<>();

    /**
     * Decides only whether the NMEA listener is registered; recordNmeaFix runs on every tick
     * regardless.
     */
    boolean logNmea;
    /**
     * Latest writer threads; each is replaced when its buffer fills again, and onDestroy waits on
     * all four before the final save.
     */
    Thread nmeaFatherThread;
    Thread nmeaSonThread;
    Thread workoutFatherThread, workoutSonThread;

    public VirtualGPSServiceLite() {
        new LocalBinder();
    }

    /**
     * Tells receivers of this action that the limit was hit; the timer calls it only when
     * isLimitExceeded returns true.
     */
    public void sendLimitBroadcast()
    {
        Log.v("GPSLogger_Service", "Service: exceed limit");
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_mysportstracker_limitation");
        sendBroadcast(intent);

    }

    /**
     * Check limitation; this version never reports the limit as exceeded.
     * @return always false
     */
    public boolean isLimitExceeded()
    {
       return false;
    }
    /**
     * Flushes only the buffer currently being filled, then clears all four lists; onDestroy waits
     * for the background writers first.
     */
    public void saveBuffers() {
        long t0 = System.currentTimeMillis();
        long t;
        //save workout buffer
        int lastSize;
        // Only the list the flag points at can still hold unsaved data here, because the other one
        // was handed to a writer thread that clears it after its insert.
        if (useFirstWorkoutBuffer) {
            SessionDatabase.insertWorkouts(context, database, workoutBufferA, -1);
            lastSize = workoutBufferA.size();
        } else {
            SessionDatabase.insertWorkouts(context, database, workoutBufferB, -1);
            lastSize = workoutBufferB.size();
        }
        t = System.currentTimeMillis();
        Log.v("GPSLogger_Service", String.format("time for save DB : %d ms (last size = %d)", t - t0, lastSize));


        //save nmea buffer
        t0 = System.currentTimeMillis();
        if (useFirstNmeaBuffer) {
            SessionDatabase.insertNmeaData(context, database, nmeaBufferA, -1);
            lastSize = nmeaBufferA.size();
        } else {
            SessionDatabase.insertNmeaData(context, database, nmeaBufferB, -1);
            lastSize = nmeaBufferB.size();
        }
        t = System.currentTimeMillis();
        Log.v("GPSLogger_Service", String.format("time for save DB nmea : %d ms (last size = %d)", t - t0, lastSize));

        workoutBufferA.clear();
        workoutBufferB.clear();

        nmeaBufferA.clear();
        nmeaBufferB.clear();
    }

    /**
     * Simulates onLocationChanged()
     */
    public void recordWorkoutFix() {
        WorkoutData w;
        Intent intent = new Intent();
        int bufferSize;



        //update values
        latitude += (random.nextInt() % 100) / 1000000.0;    //+-0.0001
        longitude += (random.nextInt() % 100) / 1000000.0;    //+-0.0001
        altitude += random.nextInt() % 10;
        // Simulated time advances by the interval rather than by the wall clock, once per tick.
        elapsedMillis += intervalInSec * 1000;


        intent.setAction("ACTION_GPS_mysportstracker");
        // The random walk continues from the point set in onStartCommand and is broadcast with a
        // fixed accuracy of 3.0.
        if (pathIndex == 0) {
            intent.putExtra("TIME", elapsedMillis);
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);
            intent.putExtra("ALTITUDE", altitude);
            intent.putExtra("ACCURACY", 3.0f);
            sendBroadcast(intent);

            w = new WorkoutData();
            w.setLocation(elapsedMillis, latitude, longitude, altitude);
        } else {
            // Route mode reads the current route point for the broadcast, then advances the route
            // before building the stored record.
            if (pathSimulator.isEnd() == false) {
                intent.putExtra("TIME", elapsedMillis);
                intent.putExtra("LATITUDE", pathSimulator.getLatitude());
                intent.putExtra("LONGITUDE", pathSimulator.getLongitude());
                intent.putExtra("ALTITUDE", pathSimulator.getSpeed());
                intent.putExtra("ACCURACY", 3.0f);
                sendBroadcast(intent);

                //Advance position
                pathSimulator.advance();

                w = new WorkoutData();
                w.setLocation(elapsedMillis, pathSimulator.getLatitude(), pathSimulator.getLongitude(), pathSimulator.getSpeed());
            } else    //reach end of path
            {
                // At the end of the route the index wraps to 0 and this tick returns early, so
                // nothing is broadcast or buffered; elapsedMillis has already advanced, so stored
                // times show a gap of one interval, e.g. 4000 ms.
                pathSimulator.setIndex(0);
                return;
            }
        }

        // Append to whichever list the flag marks as filling; the other one may still be in use by
        // a writer thread.
        if (useFirstWorkoutBuffer) {
            workoutBufferA.add(w);
            bufferSize = workoutBufferA.size();
        } else {
            workoutBufferB.add(w);
            bufferSize = workoutBufferB.size();
        }


        //check buffer size
        final int thresholdBufferSize = 12;
        // With the default 4 s interval, 12 fixes hold 48 s of simulated time before a flip.
        if (bufferSize >= thresholdBufferSize) {
            if (useFirstWorkoutBuffer) {
                // B takes the next fixes once its own writer has finished with it
                LogServiceLite.awaitWriter(workoutSonThread);
                // The flag flips before the writer starts, so the next tick appends to B while the
                // new thread inserts and then clears A.
                useFirstWorkoutBuffer = false;

                //start father runnable
                Runnable fatherTask = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        long t1;

                        //write to DB.
                        SessionDatabase.insertWorkouts(context, database, workoutBufferA, -1);

                        t1 = System.currentTimeMillis();
                        Log.v("GPSLogger_Service", String.format("time for save DB (father) : %d ms", t1 - t0));
                        workoutBufferA.clear();
                    }
                };
                // The reference is kept so the next flip back to A, and onDestroy, can wait on
                // this thread.
                workoutFatherThread = new Thread(fatherTask);
                workoutFatherThread.start();

            } else {
                // Mirror case: wait for the father writer to finish with A before A takes fixes
                // again, then write B on a new son thread.
                LogServiceLite.awaitWriter(workoutFatherThread);
                useFirstWorkoutBuffer = true;

                //start son runnable
                Runnable sonTask = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        long t1;

                        //write to DB.
                        SessionDatabase.insertWorkouts(context, database, workoutBufferB, -1);

                        t1 = System.currentTimeMillis();
                        Log.v("GPSLogger_Service", String.format("time for save DB (son) : %d ms", t1 - t0));
                        workoutBufferB.clear();
                    }
                };
                workoutSonThread = new Thread(sonTask);
                workoutSonThread.start();

            }
        }

    }


    /**
     * Record nmea fix for log table
     *
     */
    public void recordNmeaFix()
    {
        int bufferSize;
        // The sentence carries the time recordWorkoutFix gave this tick.

        //send broadcast
        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_mysportstracker");
        NMEAData n;
        // While the cycler has sentences, the current one is broadcast with this tick's time and
        // the cycler advances.
        if (nmeaSimulator.isFinished() == false )
        {
            String nmea = nmeaSimulator.getSentence();
            intent.putExtra("TIME", elapsedMillis);
            intent.putExtra("NMEA", nmea);
            sendBroadcast(intent);
            nmeaSimulator.advance();

            n = new NMEAData(elapsedMillis, nmea);
        }
        else
        {
            n = null;
            // A finished cycler is rewound to index 0, so the next tick starts again from its
            // first sentence.
            nmeaSimulator.setIndex(0);
        }

        if (useFirstNmeaBuffer) {
            nmeaBufferA.add(n);
            bufferSize = nmeaBufferA.size();
        } else {
            nmeaBufferB.add(n);
            bufferSize = nmeaBufferB.size();
        }

        //check buffer size
        final int nmeaThreshold = 20; //20 sentence buffer
        // At 20 sentences per buffer, a flip happens every 80 s of ticks at the default 4 s
        // interval.
        if (bufferSize >= nmeaThreshold) {
            // The same flip-then-write scheme as the workout buffers.
            if (useFirstNmeaBuffer) {
                // Waits on the son writer that last used B before B becomes the filling list
                // again.
                LogServiceLite.awaitWriter(nmeaSonThread);
                useFirstNmeaBuffer = false;

                //start father runnable
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        long t1;

                        //write to DB.
                        SessionDatabase.insertNmeaData(context, database, nmeaBufferA, -1);
                        t1 = System.currentTimeMillis();
                        Log.v("GPSLogger_Service", String.format("time for save nmea table (father) : %d ms", t1 - t0));
                        nmeaBufferA.clear();
                    }
                };
                // Kept so onDestroy and the next flip back to A can wait on it.
                nmeaFatherThread = new Thread(task);
                nmeaFatherThread.start();

            } else {
                // Mirror case for B: wait on the father writer that last used A, then write B on a
                // new son thread.
                LogServiceLite.awaitWriter(nmeaFatherThread);
                useFirstNmeaBuffer = true;

                //start son runnable
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        long t1;

                        //write to DB.
                        SessionDatabase.insertNmeaData(context, database, nmeaBufferB, -1);
                        t1 = System.currentTimeMillis();
                        Log.v("GPSLogger_Service", String.format("time for save  nmea table (son) : %d ms", t1 - t0));
                        nmeaBufferB.clear();
                    }
                };
                nmeaSonThread = new Thread(task);
                nmeaSonThread.start();


            }
        }

    }

    /**
     * Fixed-rate tick on the Timer thread. Since isLimitExceeded always returns false, every tick
     * calls recordWorkoutFix and then recordNmeaFix, and that order lets the NMEA record reuse the
     * clock value just advanced.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

            long t = System.currentTimeMillis() - startTime;
            float sec=t/1000f;
            long hour = (long) (sec/3600f);
            sec = sec - hour*3600;
            long min = (long) (sec/60f);
            sec = sec - min*60;

            String strElapsed = String.format("%02d:%02d:%02d", hour,min,(long) sec);

            if (isLimitExceeded() == false) {
                recordWorkoutFix();
                recordNmeaFix();
            } else {
                sendLimitBroadcast();
            }
        }
    } ;

    /**
     * The defaults here differ from those in onStartCommand: pathIndex falls back to 1 here, but
     * to 0 when an intent lacks the extra.
     */
    public void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("prefSet", MODE_PRIVATE);
        intervalInSec = prefs.getInt("service_IntervalInSec", 4);
        logNmea = prefs.getBoolean("service_bLogNMEA", false);
        pathIndex = prefs.getInt("service_pathIndex", 1);
        restoreIndex = prefs.getInt("service_restoreIndex", 0);
    }

    public void savePreferences() {
        // commit() writes synchronously, so a later start command with a null intent reads these
        // values.
        SharedPreferences prefs = getSharedPreferences("prefSet", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("service_IntervalInSec", intervalInSec)
                .putBoolean("service_bLogNMEA", logNmea)
                .putInt("service_pathIndex", pathIndex)
                .putInt("service_restoreIndex", restoreIndex)
                .commit();
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Returns null, so binding to the service yields no IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logout.log("GPSLogger_Service","");
        return null;
    }

    @Override
    public void onCreate() {
        Logout.log("GPSLogger_Service","");
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        Log.v("GPSLogger_Service", "VirtualGPSService : onDestroy");
        // Cancelling all notifications removes the one posted with id 1000 in onStartCommand.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
        }
        // The timer is cancelled before the waits, so no further tick is scheduled to fill a list
        // or start a new writer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        //perform save, once the writer threads are done with their buffers
        LogServiceLite.awaitWriter(workoutFatherThread);
        LogServiceLite.awaitWriter(workoutSonThread);
        LogServiceLite.awaitWriter(nmeaFatherThread);
        LogServiceLite.awaitWriter(nmeaSonThread);
        // After the waits, saveBuffers writes the list still marked as filling.
        saveBuffers();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("GPSLogger_Service", "VirtualGPSService : onStart");

        // Preferences are loaded first but kept only when the intent is null, as on a START_STICKY
        // restart; otherwise each extra replaces them, falling back to its own default.
        loadPreferences();
        if (intent != null) {
            intervalInSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
            pathIndex = intent.getIntExtra("PathIndex", 0);
            restoreIndex = intent.getIntExtra("RestoreIndex", 0);
            Log.v("GPSLogger_Service", "service onStartCommand() - intent " + String.format("(interval=%d, logNMEA=%d, pathindex=%d, restoreIndex=%d),",
                    intervalInSec, logNmea ? 1 : 0, pathIndex, restoreIndex));
        } else {
            Log.v("GPSLogger_Service", "service onStartCommand() - internt is null, use preference");
        }

        // The chosen values are stored so that a later start without an intent reuses them.
        savePreferences();

        // Route and sentence cycler are rebuilt on every start command, and the route resumes at
        // restoreIndex.
        pathSimulator = new GpsRoute();
        pathSimulator.setIndex(restoreIndex);
        nmeaSimulator = new NmeaSentenceCycler();
        Log.v("GPSLogger_Service", "service: restoreindex=" + restoreIndex);

        // Create Random value
        //Location value
        random = new Random(System.currentTimeMillis());


        /*Location */
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  //Get LocationManager object
        // Real GPS updates are requested at the tick interval, but onLocationChanged is empty; the
        // recorded data comes from the timer.
        if (locationManager != null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, this); //register to location updates
            if (logNmea) {
                locationManager.addNmeaListener(this);  //add nmea listener
            }
        }

        /*Database*/
        dbHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        database = dbHelper.getWritableDatabase();
        // Counts summary rows with id > 0 in the temporary session database.
        int nRow = DatabaseUtils.countRows(context, "session_tmp.db", "summary", " id> 0");

        //Insert a new summary record if summary table is empty
        if (nRow == 0) {
            // A summary stamped with the current time is inserted only when none exists, so a
            // start with rows already present adds none.
            SummaryData summaryData = new SummaryData(System.currentTimeMillis());
            long id = SessionDatabase.insertSummary(context, database, summaryData);
            Log.v("GPSLogger_Service", "insert summary id=" + id);
        }

        // elapsedMillis and startTime start equal, so the first fix is stamped start +
        // intervalInSec*1000.
        elapsedMillis = startTime = System.currentTimeMillis();    //get start time
        // Start point of the random walk used when pathIndex is 0.
        latitude = 22.3904;
        longitude = 113.9735;
        altitude = 0.0f;

        /*Timer service*/
        timer = new Timer();
        // The first tick runs immediately with delay 0, so the start values are set before. An
        // interval of 0 makes the period 0, and scheduleAtFixedRate then throws
        // IllegalArgumentException.
        timer.scheduleAtFixedRate(timerTask, 0, intervalInSec * 1000);   //fixed rate

        //Notification
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.LOGGING_PROCESS));

        final Notification myNotification = builder.build();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with id 1000, which onDestroy removes through cancelAll.
        notificationManager.notify(1000, myNotification);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Logout.log("GPSLogger_Service","");
        return super.onUnbind(intent);
    }

    /**
     * Empty: recorded fixes come from recordWorkoutFix, not from the GPS provider.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    /**
     * Also empty; the recorded NMEA sentences come from NmeaSentenceCycler.
     */
    @Override
    public void onNmeaReceived(long timestamp, String nmea) {

    }
}
