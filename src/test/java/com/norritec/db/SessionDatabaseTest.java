package com.norritec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.NMEAData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionBufferStoresAndReadsBack() {
        SessionDatabase.createTables(context);
        assertNull(SessionDatabase.getLastPoint(context, "workout"));

        WorkoutDbHelper helper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SummaryData summary = new SummaryData(1700000000000L);
        summary.timestampKey = "20231114221320";
        assertEquals(1, SessionDatabase.insertSummary(context, db, summary));

        ArrayList<WorkoutData> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            WorkoutData w = new WorkoutData();
            w.time = 1700000000000L + i * 1000;
            w.latitude = 22.0 + i;
            w.longitude = 114.0;
            w.altitude = 10;
            w.distance = 12.345;    // SPEED km/h
            w.elapsed = 0.12345 * i;   // cumulative DISTANCE km
            rows.add(w);
        }
        SessionDatabase.insertWorkouts(context, db, rows, -1);
        ArrayList<NMEAData> nmea = new ArrayList<>();
        nmea.add(new NMEAData(1700000000000L, "$GPGSV,1"));
        nmea.add(new NMEAData(1700000001000L, "$GPGGA,2"));
        SessionDatabase.insertNmeaData(context, db, nmea, -1);

        ArrayList<WorkoutData> back = SessionDatabase.loadWorkoutsQuery(context, db, "", " where SUMMARY_ID=-1", " order by TIMESTAMP");
        assertEquals(3, back.size());
        assertEquals(-1, back.get(2).activityId);
        assertEquals(3, back.get(2).workoutId);
        assertEquals(24.0, back.get(2).latitude, 1e-9);
        assertEquals(12.3, back.get(2).distance, 1e-9);
        assertEquals(0.247, back.get(2).elapsed, 1e-9);
        ArrayList<NMEAData> nmeaBack = SessionDatabase.loadNmeaData(context, db, "", "", " order by TIMESTAMP");
        assertEquals("$GPGGA,2", nmeaBack.get(1).sentence);
        db.close();
        helper.close();

        assertEquals("20231114221320", SessionDatabase.getSummaries(context).get(0).timestampKey);
        CGPSPoint last = SessionDatabase.getLastPoint(context, "workout");
        assertEquals(24.0, last.latitude, 1e-9);
        assertEquals(1700000002000L, last.time);
    }
}
