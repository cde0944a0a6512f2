/*
 * Moves per-session tables in workout.db named workout_<key> and nmea_<key> into the shared
 * workout and nmea tables. Each row is linked to the summary whose STARTTIME equals the key, and
 * then the old table is dropped. upgrade is the entry point: prepareTables lists and counts the
 * old tables, then the target tables are created and the helper and database fields are opened.
 * The private readers and inserters share those fields. A table that cannot be read is kept, while
 * one with no matching summary is dropped without its rows being copied.
 */
package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.NMEAData;

import java.util.ArrayList;

public class WorkoutMigrator {
    /**
     * helper and database are opened only inside upgrade, and every private reader and inserter
     * uses this handle, so the public migrate methods rely on upgrade having opened it first.
     */
    WorkoutDbHelper helper;
    SQLiteDatabase database;
    Context context;
    /**
     * Sum of the row counts of the tables kept by prepareTables.
     */
    int totalSize = 0;
    /**
     * Names of the tables in workout.db that start with workout_ or nmea_, filled by
     * prepareTables.
     */
    ArrayList<String> tableNames = new ArrayList<String>();
    long startTimeMs;
    long elapsedMs;
    ArrayList<CGPSPoint> points=new ArrayList<CGPSPoint>();

    public WorkoutMigrator(Context ctx) {
        this.context=ctx;

    }

