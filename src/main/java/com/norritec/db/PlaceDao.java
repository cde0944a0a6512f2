/*
 * Keeps named places in the place table of workout.db and links them to summary rows, and also
 * sums monthly duration and distance from summary. Each method opens its own WorkoutDbHelper, does
 * its work and closes both helper and database when it finishes. Places are matched by exact name,
 * and savePlace reuses an existing row with the same name instead of inserting another. A row id
 * of -1 means no place throughout.
 */
package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.PlaceData;
import com.norritec.misc.Logout;

import java.util.ArrayList;
import java.util.Locale;

public class PlaceDao {
    /**
     * Creates the place table with an autoincrement ID and a PLACE name; because of IF NOT EXISTS,
     * a repeated call leaves an existing table and its rows untouched.
     */
    public static void createPlaceTable(Context context) {
        String TAG = "GPSLogger";
        Logout.log(TAG, "");


        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            String createSql = "CREATE TABLE IF NOT EXISTS place" +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "PLACE TEXT)";
            dbHelper.execute(db, createSql);
            dbHelper.close();
            db.close();
        }
    }

    /**
     * Returns every place sorted by name ascending, with rowId taken from ID and name from PLACE;
     * the list is empty when the table has no rows or the database could not be opened.
     */
    public static ArrayList<PlaceData> getAllPlaces(Context context) {
        String sql = "";
        Cursor cursor = null;
        PlaceData data;

        ArrayList<PlaceData> placelist = new ArrayList<>();
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbHelper.getReadableDatabase();
        if (sqLiteDatabase != null) {
            sql = "SELECT * FROM place order by place asc";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    data = new PlaceData();
                    data.rowId = cursor.getLong(cursor.getColumnIndex("ID"));
                    data.name = cursor.getString(cursor.getColumnIndex("PLACE"));
                    placelist.add(data);

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            workoutDbHelper.close();
            sqLiteDatabase.close();
        }

        return placelist;
    }

    /**
     * Stores a place and returns its row id. A place with rowId -1 is first matched by name, and a
     * match has its id written back and returned with no write. Otherwise an unsaved place is
     * inserted and a stored one is renamed by ID. Example: saving {-1, "Park"} when "Park" has ID
     * 4 returns 4 and changes nothing; saving {4, "Lake"} updates row 4 and returns 4.
     */
    public static long savePlace(Context context, PlaceData place) {
        long retv = -1;
        long rows = -1;
        long place_id = -1;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbHelper.getWritableDatabase();
        if (sqLiteDatabase != null) {
            if (place.rowId == -1) {
                place_id = getPlaceId(context, place.name);
                place.rowId = place_id;
                if (place_id != -1) {
                    workoutDbHelper.close();
                    sqLiteDatabase.close();
                    return place.rowId;
                }
            }

            ContentValues values = new ContentValues();
            values.put("PLACE", place.name);
            if (place.rowId == -1) { //no place id, need to insert
                // An empty name is never inserted and returns -1.
                if (place.name.length() == 0) {     // empty string --> not insert
                    workoutDbHelper.close();
                    sqLiteDatabase.close();
                    return -1;
                }
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert gives the caller
                // the same -1 as an empty name.
                place.rowId = sqLiteDatabase.insert("place", null, values);
                Log.v("GPSLogger", "place_id = " + place.rowId);
            } else { // place id exist, update
                rows = sqLiteDatabase.update("place", values, "ID=" + place.rowId, null);
                Log.v("GPSLogger", "update place table : place_id=" + place.rowId + ", rows=" + rows + ", place=" + place.name);
            }
            workoutDbHelper.close();
            sqLiteDatabase.close();
            return place.rowId;
        }
        return retv;
    }

    /**
     * Returns the PLACE text for the given ID, or an empty string when no row matches or the query
     * throws; errors are only logged.
     */
    public static String getPlaceName(Context context, long place_id) {
        String retv = "";
        Cursor cursor = null;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbHelper.getReadableDatabase();
        if (sqLiteDatabase != null) {
            try {

                String sql = "SELECT * FROM place where id=" + place_id;
                cursor = sqLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    retv = cursor.getString(cursor.getColumnIndex("PLACE"));
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("GPSLogger", e.getMessage());

            }
            workoutDbHelper.close();
            sqLiteDatabase.close();
        }

        return retv;
    }

    /**
     * Returns the ID of the first row whose PLACE equals name exactly, with case and spaces
     * counted, or -1 when none matches or the query throws.
     */
    public static long getPlaceId(Context context, String name) {
        long retv = -1;
        Cursor cursor = null;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbHelper.getReadableDatabase();
        if (sqLiteDatabase != null) {
            try {

                String sql = "SELECT * FROM place where place=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{name});
                if (cursor.moveToFirst()) {
                    retv = cursor.getLong(cursor.getColumnIndex("ID"));
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("GPSLogger", e.getMessage());

            }
            workoutDbHelper.close();
            sqLiteDatabase.close();
        }

        return retv;
    }

    /**
     * Writes the note, sport type and start and end place ids of summary onto the summary row with
     * the same ID; all four columns are overwritten together, so a caller must pass a fully filled
     * SummaryData.
     */
    public static void updateSummaryPlaces(Context context, SummaryData summary) {
        long rows = -1;
        SQLiteDatabase sqLiteDatabase = null;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        sqLiteDatabase = workoutDbHelper.getWritableDatabase();
        if (sqLiteDatabase != null) {
            ContentValues values = new ContentValues();
            values.put("NOTE", summary.note);
            values.put("SPORTTYPE", Integer.valueOf(summary.sportType));
            values.put("PLACE_ID_START", Long.valueOf(summary.placeIdStart));
            values.put("PLACE_ID_END", Long.valueOf(summary.placeIdEnd));
            rows = sqLiteDatabase.update("summary", values, "ID=" + summary.rowId, null);
            workoutDbHelper.close();
            sqLiteDatabase.close();
        }
    }

    /**
     * Sums duration and distance for each month of year. sport_type_str is an SQL condition on
     * summary that gets joined with AND, or empty for all sports. STARTTIME is matched by prefix:
     * for month 3 the prefix is the year followed by "03".
     */
    public static ArrayList<TotalsData> getMonthlyTotals(Context context, int year, String sport_type_str) {
        ArrayList<TotalsData> totalslist = new ArrayList<>();
        Cursor cursor = null;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqLiteDatabase = workoutDbHelper.getReadableDatabase();
        if (sqLiteDatabase != null) {
            if (sport_type_str.length() != 0) sport_type_str = " AND " + sport_type_str;

            for (int i = 1; i <= 12; i++) {
                String starttime_str = String.format(Locale.US, "%d%02d", year, i);
                try {

                    String sql = "SELECT sum(duration), sum(distance) from summary where STARTTIME like '" +
                            starttime_str + "%'" + sport_type_str;

                    cursor = sqLiteDatabase.rawQuery(sql, null);

                    // An aggregate without matching rows still yields one row, so a normal run
                    // gives twelve entries, index 0 for month 1; a month whose query throws is
                    // toasted, logged and skipped, which shifts later months down one index.
                    if (cursor.moveToFirst()) {
                        do {
                            TotalsData td = new TotalsData();
                            td.duration = cursor.getDouble(0);
                            td.distance = cursor.getDouble(1);
                            totalslist.add(td);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.i("GPSLogger", e.getMessage());

                }
            }
            workoutDbHelper.close();
            sqLiteDatabase.close();
        }
        return totalslist;
    }
}
