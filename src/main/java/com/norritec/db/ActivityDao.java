/*
 * Reads and writes the activity table of workout.db, which holds an autoincrement ID and an
 * ACTIVITY_TYPE name per row. Each public method opens its own WorkoutDbHelper and closes both the
 * helper and the database before it returns, so calls share no open connection.
 * getOrInsertActivityTypeId and its private helper findActivityTypeId work on a database the
 * caller already holds and leave it open. insertActivityType checks for an existing name through
 * DatabaseUtils.countRows before it inserts. Queries against a table that does not exist throw, so
 * createActivityTable has to have made the table first.
 */
package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.ActivityTypeData;

import java.util.ArrayList;

public class ActivityDao {
    /**
     * IF NOT EXISTS makes repeated calls harmless; nothing is created when getWritableDatabase
     * yields null.
     */
    public static void createActivityTable(Context ctx) {
        //create table
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db != null) {
            String create_activity = "CREATE TABLE IF NOT EXISTS activity" +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, ACTIVITY_TYPE TEXT)";
            m_workoutDbHelper.execute(db, create_activity);
            m_workoutDbHelper.close();
            db.close();
        }
    }

    /**
     * Returns every row as an ActivityTypeData built from ID and name, or an empty list when the
     * database is null or the table has no rows.
     */
    public static ArrayList<ActivityTypeData> getActivityTypes(Context context) {
        ArrayList<ActivityTypeData> arrayList = new ArrayList<ActivityTypeData>();
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return arrayList;

        String sql_query = "SELECT * FROM activity";
        Cursor cursor = db.rawQuery(sql_query, null);

        // moveToFirst is false on an empty result, so the do-while body runs only when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so the column order returned by SELECT * does not
                // matter.
                ActivityTypeData actItem = new ActivityTypeData(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("ACTIVITY_TYPE")));
                arrayList.add(actItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        m_workoutDbHelper.close();
        db.close();
        return arrayList;
    }

    /**
     * Insert a list of activity into database
     */
    public static void insertActivityTypes(Context context, ArrayList<ActivityTypeData> arrayList) {

        // Adds each item's name as a new row; AUTOINCREMENT assigns the ids, which are not written
        // back to the items, unlike in insertActivityType.
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db == null)
            return;

        String stable = "activity";
        String sql = "insert into " + stable + " (ACTIVITY_TYPE) values(?)";
        Log.i("GPSLogger", "insert workout table :\r\n" + sql);
        // The statement is compiled once and rebound for each item; clearBindings drops the
        // previous name before the next one is bound.
        SQLiteStatement statement = db.compileStatement(sql);

        // One transaction wraps all inserts. If any execute throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                ActivityTypeData actItem = arrayList.get(i);
                statement.clearBindings();
                // Index 1 fills the single ? placeholder; a null name makes bindString throw,
                // which rolls back the batch.
                statement.bindString(1, actItem.name);
                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        m_workoutDbHelper.close();
        db.close();
    }

    /**
     * Update an activity type in DB
     * Update ACTIVITY_TYPE based on ID field
     */
    public static void updateActivityType(Context context, ActivityTypeData actItem) {

        // Renames the row whose ID equals actItem.activityId; no row changes when no ID matches.
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db == null)
            return;

        String stable = "activity";
        ContentValues values = new ContentValues();

        values.put("ACTIVITY_TYPE", actItem.name);
        // The where clause is built from the numeric id, e.g. activityId 7 gives "ID=7".
        db.update(stable, values, "ID=" + actItem.activityId, null);
        m_workoutDbHelper.close();
        db.close();
    }


    /**
     * Find activity type id for a given name
     *
     * @return -1 for not found
     */
    private static long findActivityTypeId(Context context, SQLiteDatabase db, String name) {
        String sql = "SELECT * FROM activity where ACTIVITY_TYPE=?";
        // The name is bound as an argument and compared exactly; only the first matching row's ID
        // is taken, and -1 stays when there is none.
        Cursor cursor = db.rawQuery(sql, new String[]{name});
        long id = -1;

        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        return id;
    }


    /**
     * Get the name of an activity type from database record
     *
     * @return empty string if not found
     */
    public static String getActivityTypeName(Context context, int id) {
        // Returns ACTIVITY_TYPE for the given ID, or the initial empty string when the database is
        // null or no row matches.
        String result = "";
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return result;

        String sql_query = "SELECT * FROM activity where ID=" + id;
        Cursor cursor = db.rawQuery(sql_query, null);

        if (cursor.moveToFirst()) {

            result = cursor.getString(cursor.getColumnIndex("ACTIVITY_TYPE"));
        }
        cursor.close();
        m_workoutDbHelper.close();
        db.close();
        return result;
    }


    /**
     * Insert an activity type to database
     *
     * @return unique id of new item, -1 to indicate the insertion can not proceed
     */
    public static long insertActivityType(Context context, ActivityTypeData item) {
        // single quotes doubled for the SQL literal
        String cmd = String.format(" ACTIVITY_TYPE='%s'", String.valueOf(item.name).replace("'", "''"));
        // For a name O'Brien the condition becomes ACTIVITY_TYPE='O''Brien'. Any non-zero count
        // returns -1 without opening a writable database; countRows yields 0 on a failed query, so
        // the insert then goes ahead.
        int was_inserted = DatabaseUtils.countRows(context, "workout.db", "activity", cmd);
        if (was_inserted != 0) {
            //already exists
            return -1;
        }


        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db == null)
            return -1;

        String stable = "activity";
        ContentValues values = new ContentValues();
        values.put("ACTIVITY_TYPE", item.name);
        // insert returns the new row id, or -1 on failure, and storing it in item lets the
        // caller's object carry the id.
        item.activityId = db.insert(stable, null, values);
        m_workoutDbHelper.close();
        db.close();
        return item.activityId;
    }


    /**
     * Given the name of Activity type, return the unique id in database
     * If not exists, create a new entry, then return the id
     *
     * @return -1 for invalid parameter
     */
    public static long getOrInsertActivityTypeId(Context context, SQLiteDatabase db, String name) {

        // An empty name is rejected before any query; a null name throws here.
        if (name.length() == 0) return -1;

        long id = findActivityTypeId(context, db, name);
        if (id != -1) {
            return id;
        }

        ContentValues values = new ContentValues();
        values.put("ACTIVITY_TYPE", name);
        // This runs on the caller's database and leaves it open, so the caller keeps ownership;
        // the result is the new row id or -1.
        id = db.insert("activity", null, values);
        return id;
    }


}
