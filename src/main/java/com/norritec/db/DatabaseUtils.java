/*
 * Generic helpers over a named SQLite file: counting rows, deleting rows, and listing tables and
 * columns. Most methods open a version-1 WorkoutDbHelper for the given file and close the helper
 * and the database before returning. countRowsInDatabase instead uses a database the caller holds
 * and leaves it open. Conditions are raw SQL text pasted into the statement, so callers quote
 * literal values themselves, as ActivityDao.insertActivityType does.
 */
package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class DatabaseUtils {

    /**
     * Count number of rows in database.
     *
     * @param cmd        the where condition of the count query
     */
    public static int countRows(Context context, String dbname, String table_name, String cmd) {
        // iRow stays 0 when the query fails or returns no row, so an error looks the same as an
        // empty match.
        int iRow = 0;
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return 0;
        try {
            // cmd follows " where ", e.g. table activity and cmd " ACTIVITY_TYPE='Run'" give
            // SELECT count(*) FROM activity where  ACTIVITY_TYPE='Run'.
            String select_sql = "SELECT count(*) FROM " + table_name + " where " + cmd;
            Cursor c = db.rawQuery(select_sql, null);
            if (c.moveToFirst()) {
                iRow = (int) c.getLong(0);
            }
            c.close();
        } catch (Exception e) {
            // A failing query, such as one on a missing table, is reported in a Toast and the log
            // instead of being thrown.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("GPSLogger", e.getMessage());
        }
        m_workoutDbHelper.close();
        db.close();
        return iRow;
    }

    /**
     * Delete a record with specified ID
     */
    public static void deleteById(Context context, String dbname, String table_name, int id) {
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db == null) return;
        String sql = "";
        // Locale.US keeps %d in ASCII digits on any device locale, so the id stays a valid SQL
        // number.
        sql = String.format(Locale.US, "DELETE FROM %s WHERE ID=%d", table_name, id);
        m_workoutDbHelper.execute(db, sql);
        db.close();
        m_workoutDbHelper.close();
    }

    public static void deleteWhere(Context context, String dbname, String table_name, String condition) {
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getWritableDatabase();
        if (db == null) return;
        String sql = "";
        // condition goes in verbatim after WHERE, e.g. "ID>10" gives DELETE FROM t WHERE ID>10.
        sql = String.format("DELETE FROM %s WHERE %s", table_name, condition);
        m_workoutDbHelper.execute(db, sql);
        db.close();
        m_workoutDbHelper.close();
    }

    public static ArrayList<String> getColumnNames(Context context, String dbname, String table_name) {

        ArrayList<String> columnNames = new ArrayList<String>();
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return columnNames;

        String sql_query = "PRAGMA table_info( " + table_name + " )";
        Cursor cursor = db.rawQuery(sql_query, null);

        if (cursor.moveToFirst()) {
            do {
                columnNames.add(cursor.getString(1));
            } while (cursor.moveToNext());

        }
        cursor.close();
        m_workoutDbHelper.close();
        db.close();
        return columnNames;
    }

    public static int countRowsInDatabase(Context context, SQLiteDatabase db, String table_name, String cmd) {
        int iRow = 0;
        if (db == null) return 0;
        try {
            // Unlike countRows, cmd follows the table name directly and must bring its own space
            // and WHERE, e.g. " WHERE ID>5"; an empty cmd counts all rows.
            String select_sql = "SELECT count(*) FROM " + table_name + cmd;
            Cursor c = db.rawQuery(select_sql, null);
            if (c.moveToFirst()) {
                iRow = (int) c.getLong(0);
            }
            c.close();
        } catch (Exception e) {

            // The message may be null, so it is logged only when present.
            if (e.getMessage() != null)
                Log.i("GPSLogger", e.getMessage());
        }
        return iRow;
    }

    public static ArrayList<String> getTableNames(Context context, String dbname) {
        ArrayList<String> tableNames = new ArrayList<String>();
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return tableNames;
        // sqlite_master lists tables, indexes, views and triggers; the type filter keeps tables,
        // including SQLite's own sqlite_sequence made for AUTOINCREMENT.
        String sql_query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' ";
        Cursor cursor = db.rawQuery(sql_query, null);

        if (cursor.moveToFirst()) {
            do {
                tableNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        m_workoutDbHelper.close();
        db.close();

        return tableNames;
    }


}
