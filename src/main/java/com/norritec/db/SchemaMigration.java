/*
 * Adds one column by running ALTER TABLE with cmd as the column definition, e.g. table photo and
 * cmd "LAT REAL" give "alter table photo add column LAT REAL". It opens and closes its own helper
 * for the named file.
 */
package com.norritec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SchemaMigration {
    public static void addColumn(Context context, String dbname, String table_name, String cmd) {
        WorkoutDbHelper m_workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = m_workoutDbHelper.getReadableDatabase();
        if (db == null) return;
        String sql = "alter table " + table_name + " add column " + cmd;
        m_workoutDbHelper.execute(db, sql);
        m_workoutDbHelper.close();
        db.close();
    }

}
