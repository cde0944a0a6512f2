/*
 * Wraps SQLiteOpenHelper so callers open a database by file name and version and run raw SQL
 * through execute.
 */
package com.norritec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {
    public String createSql = "";

    public WorkoutDbHelper(Context context, String dbfile, SQLiteDatabase.CursorFactory cursorFactory, int db_ver_code) {
        super(context, dbfile, cursorFactory, db_ver_code);

    }

    public void execute(SQLiteDatabase db, String s) {
        db.execSQL(s);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // While createSql stays empty, a newly created database file gets no tables here; set it
        // before the first open to have it run.
        if (createSql.isEmpty()) return;
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
