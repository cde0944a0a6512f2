/*
 * Builds an initial-layout workout.db by hand, with a summary table plus one workout_ and one
 * nmea_ table per session named by its STARTTIME. It then runs the four upgrade steps in turn,
 * checking after each step that DatabaseVersionDetector reports the next version. After the last
 * step the per-session rows must sit in the shared workout and nmea tables, keyed by SUMMARY_ID,
 * with no workout_ tables left. The second test gives legacy tables columns that do not match and
 * checks that the first step leaves them and their rows in place.
 */
package com.norritec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDatabaseMigrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the app's workout.db path directly, bypassing WorkoutDatabase, so the tests can write
     * old layouts and read back the results.
     */
    private SQLiteDatabase open() {
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("workout.db"), null);
    }

    /**
     * Reads the first column of the first row; callers pass only count(*) queries without GROUP
     * BY, which always return exactly one row.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void oldDatabaseIsBroughtToVersion5() {
        SQLiteDatabase db = open();
        // AUTOINCREMENT gives the two sessions the IDs 1 and 2, which the migrated rows are later
        // checked against as SUMMARY_ID.
        db.execSQL("CREATE TABLE summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT,"
                + " DURATION DOUBLE, DISTANCE DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN DOUBLE, ELEVATION_LOSS DOUBLE,"
                + " CALORIE DOUBLE, SPORTTYPE INTEGER)");
        db.execSQL("INSERT INTO summary(STARTTIME) VALUES('20200101080000')");
        db.execSQL("INSERT INTO summary(STARTTIME) VALUES('20200202090000')");
        for (String key : new String[]{"20200101080000", "20200202090000"}) {
            // The STARTTIME suffix in each table name is the only link from these rows to their
            // summary row.
            db.execSQL("CREATE TABLE workout_" + key + "(TIMESTAMP DOUBLE, LATITUDE DOUBLE, LONGITUDE DOUBLE,"
                    + " ALTIUDE DOUBLE, SPEED DOUBLE, DISTANCE DOUBLE)");
            db.execSQL("CREATE TABLE nmea_" + key + "(TIMESTAMP DOUBLE, SENTENCE TEXT)");
        }
        // Session 1 gets two track points and session 2 gets one, hence the counts 2 and 1 below;
        // only session 2 has an NMEA sentence.
        db.execSQL("INSERT INTO workout_20200101080000 VALUES(1000, 22.1, 114.1, 5, 10, 0.1)");
        db.execSQL("INSERT INTO workout_20200101080000 VALUES(2000, 22.2, 114.2, 6, 11, 0.2)");
        db.execSQL("INSERT INTO workout_20200202090000 VALUES(3000, 51.5, -0.1, 7, 12, 0.3)");
        db.execSQL("INSERT INTO nmea_20200202090000 VALUES(3000, '$GPGGA,1')");
        db.close();
        // These tables alone must make detectVersion report VERSION_INITIAL.
        assertEquals(DatabaseVersionDetector.VERSION_INITIAL, DatabaseVersionDetector.detectVersion(context));

        // the steps in the order the migration task runs them
        new WorkoutMigrator(context).upgrade();
        assertEquals(DatabaseVersionDetector.VERSION_WORKOUT, DatabaseVersionDetector.detectVersion(context));
        new DbUpgradeV2ToV3(context).upgrade();
        assertEquals(DatabaseVersionDetector.VERSION_PHOTO, DatabaseVersionDetector.detectVersion(context));
        new DbUpgradeV3ToV4(context).upgrade();
        assertEquals(DatabaseVersionDetector.VERSION_ACTIVITY, DatabaseVersionDetector.detectVersion(context));
        new DbUpgradeV4ToV5(context).upgrade();
        assertEquals(DatabaseVersionDetector.VERSION_PLACE, DatabaseVersionDetector.detectVersion(context));
        // After all the steps, the activity table holds six rows.
        assertEquals(6, WorkoutDatabase.countRows(context, "activity"));

        db = open();
        assertEquals(2, count(db, "SELECT count(*) FROM workout WHERE SUMMARY_ID=1"));
        assertEquals(1, count(db, "SELECT count(*) FROM workout WHERE SUMMARY_ID=2 AND LATITUDE=51.5"));
        assertEquals(1, count(db, "SELECT count(*) FROM nmea WHERE SUMMARY_ID=2 AND SENTENCE='$GPGGA,1'"));
        // The underscore is escaped so that LIKE matches a literal workout_ prefix instead of any
        // single character; the new workout table does not match.
        assertEquals(0, count(db, "SELECT count(*) FROM sqlite_master WHERE name LIKE 'workout\\_%' ESCAPE '\\'"));
        // Both old sessions must carry -1 in PLACE_ID_START.
        assertEquals(2, count(db, "SELECT count(*) FROM summary WHERE PLACE_ID_START=-1"));
        db.close();
        assertTrue(WorkoutDatabase.listColumns(context, "photo").contains("LAT"));
    }

    @Test
    public void legacyTablesThatCannotBeReadAreKept() {
        SQLiteDatabase db = open();
        db.execSQL("CREATE TABLE summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME TEXT)");
        db.execSQL("INSERT INTO summary(STARTTIME) VALUES('20200101080000')");
        // tables of an older layout, without the DISTANCE and SENTENCE columns
        db.execSQL("CREATE TABLE workout_20200101080000(TIMESTAMP DOUBLE, LATITUDE DOUBLE, LONGITUDE DOUBLE,"
                + " ALTIUDE DOUBLE, SPEED DOUBLE)");
        db.execSQL("INSERT INTO workout_20200101080000 VALUES(1000, 22.1, 114.1, 5, 10)");
        // This nmea table has only TIMESTAMP and no SENTENCE column.
        db.execSQL("CREATE TABLE nmea_20200101080000(TIMESTAMP DOUBLE)");
        db.execSQL("INSERT INTO nmea_20200101080000 VALUES(1000)");
        db.close();

        // Only the first step runs. Its tables cannot be moved, so each must still hold its one
        // row.
        new WorkoutMigrator(context).upgrade();
        db = open();
        assertEquals(1, count(db, "SELECT count(*) FROM workout_20200101080000"));
        assertEquals(1, count(db, "SELECT count(*) FROM nmea_20200101080000"));
        db.close();
    }
}
