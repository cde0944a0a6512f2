package com.norritec.Service.trackerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.norritec.db.DatabaseUtils;
import com.norritec.db.SessionDatabase;
import com.norritec.data.NMEAData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingServicesTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // MainActivity creates the session tables before it starts a service
        SessionDatabase.createTables(app);
    }

    Intent intent(Class<?> cls, int interval, boolean logNmea) {
        return new Intent(app, cls).putExtra("IntervalInSec", interval).putExtra("bLogNMEA", logNmea);
    }

    int rows(String table) {
        return DatabaseUtils.countRows(app, "session_tmp.db", table, "1");
    }

    List<Double> latitudes() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("session_tmp.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT LATITUDE FROM workout ORDER BY ID", null);
        List<Double> lst = new ArrayList<>();
        while (c.moveToNext()) lst.add(c.getDouble(0));
        c.close();
        db.close();
        return lst;
    }

    List<Intent> broadcasts(String action) {
        List<Intent> lst = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) lst.add(i);
        }
        return lst;
    }

    void fix(double lat, double lng, long time) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(time);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
        // fixes come once per interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void logServiceRecordsGpsFixesAndNmea() {
        ServiceController<LogServiceLite_api24> sc = Robolectric.buildService(LogServiceLite_api24.class,
                intent(LogServiceLite_api24.class, 1, true)).create().startCommand(0, 1);
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        fix(22.39, 113.97, 1000);
        fix(22.40, 113.98, 2000);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateNmeaMessage("$GPGGA,,,,,,0,,,,,,,,*66", 2000);
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 40, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 10, 5, 180, false, false, false, false, 0, false, 0).build());
        shadowOf(Looper.getMainLooper()).idle();
        sc.destroy();

        assertEquals(1, rows("summary"));
        assertEquals(List.of(22.39, 22.40), latitudes());
        assertEquals(1, rows("nmea"));
        List<Intent> gps = broadcasts("ACTION_GPS_mysportstracker");
        assertEquals(2, gps.size());
        assertEquals(113.98, gps.get(1).getDoubleExtra("LONGITUDE", 0), 1e-9);
        assertEquals(1, broadcasts("ACTION_NMEA_mysportstracker").size());
        Intent sat = broadcasts("ACTION_STATUS_mysportstracker").get(0);
        assertEquals(1, sat.getIntExtra("SatInFix", -1));
        assertEquals(2, sat.getIntExtra("NoOfSat", -1));
    }

    @Test
    public void logServiceWithoutNmeaKeepsSessionSummary() {
        for (int run = 0; run < 2; run++) {
            ServiceController<LogServiceLite_api24> sc = Robolectric.buildService(LogServiceLite_api24.class,
                    intent(LogServiceLite_api24.class, 1, false)).create().startCommand(0, 1);
            fix(22.39 + run, 113.97, 1000);
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).simulateNmeaMessage("$GPGGA,,,,,,0,,,,,,,,*66", 1000);
            shadowOf(Looper.getMainLooper()).idle();
            sc.destroy();
        }
        // a restarted service adds to the same session
        assertEquals(1, rows("summary"));
        assertEquals(2, rows("workout"));
        assertEquals(0, rows("nmea"));
    }

    /** A full buffer whose writer thread gets going only a while after it was started. */
    static class LateList<T> extends ArrayList<T> {
        boolean late = true;

        @Override
        public int size() {
            if (late && Looper.myLooper() != Looper.getMainLooper()) {
                late = false;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return super.size();
        }
    }

    @Test
    public void stoppingWhileAFullBufferIsWrittenKeepsEverySentence() throws InterruptedException {
        ServiceController<LogServiceLite_api24> sc = Robolectric.buildService(LogServiceLite_api24.class,
                intent(LogServiceLite_api24.class, 1, true)).create().startCommand(0, 1);
        sc.get().fatherNmeaList = new LateList<>();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // 100 sentences fill the first buffer, which a thread writes while the next go to the other
        for (int i = 0; i < 102; i++) shadowOf(lm).simulateNmeaMessage("$GPGGA,,,,,,0,,,,,,,,*66", i);
        shadowOf(Looper.getMainLooper()).idle();
        sc.destroy();
        assertEquals(102, rows("nmea"));

        ServiceController<VirtualGPSServiceLite> virtual = startVirtual(0);
        LateList<NMEAData> first = new LateList<>();
        first.addAll(virtual.get().nmeaBufferA);
        virtual.get().nmeaBufferA = first;
        // the first tick made one sentence; 19 more fill the buffer of 20, and one goes to the other
        for (int t = 0; t < 20; t++) virtual.get().timerTask.run();
        virtual.destroy();
        assertEquals(102 + 21, rows("nmea"));
    }

    ServiceController<VirtualGPSServiceLite> startVirtual(int pathIndex) throws InterruptedException {
        Intent i = intent(VirtualGPSServiceLite.class, 3600, true).putExtra("PathIndex", pathIndex);
        ServiceController<VirtualGPSServiceLite> sc = Robolectric.buildService(VirtualGPSServiceLite.class, i)
                .create().startCommand(0, 1);
        // the timer's first tick runs at once on its own thread
        for (int t = 0; t < 200 && sc.get().nmeaBufferA.size() == 0; t++) Thread.sleep(10);
        return sc;
    }

    @Test
    public void virtualGpsRandomWalkReachesSessionAndScreen() throws InterruptedException {
        ServiceController<VirtualGPSServiceLite> sc = startVirtual(0);
        sc.destroy();

        assertEquals(1, rows("summary"));
        assertEquals(1, latitudes().size());
        assertEquals(22.3904, latitudes().get(0), 0.001);
        assertEquals(1, rows("nmea"));
        assertEquals(1, broadcasts("ACTION_GPS_mysportstracker").size());
        assertEquals(1, broadcasts("ACTION_NMEA_mysportstracker").size());
    }

    @Test
    public void virtualGpsRouteLoopsAtItsEnd() throws InterruptedException {
        ServiceController<VirtualGPSServiceLite> sc = startVirtual(1);
        // 10 route points: the 11th tick reaches the end and restarts the route without a fix
        for (int t = 1; t < 11; t++) sc.get().timerTask.run();
        sc.destroy();

        GpsRoute route = new GpsRoute();
        List<Double> lat = latitudes();
        assertEquals(10, lat.size());
        route.setIndex(1);
        assertEquals(route.getLatitude(), lat.get(0), 1e-9);
        route.setIndex(9);
        assertEquals(route.getLatitude(), lat.get(9), 1e-9);
        List<Intent> gps = broadcasts("ACTION_GPS_mysportstracker");
        assertEquals(10, gps.size());
        // one interval between ticks, and the NMEA sentence carries its tick's time
        assertEquals(3600 * 1000, gps.get(1).getLongExtra("TIME", 0) - gps.get(0).getLongExtra("TIME", 0));
        assertEquals(gps.get(1).getLongExtra("TIME", 0), broadcasts("ACTION_NMEA_mysportstracker").get(1).getLongExtra("TIME", 0));
        assertEquals(0, sc.get().pathSimulator.index);
    }
}