    /**
     * Looks up the summary whose STARTTIME equals the key, bound as a parameter; returns the ID of
     * the first match, or -1 when none exists.
     */
    private int findSummaryId(Context ctx, String datetime_key) {
        String strSQL="SELECT * FROM summary where STARTTIME=?";
        Cursor cursor=database.rawQuery(strSQL, new String[]{datetime_key});
        int id=-1;
        if (cursor.moveToFirst() )
        {
            id = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        cursor=null;
        return id;
    }

    /**
     * Reads every row of an old per-session nmea table; TIMESTAMP is read as a double and cast to
     * long.
     */
    private ArrayList<NMEAData> loadNmeaRecords(Context ctx,String tableName) {
        ArrayList<NMEAData> lst=new ArrayList<NMEAData>();
        NMEAData d;
        Cursor cursor=null;
        try {
            String strSQL="SELECT * FROM " + tableName ;
            cursor=database.rawQuery(strSQL, null);
            if (cursor.moveToFirst() )
            {
                do
                {
                    d=new NMEAData();
                    d.time= (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP"));
                    d.sentence=cursor.getString(cursor.getColumnIndex("SENTENCE"));
                    lst.add(d);
                } while(cursor.moveToNext());
            }
            cursor.close();
            cursor=null;
        }
        catch (Exception ex)
        {
            Log.i("GPSLogger",ex.getMessage() );
            // null tells the caller the table could not be read, so it is kept
            if (cursor!=null) cursor.close();
            return null;
        }
        return lst;
    }

    /**
     * Reads an old per-session workout table into CGPSPoint objects; a null or empty name gives an
     * empty list, while a read error gives null.
     */
    private ArrayList<CGPSPoint> loadPoints(Context ctx,String tableName) {
        ArrayList<CGPSPoint> lst=new ArrayList<CGPSPoint>();
        if (tableName==null) return lst;
        if (tableName.length()==0) return lst;
        CGPSPoint point;
        Cursor cursor=null;
        try {
            String strSQL="SELECT * FROM " + tableName ;
            cursor=database.rawQuery(strSQL, null);
            if (cursor.moveToFirst() )
            {
                do
                {
                    point=new CGPSPoint(ctx);
                    point.time= cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                    point.latitude= cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    point.longitude= cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    point.altitude= cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                    point.speed= cursor.getDouble(cursor.getColumnIndex("SPEED"));
                    point.distance= cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
                    lst.add(point);
                } while(cursor.moveToNext());
            }
            cursor.close();
            cursor=null;
        }
        catch (Exception ex)
        {
            Log.i("GPSLogger",ex.getMessage() );
            // null tells the caller the table could not be read, so it is kept
            if (cursor!=null) cursor.close();
            return null;
        }
        return lst;
    }
    /**
     * For each workout_ table, the 14 characters after the prefix (indices 8 to 21) are taken as
     * the summary STARTTIME key; a name shorter than 22 characters makes substring throw. Rows are
     * copied only when a matching summary exists, but the old table is dropped either way, unless
     * it could not be read.
     */
    public void migrateWorkoutTables()
    {
        String name;
        String datetime;
        int id_summary;
        for (int i=0;i<tableNames.size();i++)
        {
            name=tableNames.get(i);
            if (name.startsWith("workout_"))
            {
                datetime=name.substring(8,22);
                points.clear();
                points=loadPoints(context, name);
                // An unreadable table is skipped without being dropped, and points is reset so it
                // is never left null.
                if (points==null) { points=new ArrayList<CGPSPoint>(); continue; }
                id_summary=findSummaryId(context, datetime);
                if (id_summary!=-1)
                    insertWorkoutPoints(context, points, id_summary);
                WorkoutDatabase.dropTable(context,"workout.db",name);
            }
        }
    }

    /**
     * Follows the same flow as migrateWorkoutTables for nmea_ tables, taking the key from indices
     * 5 to 18 after the five-character prefix.
     */
    public void migrateNmeaTables()
    {
        ArrayList<NMEAData> nmealst=new ArrayList<NMEAData>();
        String tableName;
        String datetime;
        int id_summary;
        for (int i=0;i<tableNames.size();i++)
        {
            tableName=tableNames.get(i);
            if (tableName.startsWith("nmea_"))
            {
                datetime=tableName.substring(5,19);
                nmealst.clear();
                nmealst=loadNmeaRecords(context, tableName);
                if (nmealst==null) { nmealst=new ArrayList<NMEAData>(); continue; }
                id_summary=findSummaryId(context, datetime);
                if (id_summary!=-1)
                    insertNmeaRecords(context, nmealst, id_summary);
                WorkoutDatabase.dropTable(context,"workout.db",tableName);
            }
        }
    }

    /**
     * Must run before the migrate methods, since they see only the names it keeps.
     */
    protected void prepareTables() {
        totalSize=0;
        tableNames = WorkoutDatabase.listTableNames(context,"workout.db");
        //Remove non-workout tables  ------------------------------------------
        for (int i=tableNames.size()-1;i>=0;i--)
        {
            String name=tableNames.get(i);
            // Walking backwards lets remove(i) run without skipping the element that slides into
            // index i.
            if ((name.startsWith("workout_")==false) && (name.startsWith("nmea_")==false))
            {
                tableNames.remove(i);
            }
        }
        //Count total size
        for (int i=0;i<tableNames.size();i++)
        {
            String tablename=tableNames.get(i);
            int nrows = WorkoutDatabase.countRows(context, tablename);
            totalSize += nrows;
        }
        // Start of the timing that logElapsed reports.
        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Runs the whole migration: lists and counts the old tables, creates the target tables, then
     * opens workout.db and migrates workout tables before nmea tables, closing the database
     * afterwards. createAllTables is called before the empty check, so the target tables exist
     * even when nothing needs migrating; in that case the elapsed time is not logged.
     */
    public void upgrade() {
        Log.v("GPSLogger","DB_upgrade_v1_to_v2 : start...");
        prepareTables();
        WorkoutDatabase.createAllTables(context);
        if (tableNames.size()==0) return ;
        helper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = helper.getWritableDatabase();
        if (helper == null || database == null) return ;
        long l=System.currentTimeMillis();
        migrateWorkoutTables();
        migrateNmeaTables();
        double d=System.currentTimeMillis()-l;
        Log.v("GPSLogger","Elapse mirgration DB = "+ (d/1000.0) + " s");
        database.close();
        helper.close();
        logElapsed();
    }

    protected void logElapsed() {
        // Elapsed time is measured from prepareTables, so it includes listing tables and counting
        // rows.
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("GPSLogger", "DB_upgrade_v1_to_v2 : " + elapsedMs + " ms");
    }

    /**
     * Copies points into the shared workout table in one transaction; HR is not in the column
     * list, so migrated rows get null there. A failure on any row rolls back the table's whole
     * batch, and the exception leaves the old table in place because dropTable is never reached.
     */
    private void insertWorkoutPoints(Context ctx, ArrayList<CGPSPoint> lst,int summary_id)
    {
        String strSQL="insert into workout (SUMMARY_ID,TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE)" + " " +
                "values(?,?,?,?,?,?,?)";
        Log.i("GPSLogger","insert workout table :\r\n" +strSQL );
        SQLiteStatement stmt;
        CGPSPoint point;
        stmt= database.compileStatement(strSQL);
        database.beginTransaction();
        try
        {
            for(int i=0;i<lst.size();i++)
            {
                point=lst.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);  //SUMMARY_ID
                stmt.bindDouble(2, (double)point.time);  //TIMESTAMP
                stmt.bindDouble(3,point.latitude);
                stmt.bindDouble(4,point.longitude);
                stmt.bindDouble(5,point.altitude);

                stmt.bindDouble(6,point.speed);
                stmt.bindDouble(7,point.distance);
                stmt.execute();
            }
            stmt.close();
            stmt=null;
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }

    }

    /**
     * Performs the same batched, single-transaction copy for NMEA sentences; time is bound as a
     * double, matching the DOUBLE TIMESTAMP column.
     */
    private void insertNmeaRecords(Context ctx, ArrayList<NMEAData> lst,int summary_id)
    {
        String strSQL="insert into nmea (SUMMARY_ID,TIMESTAMP ,SENTENCE)" + " " +
                "values(?,?,?)";
        Log.i("GPSLogger","insert workout table :\r\n" +strSQL );
        SQLiteStatement stmt;
        NMEAData data;
        stmt= database.compileStatement(strSQL);
        database.beginTransaction();
        try
        {
            for(int i=0;i<lst.size();i++)
            {
                data=lst.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);  //SUMMARY_ID
                stmt.bindDouble(2, data.time);  //TIMESTAMP
                stmt.bindString(3,data.sentence);
                stmt.execute();
            }
            stmt.close();
            stmt=null;
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }

    }

}
