/*
 * Static helpers create, read and fill the tables of the SQLite file session_tmp.db: a summary
 * table with one row per session, and workout, nmea, photo and photo_name tables whose rows point
 * at a summary through SUMMARY_ID. Methods that take only a Context open their own WorkoutDbHelper
 * and close it before returning. Methods that also take an SQLiteDatabase work on the caller's
 * open handle and leave closing to the caller. The create methods use IF NOT EXISTS, so
 * createTables can run at every start. Most readers catch SQL errors, log the message and return
 * what they collected so far.
 */
package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.NMEAData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class SessionDatabase {
    /**
     * Creates the five tables, naming the per-point table "workout". Each create method opens and
     * closes session_tmp.db by itself, so the five steps share no handle.
     */
    public static void createTables(Context ctx) {
        createSummaryTable(ctx);
        String name_workout="workout";
        createWorkoutTable(ctx,name_workout);
        createNmeaTable(ctx);
        createPhotoTable(ctx);
        createPhotoNameTable(ctx);
    }
    /**
     * The table name is concatenated into the SQL; createTables passes "workout", the name every
     * workout reader and inserter in this class queries. TIMESTAMP is declared DOUBLE, which is
     * why the readers cast it back to long.
     */
    public static void createWorkoutTable(Context ctx,String table_name) {
        Logout.log("GPSLogger","");
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            String strSQL="CREATE TABLE  IF NOT EXISTS " + table_name ;
            strSQL += "(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, LATITUDE  DOUBLE," +
                    " LONGITUDE DOUBLE, ALTIUDE  DOUBLE, SPEED  DOUBLE, DISTANCE  DOUBLE, HR INTEGER)";
            helper.execute(database,strSQL);

            helper.close();
            database.close();
        }
    }
    /**
     * Holds one photo name per row; insertPhotoName fills only PHOTO_NAME and leaves SUMMARY_ID
     * null.
     */
    public static void createPhotoNameTable(Context ctx)
    {
        Logout.log("GPSLogger","");
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            String strSQL="CREATE TABLE IF NOT EXISTS photo_name(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, PHOTO_NAME TEXT)";
            helper.execute(database,strSQL);

            helper.close();
            database.close();
        }
    }

    /**
     * Photo rows carry image data as BLOBs plus LAT/N_S and LNG/E_W text pairs; no method in this
     * class reads or writes this table.
     */
    public static void createPhotoTable(Context ctx)
    {
        Logout.log("GPSLogger","");
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            String strSQL="CREATE TABLE IF NOT EXISTS photo(ID INTEGER PRIMARY KEY AUTOINCREMENT, ";
            strSQL += "SUMMARY_ID INTEGER, PHOTO BLOB, THUNMNAIL BLOB, ORIENTATION INTEGER, PHOTO_M BLOB, ";
            strSQL += "DATETIME TEXT, LAT TEXT, N_S TEXT, LNG TEXT, E_W TEXT)";
            helper.execute(database,strSQL);

            helper.close();
            database.close();
        }
    }
    /**
     * One row per session: insertSummary fills only STARTTIME_MS and STARTTIME, while getSummaries
     * reads every column back, with NMEA stored as an integer and read as a flag.
     */
    public static void createSummaryTable(Context ctx)
    {
        Logout.log("GPSLogger","");
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            String strSQL="CREATE TABLE IF NOT EXISTS summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "STARTTIME_MS INTEGER, " +
                    "STARTTIME TEXT, " +
                    "DURATION  DOUBLE, "+
                    "DISTANCE  DOUBLE, "+
                    "AVG_SPEED DOUBLE, "+
                    "ELEVATION_GAIN  DOUBLE," +
                    " ELEVATION_LOSS  DOUBLE," +
                    " CALORIE  DOUBLE," +
                    " SPORTTYPE  INTEGER, " +
                    "GMAP TEXT, " +
                    "NOTE TEXT, " +
                    "GMAP_L TEXT, "+
                    "NMEA integer, "+
                    "WORKOUT_SIZE integer, "+
                    "NMEA_SIZE integer)";
            helper.execute(database,strSQL);

            helper.close();
            database.close();
        }
    }

    /**
     * Reads every summary row in storage order (there is no ORDER BY) into SummaryData objects; an
     * empty table gives an empty list, and SQL errors are not caught here but reach the caller.
     */
    public static ArrayList<SummaryData> getSummaries(Context ctx) {
        String tablename="summary";
        ArrayList<SummaryData> lst=new ArrayList<SummaryData>();
        WorkoutDbHelper  helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getReadableDatabase();
        Cursor cursor;
        if (database!=null)
        {
            String strSQL="SELECT * FROM " + tablename;
            cursor= database.rawQuery(strSQL,null);
            if (cursor.moveToFirst() )
            {
                do
                {
                    // The NMEA column becomes true only when it holds exactly 1; 0 or any other
                    // value gives false.
                    SummaryData d=new SummaryData( cursor.getInt(cursor.getColumnIndex("ID")),
                            cursor.getString(cursor.getColumnIndex("STARTTIME")),
                            cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                            cursor.getDouble(cursor.getColumnIndex("DURATION")),
                            cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                            cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                            cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                            cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                            cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                            cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                            cursor.getString(cursor.getColumnIndex("GMAP")),
                            cursor.getString(cursor.getColumnIndex("NOTE")),
                            cursor.getString(cursor.getColumnIndex("GMAP_L")),
                            1==cursor.getInt(cursor.getColumnIndex("NMEA")),
                            cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                            cursor.getInt(cursor.getColumnIndex("NMEA_SIZE")));


                    lst.add(d);
                } while(cursor.moveToNext());

            }
            cursor.close(); cursor=null;

            helper.close(); helper=null;
            database.close(); database=null;
        }
        return lst;
    }

    /**
     * Runs SELECT * FROM nmea with from, where and orderby appended as raw text, so each part must
     * bring its own leading space, e.g. where=" where SUMMARY_ID=3" and orderby=" order by
     * TIMESTAMP"; pass "" for an unused part. The caller's database stays open.
     */
    public static ArrayList<NMEAData> loadNmeaData(Context ctx,SQLiteDatabase database, String from, String where, String orderby) {
        Cursor cursor = null;
        ArrayList<NMEAData> lst=new ArrayList<NMEAData>();
        if (database==null) return lst;

        try {
            String strSQL = "SELECT * FROM nmea" + from + where + orderby;
            cursor = database.rawQuery(strSQL, null);
            if (cursor.moveToFirst() )
            {
                do {
                    // TIMESTAMP is declared DOUBLE but read with getLong, so any fractional part
                    // is dropped.
                    NMEAData sentence = new NMEAData(cursor.getLong(cursor.getColumnIndex("TIMESTAMP")),
                            cursor.getString(cursor.getColumnIndex("SENTENCE")));
                    lst.add(sentence);
                } while (cursor.moveToNext());
            }
            cursor.close(); cursor=null;

        } catch(Exception ex) {
            // On error the message is logged, and the rows read before the failure are still
            // returned.
            if (ex.getMessage()!=null)
                Log.i("GPSLogger",ex.getMessage() );
        }
        return lst;
    }

    /**
     * Returns the last row of the named table as a CGPSPoint with time, position and altitude set.
     * It returns null when the name is null or empty, the table is empty or the query fails.
     * Without ORDER BY, "last" means the final row in the order SQLite returns them.
     */
    public static CGPSPoint getLastPoint(Context ctx,String tablename ) {
        if (tablename==null) return null;
        if (tablename.length()==0) return null;
        CGPSPoint point=null;
        WorkoutDbHelper  helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getReadableDatabase();
        Cursor cursor;
        if (database!=null)
        {
            try {
                String strSQL = "SELECT * FROM " + tablename;
                cursor = database.rawQuery(strSQL, null);
                if (cursor.moveToLast()) {
                        point=new CGPSPoint(ctx);
                        point.time = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                        point.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                        point.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                        point.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                }
                cursor.close();
                cursor=null;
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.i("GPSLogger", ex.getMessage());
            }

            helper.close(); helper=null;
            database.close(); database=null;
        }
        return point;
    }

    /**
     * Each NMEA sentence is stored as text, together with its TIMESTAMP and the owning SUMMARY_ID.
     */
    public  static void createNmeaTable(Context ctx) {
        Logout.log("GPSLogger","");
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            String strSQL="CREATE TABLE IF NOT EXISTS nmea(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, SENTENCE  TEXT)";
            helper.execute(database,strSQL);

            helper.close();
            database.close();
        }
    }
    /**
     * Inserts every sentence with one compiled statement inside a single transaction. A failure
     * part way skips setTransactionSuccessful, so endTransaction rolls back the whole batch. An
     * empty list returns before any statement is compiled.
     */
    public static void insertNmeaData(Context ctx,SQLiteDatabase database, ArrayList<NMEAData> lst,int session_id )
    {
        if (database==null) return ;
        if (lst.size()==0) return;
        SQLiteStatement stmt;
        String strSQL="insert into nmea (SUMMARY_ID, TIMESTAMP ,SENTENCE) values(?,?,?)";
        try {
            stmt = database.compileStatement(strSQL);
            database.beginTransaction();
            for (int i = 0; i < lst.size(); i++) {
                NMEAData data = lst.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, session_id);  //SUMMARY_ID
                stmt.bindDouble(2, data.time);
                stmt.bindString(3, data.sentence);
                stmt.execute();
            }
            stmt.close(); stmt=null;
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }

    }
    /**
     * Loads all workout rows whose SUMMARY_ID equals summary_db_id, using its own connection.
     * loadWorkoutSubsample calls it with -1 for small tables, which matches only rows stored with
     * SUMMARY_ID -1.
     */
    public static ArrayList<WorkoutData> loadWorkoutsBySummary(Context ctx, int summary_db_id) {
        String tablename="workout";
        Cursor cursor = null;
        ArrayList<WorkoutData> lst=new ArrayList<WorkoutData>();
        WorkoutDbHelper  helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getReadableDatabase();
        if (database!=null)
        {
            try {
                String strSQL = "SELECT * FROM " + tablename + " where summary_id=" + summary_db_id;

                cursor = database.rawQuery(strSQL, null);
                if (cursor.moveToFirst() )
                {
                    do {
                        WorkoutData point = new WorkoutData();
                        point.id = cursor.getLong(cursor.getColumnIndex("ID"));
                        point.summaryId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
                        // TIMESTAMP is read as a double and cast to long, truncating toward zero,
                        // e.g. 1.5 becomes 1.
                        point.setRecord((long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                                cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                                cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                                cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                                cursor.getInt(cursor.getColumnIndex("HR")),
                                cursor.getDouble(cursor.getColumnIndex("SPEED")),
                                cursor.getDouble(cursor.getColumnIndex("DISTANCE")) );

                        lst.add(point);
                    } while(cursor.moveToNext());

                }
                cursor.close();
                cursor=null;

            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }

            helper.close(); helper=null;
            database.close(); database=null;
        }
        return lst;
    }

    /**
     * Builds its query from raw text the same way as loadNmeaData, but on the workout table, and
     * fills the WorkoutData fields directly instead of through setRecord. The caller owns and
     * closes database.
     */
    public static ArrayList<WorkoutData> loadWorkoutsQuery(Context ctx,SQLiteDatabase database, String from, String where, String orderby) {
        WorkoutData d;
        Cursor cursor = null;
        ArrayList<WorkoutData> lst=new ArrayList<WorkoutData>();
        if (database==null) return lst;

        try {
            String strSQL = "SELECT * FROM " + "workout" + from + where + orderby;
            cursor = database.rawQuery(strSQL, null);
            if (cursor.moveToFirst() )
            {
                do {
                    d = new WorkoutData();
                    d.id = cursor.getLong(cursor.getColumnIndex("ID"));
                    d.summaryId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
                    d.time= (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP"));
                    d.latitude= cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    d.longitude=cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    d.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                    d.speed=cursor.getDouble(cursor.getColumnIndex("SPEED"));
                    d.distance=cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
                    d.heartRate = cursor.getInt(cursor.getColumnIndex("HR"));
                    lst.add(d);
                } while(cursor.moveToNext());

            }
            cursor.close();
            cursor=null;

        } catch (Exception ex) {
            if (ex.getMessage()!=null)
                Log.i("GPSLogger", ex.getMessage());
        }
        return lst;
    }

    /**
     * Picks n_data rows spread evenly through the workout table, reading each one with its own
     * LIMIT 1 OFFSET query. The step is total_rows/(n_data-1), each offset is the truncated
     * running sum, and the last offset is forced to the final row. For total_rows=10 and n_data=4
     * the step is 3.33 and the offsets are 0, 3, 6 and 9. An n_data below 2 returns an empty list.
     */
    public static ArrayList<WorkoutData> loadWorkoutSubsample(Context ctx, int min_datasize, int n_data)
    {
        ArrayList<WorkoutData> lst=new ArrayList<WorkoutData>();
        WorkoutData d;
        WorkoutDbHelper helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database==null) return lst;
        if (n_data<2) { helper.close(); database.close(); return lst; }

        Cursor cursor = null;
        String tablename = "workout";
        String condition=" id>0";
        // The row count comes from DatabaseUtils.countRows over rows with id>0, a separate call
        // from this method's open handle.
        int total_rows = DatabaseUtils.countRows(ctx, "session_tmp.db", tablename, condition);
        double delta = total_rows / (double) (n_data - 1);

        int offset = 0;
        // Tables smaller than min_datasize are not sampled; instead this connection is closed and
        // every row with SUMMARY_ID -1 is loaded through loadWorkoutsBySummary.
        if (total_rows < min_datasize) {
            helper.close(); helper=null;
            database.close(); database=null;
            return loadWorkoutsBySummary(ctx, -1);
        }

        double offset_dbl = 0;
        for (int i = 0; i < n_data; i++) {
            // the last sample always takes the final row
            if (i == n_data - 1) offset = total_rows - 1;
            if (cursor != null) cursor.close();
            try {
                // Rows are addressed by their position in the unordered SELECT, not by ID, so gaps
                // in ID values do not shift the samples.
                String strSQL = "SELECT * FROM " + tablename + " limit 1  offset " + offset;
                cursor = database.rawQuery(strSQL, null);
                if (cursor.moveToFirst() == false) {
                    cursor.close();
                    cursor = null;
                }

            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
                cursor = null;
            }
            // A missing or failed row ends the sampling early and returns what was collected so
            // far.
            if (cursor == null) { helper.close(); database.close(); return lst; }

            d = new WorkoutData();
            d.id = cursor.getLong(cursor.getColumnIndex("ID"));
            d.summaryId = cursor.getLong(cursor.getColumnIndex("SUMMARY_ID"));
            d.setRecord((long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                    cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                    cursor.getInt(cursor.getColumnIndex("HR")),
                    cursor.getDouble(cursor.getColumnIndex("SPEED")),
                    cursor.getDouble(cursor.getColumnIndex("DISTANCE")) );
            lst.add(d);
            // The running sum is kept as a double so fractional steps add up; with a step of 2.5
            // the offsets come out as 2, 5, 7 rather than the 2, 4, 6 that truncating each step
            // would give.
            offset_dbl += delta;
            offset = (int) offset_dbl;
        }

        // Cursors from earlier iterations are closed in the loop; the last one is closed here.
        if (cursor!=null) cursor.close(); cursor=null;
        helper.close(); helper=null;
        database.close(); database=null;
        Log.v("GPSLogger","Read_Workout_Table_V2_subsample : " + lst.size());
        return lst;
    }

    /**
     * Inserts a summary row that holds only the start time in milliseconds and its text key,
     * leaving the other columns null. STARTTIME is the key WorkoutMigrator matches table-name
     * timestamps against. Returns the new row ID, which SUMMARY_ID columns refer to, or -1 when
     * database or d is null or the insert fails.
     */
    public static long insertSummary(Context ctx,SQLiteDatabase database, SummaryData d) {
        if (database==null) return -1;
        if (d==null) return -1;
        String tablename="summary";
        ContentValues cv = new ContentValues();
        cv.put("STARTTIME_MS", d.timestamp);
        cv.put("STARTTIME", d.timestampKey);
        long id=database.insert(tablename, null, cv);
        return id;


    }

    /**
     * Writes all points in one transaction with a single compiled statement; if any row fails,
     * endTransaction runs without setTransactionSuccessful and rolls back every row. Speed and
     * distance are rounded on the caller's objects before binding, so the list passed in is
     * changed as well.
     */
    public static void insertWorkouts( Context ctx, SQLiteDatabase database, ArrayList<WorkoutData> lst, int summary_id) {
        if (database == null) return;
        SQLiteStatement stmt;
        String strSQL ="insert into workout (\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE,HR) values(?,?,?,?,?,?,?,?)";
        stmt = database.compileStatement(strSQL);
        database.beginTransaction();
        try {
            for (int i = 0; i < lst.size(); i++) {
                WorkoutData data = lst.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);  //SUMMARY_ID
                stmt.bindDouble(2, (double) data.time);
                stmt.bindDouble(3, data.latitude);
                stmt.bindDouble(4, data.longitude);
                stmt.bindDouble(5, data.altitude);
                // Rounds half up to one decimal, e.g. 12.36 becomes 12.4 and 12.34 becomes 12.3;
                // the next line keeps three decimals of distance, so 1.23456 becomes 1.235.
                data.speed = (int) (data.speed * 10 + 0.5) / 10.0;
                data.distance = (int) (data.distance * 1000 + 0.5) / 1000.0;
                stmt.bindDouble(6, data.speed);
                stmt.bindDouble(7, data.distance);
                stmt.bindLong(8, data.heartRate);

                stmt.execute();
            }
            stmt.close();
            stmt = null;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every PHOTO_NAME in storage order from the caller's open database; errors are
     * logged, and whatever was read before them is returned.
     */
    public static ArrayList<String> getPhotoNames(Context ctx,SQLiteDatabase database) {

        ArrayList<String> lst=new ArrayList<String>();
        if (database==null) return lst;

        try {
            String strSQL = "SELECT * FROM photo_name" ;
            Cursor cursor = database.rawQuery(strSQL, null);
            if (cursor.moveToFirst() )
            {
                do {
                    lst.add(cursor.getString(cursor.getColumnIndex("PHOTO_NAME")));
                } while (cursor.moveToNext());
            }
            cursor.close(); cursor=null;

        } catch(Exception ex) {
            if (ex.getMessage()!=null)
                Log.i("GPSLogger",ex.getMessage() );
        }
        return lst;
    }

    /**
     * Opens its own connection and inserts a row with only PHOTO_NAME set. Returns the new row ID,
     * or -1 when no database could be opened or the insert fails.
     */
    public static long insertPhotoName(Context ctx,String photo_name)
    {
        WorkoutDbHelper  helper=new WorkoutDbHelper(ctx, "session_tmp.db", null, 1);
        SQLiteDatabase database= helper.getWritableDatabase();
        if (database!=null)
        {
            ContentValues cv = new ContentValues();
            cv.put("PHOTO_NAME", photo_name);
            long id=database.insert("photo_name", null, cv);

            database.close(); database=null;
            helper.close(); helper=null;
            return id;
        }
        return -1;
    }
}
