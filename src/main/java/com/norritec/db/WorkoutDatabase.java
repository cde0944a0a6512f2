/*
 * Static helpers over SQLite database files, mostly "workout.db", reached through WorkoutDbHelper:
 * they create and extend the summary, workout, photo and nmea tables, read summaries, workout
 * track points and photo ids, count and delete rows, and build indexes. Each method opens its own
 * helper and database, runs SQL assembled by string concatenation, then closes both before
 * returning. When the database cannot be opened, a method returns an empty list, zero, null or -1.
 * setupDatabase is the entry point that creates tables, then adds extra columns, then builds
 * indexes, in that order. Many readers catch exceptions and log them under "GPSLogger", so a
 * failed query gives a partial or empty result instead of throwing.
 */
package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.RecordSummary;
import com.norritec.misc.FileHelper;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class WorkoutDatabase {


    /**
     * Creates the summary table only when it is absent, so existing rows are kept.
     */
    public static void ensureSummaryTable(Context context)
    {
        createSummaryTable(context);
    }

    /**
     * Reads the summary row with the given ID from workout.db into a SummaryData, or returns null
     * when the database can't be opened or no row matches. The row must carry every column read
     * below, including GMAP, NOTE and GMAP_L, which the ensure...Column methods add to the base
     * summary table.
     */
    public static SummaryData loadSummary(Context context, int id)
    {
        SummaryData summaryData = null;
        String TABLENAME="summary";
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return summaryData;

        String query = "SELECT * FROM " + TABLENAME + " where ID=" + id  ;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // Only the stored integer 1 in NMEA maps to true; 0 or any other value gives
                // false.
                summaryData = new SummaryData(cursor.getInt( cursor.getColumnIndex("ID") ),
                        cursor.getString( cursor.getColumnIndex("STARTTIME") ),
                        cursor.getLong( cursor.getColumnIndex("STARTTIME_MS") ),
                        cursor.getDouble( cursor.getColumnIndex("DURATION") ),
                        cursor.getDouble( cursor.getColumnIndex("DISTANCE") ),
                        cursor.getDouble( cursor.getColumnIndex("AVG_SPEED") ),
                        cursor.getDouble( cursor.getColumnIndex("ELEVATION_GAIN") ),
                        cursor.getDouble( cursor.getColumnIndex("ELEVATION_LOSS") ),
                        cursor.getDouble( cursor.getColumnIndex("CALORIE") ),
                        cursor.getInt( cursor.getColumnIndex("SPORTTYPE") ),
                        cursor.getString( cursor.getColumnIndex("GMAP") ),
                        cursor.getString( cursor.getColumnIndex("NOTE") ),
                        cursor.getString( cursor.getColumnIndex("GMAP_L") ),
                        1 == cursor.getInt( cursor.getColumnIndex("NMEA") ),
                        cursor.getInt( cursor.getColumnIndex("WORKOUT_SIZE") ) ,
                        cursor.getInt( cursor.getColumnIndex("NMEA_SIZE") )
                        );
            }
            cursor.close();
        }

        workoutDbHelper.close();
        db.close();
        return summaryData;
    }

    /**
     * Returns count(*) for the named table in workout.db, narrowed from long to int, or 0 when the
     * database can't be opened or the query fails; a failure's message is also shown in a long
     * Toast.
     */
    public static int countRows(Context context, String table_name)
    {
        int rowCount = 0;
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return rowCount;

        try {
            String query = "SELECT count(*) FROM " + table_name;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    rowCount = (int) cursor.getLong(0);
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("GPSLogger", e.getMessage());
        }
        workoutDbHelper.close();
        db.close();
        return rowCount;
    }


    /**
     * Finds the earliest and latest summaries in the named database file by STARTTIME_MS. Example:
     * summaries starting at 1000, 5000 and 3000 ms give start as the 1000 row and end as the 5000
     * row. Returns null when the database can't be opened or holds no summary with id>0.
     */
    public static RecordSummary loadSummaryRange( Context context, String db_name )
    {
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, db_name, null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return null;
        RecordSummary range = new RecordSummary();
        // The count comes from DatabaseUtils.countRows, which this method calls with the file
        // name, not from this class's countRows.
        range.count = DatabaseUtils.countRows(context,db_name, "summary", "id>0");

        if (range.count==0)
        {
            workoutDbHelper.close();
            db.close();
            return null;
        }
        // Reuses the connection opened above, since querySummaries does not open one; the rows it
        // returns carry only rowId and timestamp, so start and end hold just those two fields.
        ArrayList<SummaryData> list = WorkoutDatabase.querySummaries(context,db,"","order by STARTTIME_MS ASC","limit 1","");
        if (list.size()!=0) range.start= list.get(0);
        list = WorkoutDatabase.querySummaries(context,db,"","order by STARTTIME_MS DESC","limit 1","");
        if (list.size() !=0  ) range.end = list.get(0);
        workoutDbHelper.close();
        db.close();
        return range;
    }

    /**
     * Reads summary rows through a caller-owned connection, which is left open. The four string
     * arguments are pasted into the SQL in that order, so each must be a complete fragment such as
     * "where ID>5", "order by ...", "limit 1", or empty.
     */
    public static ArrayList<SummaryData> querySummaries(Context context, SQLiteDatabase db, String where,String order_str, String pagination_str, String  nmea_included_str)
    {
        ArrayList<SummaryData> arraylist_summary = new ArrayList<>();
        if (db==null) return arraylist_summary;


        // With no order given, newest STARTTIME comes first; STARTTIME is a TEXT column, so this
        // compares the stored strings.
        if (0==order_str.length()) order_str = " order by STARTTIME desc";

        // now query summary table
        try {
            String query = "SELECT * FROM summary " + where + "  " + order_str + "  " + pagination_str + "  " + nmea_included_str + " ";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        SummaryData summaryData = new SummaryData(context);
                        summaryData.rowId = cursor.getInt(cursor.getColumnIndex("ID"));
                        // STARTTIME_MS is read as a double and truncated to long.
                        summaryData.timestamp = (long) cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS"));
                         arraylist_summary.add(summaryData);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // On failure the rows collected before the error are still returned.
            Log.i("GPSLogger", e.getMessage());
        }
        return arraylist_summary;
    }

    // read workout table, picking target_records rows at regular intervals
    // from the first to the last record of the summary
    public static ArrayList<WorkoutData> loadSubsampledWorkouts(Context context, int id, int full_sq_threshold, int target_records)
    {
        ArrayList<WorkoutData> al = new ArrayList<>();
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return al;

        // At least two samples are needed, one at each end of the track; fewer gives an empty
        // list.
        if (target_records<2) { workoutDbHelper.close(); db.close(); return al; } // try reading 2 record. if only number<2, end

        // loadSummary opens its own connection to the same file; the summary supplies workoutSize,
        // the row count that spaces the samples.
        SummaryData summary = loadSummary(context,id);
        if (summary==null) { workoutDbHelper.close(); db.close(); return al; }

        // summary.workoutSize is used as the number of workout rows for this summary. Example: with
        // 1000 rows and target_records 11, delta_row is 100.
        double delta_row = summary.workoutSize/(double)(target_records-1);

        //if number of records (summary.workoutSize) < full_sq_threshold , load all
        if (summary.workoutSize<full_sq_threshold)
        {
            // close database to load record.
            workoutDbHelper.close();
            db.close();
            // Short tracks skip subsampling: this connection is closed first, and loadWorkouts
            // opens a new one and reads every row.
            return loadWorkouts(context,id);
        }

        // Samples start at row offset 0; current_index keeps the unrounded position so rounding
        // errors don't add up.
        double current_index = 0;
        int offset = 0;
        Cursor cursor=null;


        // Example with workoutSize 10 and target_records 4: delta_row is 3.333, offsets become 0,
        // 3, 6, and the last sample is pinned to 9. With 1000 rows and 11 samples the offsets are
        // 0, 100, up to 900, then 999.
        for (int i=0; i<target_records; i++)
        {
            // The last sample always takes the final row, workoutSize - 1, so the end point is
            // never lost to rounding and the offset never runs one past the end.
            if (i==target_records-1)
                offset = summary.workoutSize - 1;

            // Only one cursor is held at a time; the previous sample's cursor is closed before the
            // next query.
            if (cursor!=null) cursor.close();
            try {
                // LIMIT 1 OFFSET picks a single row by position among this summary's rows; the
                // query has no ORDER BY, so positions follow the order in which SQLite returns the
                // rows.
                String query = "SELECT * FROM workout where summary_id=" + id + " limit 1  offset " + offset;
                cursor = db.rawQuery(query, null);
                // An empty result is handled like a failed query, ending sampling with the samples
                // read so far.
                if (!cursor.moveToFirst()) {

                    cursor.close();
                    cursor = null;
                }
            }
            catch (Exception e)
                {
                    Log.i("GPSLogger",e.getMessage());
                    cursor = null;
                }

            // query failed or no row found, stop here
            if (cursor==null) { workoutDbHelper.close(); db.close(); return al; }

            // generate data and add to arraylist
            WorkoutData workout = new WorkoutData();
            // TIMESTAMP is stored as DOUBLE and truncated to long; the column names match the
            // CREATE TABLE in createWorkoutTable as written.
            workout.setRecord( (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                    cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                    cursor.getInt(cursor.getColumnIndex("HR")),
                    cursor.getDouble(cursor.getColumnIndex("SPEED")),
                    cursor.getDouble(cursor.getColumnIndex("DISTANCE")) );
            al.add(workout);

            // search for next
            current_index  += delta_row;
            // The offset is the accumulated index truncated, so steps of 3.333 give 3, 6 and not
            // 3, 6, 9, 12 from a rounded step.
            offset = (int)(current_index);

        }

        // Closes the final sample's cursor, which the loop leaves open.
        if (cursor!=null) cursor.close();
        workoutDbHelper.close();
        db.close();

        Log.v("GPSLogger", "Read_Workout_Table_V2_subsample : " + al.size());
        return al;
    }

    /**
     * Reads every workout row whose summary_id matches, in the order SQLite returns them. Gives an
     * empty list when the database can't be opened or nothing matches, and a partial list if
     * reading fails part way.
     */
    public static ArrayList<WorkoutData> loadWorkouts( Context context,int id )
    {
        ArrayList<WorkoutData> al = new ArrayList<>();

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return al;

        try {
            String query = "SELECT * FROM workout where summary_id=" + id ;
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        WorkoutData workout = new WorkoutData();
                        workout.setRecord( (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP")),
                                cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                                cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                                cursor.getDouble(cursor.getColumnIndex("ALTIUDE")),
                                cursor.getInt(cursor.getColumnIndex("HR")),
                                cursor.getDouble(cursor.getColumnIndex("SPEED")),
                                cursor.getDouble(cursor.getColumnIndex("DISTANCE"))  );
                        al.add(workout);

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.i("GPSLogger",e.getMessage());
        }
        workoutDbHelper.close();
        db.close();
        return al;
    }

    // get summary records photo ID
    public static ArrayList<Integer> loadPhotoIds(Context context, int summary_id)
    {
        ArrayList<Integer> al = new ArrayList<>();
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return null;

        String query = "select ID from photo where summary_id=" + summary_id;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int _id = cursor.getInt(0);
                        al.add(new Integer( _id) );

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        }
        catch (Exception e)
        {
            // On failure the message is shown in a long Toast and the ids read so far are
            // returned.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("GPSLogger", e.getMessage());

        }

        workoutDbHelper.close();
        db.close();

        return al;

    }

    /**
     * Drops the named table from the named database file; IF EXISTS makes a missing table a no-op
     * in SQL.
     */
    public static void dropTable(Context context, String dbname, String tablename)
    {
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;
        String sql = "DROP TABLE IF EXISTS " + tablename;
        workoutDbHelper.execute(sqlitedatabase, sql);
        sqlitedatabase.close();
        workoutDbHelper.close();
    }

    public static void createAllTables(Context context)
    {
        // summary, workout, photo and nmea tables
        ensureSummaryTable(context);
        createWorkoutTable(context);
        createPhotoTable(context);
        createNmeaTable(context);

        // alter tables photo and summary, add extra columns if not exist
        ensurePhotoColumns(context);
        // The column checks run only after the tables exist, since they read each table's columns
        // and then ALTER it.
        ensureGmapColumn(context);
        ensureNoteColumn(context);
        ensureGmapLColumn(context);
    }

    /**
     * One nmea row per stored sentence, linked to its summary by SUMMARY_ID and indexed on that
     * column by createIndexes.
     */
    public static void createNmeaTable(Context context)
    {
        Logout.log("GPSLogger", "");
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;
        workoutDbHelper.execute(sqlitedatabase, "CREATE TABLE IF NOT EXISTS nmea(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, SENTENCE  TEXT)");
        workoutDbHelper.close();
        sqlitedatabase.close();
    }

    // create photo table if not exist
    public static void createPhotoTable(Context context)
    {
        Logout.log("GPSLogger", "");
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;
        // ORIENTATION and PHOTO_M are not part of this definition; ensurePhotoColumns adds them
        // afterwards.
        workoutDbHelper.execute(sqlitedatabase, "CREATE TABLE IF NOT EXISTS photo(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, PHOTO BLOB, THUNMNAIL BLOB)");
        workoutDbHelper.close();
        sqlitedatabase.close();

    }

    // create summary table if not exist
    public static void createSummaryTable(Context context)
    {
        Logout.log("GPSLogger", "");
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;
        // GMAP, NOTE and GMAP_L are not created here; the ensure...Column methods add them, and
        // loadSummary reads them.
        workoutDbHelper.execute(sqlitedatabase, "CREATE TABLE IF NOT EXISTS summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT, DURATION  DOUBLE, DISTANCE  DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN  DOUBLE, ELEVATION_LOSS  DOUBLE, CALORIE  DOUBLE, SPORTTYPE  INTEGER)");
        workoutDbHelper.close();
        sqlitedatabase.close();
    }

    public static void createWorkoutTable(Context context)
    {
        Logout.log("GPSLogger", "");
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;
        // Each track point links to its summary through SUMMARY_ID, the column the summary_id
        // queries filter on and createIndexes indexes.
        workoutDbHelper.execute(sqlitedatabase, "CREATE TABLE IF NOT EXISTS workout(ID INTEGER PRIMARY KEY AUTOINCREMENT, SUMMARY_ID INTEGER, TIMESTAMP DOUBLE, LATITUDE  DOUBLE, LONGITUDE DOUBLE, ALTIUDE  DOUBLE, SPEED  DOUBLE, DISTANCE  DOUBLE, HR INTEGER)");
        workoutDbHelper.close();
        sqlitedatabase.close();

    }

    /**
     * Returns the name of each index listed in sqlite_master for workout.db.
     */
    public static ArrayList<String> listIndexNames(Context context)
    {
        ArrayList<String> record_tablelist = new ArrayList<>();
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db == null) return record_tablelist;

        String query = "SELECT * FROM sqlite_master WHERE type = 'index' ";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String index_name = cursor.getString(cursor.getColumnIndex("name"));
                    record_tablelist.add(index_name);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
         workoutDbHelper.close();
        db.close();
        return record_tablelist;
    }

    public static ArrayList<String> listColumns(Context context, String tablename)
    {
        ArrayList<String> record_tablelist = new ArrayList<>();
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db == null) return record_tablelist;

        String query = "PRAGMA table_info( " + tablename + " )";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String column_name = cursor.getString(1);
                    record_tablelist.add(column_name);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        workoutDbHelper.close();
        db.close();
        return record_tablelist;
    }

    public static ArrayList<String> listTableNames(Context context, String dbname)
    {
        ArrayList<String> record_tablelist = new ArrayList<>();
        // A null or empty file name returns the empty list without opening any database.
        if (dbname==null) return record_tablelist;
        if (0==dbname.length()) return record_tablelist;

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db == null) return record_tablelist;


        try {
            String query = "SELECT name FROM sqlite_master WHERE type='table'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String table_name = cursor.getString(cursor.getColumnIndex("name"));
                        record_tablelist.add(table_name);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // ignored, return what was read so far
        }

        workoutDbHelper.close();
        db.close();
        return record_tablelist;
    }

    /**
     * Checks the named database file, through DatabaseUtils and FileHelper.containsAllIgnoreCase,
     * for a summary table and for the ten columns that createSummaryTable defines. It does not
     * look for the columns that are added later.
     */
    public static boolean isSummaryTableValid(Context context, String dbname)
    {
        ArrayList<String> table_list = DatabaseUtils.getTableNames(context,dbname);

        if (!FileHelper.containsAllIgnoreCase(table_list, new String[]{"summary"}))  // summary table not valid
            return false;

        ArrayList<String> column_names = DatabaseUtils.getColumnNames(context, dbname, "summary");
        if (!FileHelper.containsAllIgnoreCase(column_names, new String[]{"ID",
                "STARTTIME_MS",
                "STARTTIME",
                "DURATION",
                "DISTANCE",
                "AVG_SPEED",
                "ELEVATION_GAIN",
                "ELEVATION_LOSS",
                "CALORIE",
                "SPORTTYPE"}))
            return false;

        return true;
    }

    // load total duration and distance. return in TotalsData class
    // where : appended directly after "from summary", e.g. " where ..." or empty
    public static TotalsData loadTotals(Context context, String where)
    {
        TotalsData totalsData = new TotalsData();

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        // If the database can't be opened, the caller gets a TotalsData with both totals at zero.
        if (db==null) return totalsData;

        try {
            // The where text is appended with no separator, so a non-empty value must start with a
            // space. An aggregate with no GROUP BY yields one row, so the loop body runs once.
            String query = "SELECT sum(duration), sum(distance) from summary" + where;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        totalsData = new TotalsData();
                        totalsData.duration = cursor.getDouble(0);
                        totalsData.distance = cursor.getDouble(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
            Log.i("GPSLogger", e.getMessage());
        }
        workoutDbHelper.close();
        db.close();
        return totalsData;
    }


    // count number of rows in single table that match where clause
    public static int countWhere(Context context, String table, String where)
    {
        int sum = 0;
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = workoutDbHelper.getReadableDatabase();
        if (db==null) return sum;

        try {
            // single table counting.
            String query = "SELECT count(*) FROM " + table + " where " + where;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sum = (int) cursor.getLong(0);
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
            Log.i("GPSLogger", e.getMessage());
        }
        workoutDbHelper.close();
        db.close();
        return sum;
    }

    /**
     * Runs ALTER TABLE ... ADD with the given text, which must be a column name plus type such as
     * "NOTE TEXT".
     */
    public static void addColumn(Context context, String table, String col_definition_str)
    {

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;

        String query = "alter table " + table + " add " + col_definition_str;
        workoutDbHelper.execute(sqlitedatabase, query);

        workoutDbHelper.close();
        sqlitedatabase.close();

    }


    /**
     * Deletes the matching rows in workout.db; like countWhere, the where argument must hold a
     * condition, because " where " is always added.
     */
    public static void deleteRows(Context context, String table, String where)
    {
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;

        String query = "DELETE FROM " + table + " where " + where;
        workoutDbHelper.execute(sqlitedatabase, query);

        workoutDbHelper.close();
        sqlitedatabase.close();
    }

    /**
     * Returns -1 when the database or table name is null or empty, or when the database can't be
     * opened, and 0 otherwise. The 0 is returned even when no row had that ID, because the count
     * from delete is discarded. Only the one table is touched; rows in other tables that refer to
     * this ID through SUMMARY_ID are left as they are.
     */
    public static int deleteById(Context context, String database, String table, int intId)
    {
        if ((database==null)|| database.length()==0) return -1;
        if ((table==null) || (table.length()==0)) return -1;
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context,database,null,1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase==null) return -1;

        String where = "ID=" + intId;
        sqlitedatabase.delete(table,where,null);

        workoutDbHelper.close();
        sqlitedatabase.close();
        return 0;
    }

    /**
     * Indexes workout and nmea on summary_id, which speeds the per-summary queries above. IF NOT
     * EXISTS makes repeated calls harmless. When bReindex is set, both indexes are also rebuilt.
     */
    public static void createIndexes(Context context,String filename, String IDX_NAME_WORKOUT, String IDX_NAME_NMEA,boolean bReindex )
    {
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, filename, null, 1);
        SQLiteDatabase sqlitedatabase = workoutDbHelper.getWritableDatabase();
        if (sqlitedatabase == null) return;

        String query = "CREATE INDEX  IF NOT EXISTS " + IDX_NAME_WORKOUT + " on workout ( summary_id ) ";
        workoutDbHelper.execute(sqlitedatabase, query);
        query = "CREATE INDEX  IF NOT EXISTS " + IDX_NAME_NMEA + " on nmea ( summary_id ) ";
        workoutDbHelper.execute(sqlitedatabase, query);

        if (bReindex)
        {
            query = "REINDEX " + IDX_NAME_WORKOUT;
            workoutDbHelper.execute(sqlitedatabase, query);

            query = "REINDEX " + IDX_NAME_NMEA;
            workoutDbHelper.execute(sqlitedatabase, query);
        }
        sqlitedatabase.close();
        workoutDbHelper.close();
        // The message is logged whether or not a reindex ran.
        Log.v("GPSLogger", "index " + IDX_NAME_WORKOUT + " is created and reindex");
    }

    /**
     * Adds NOTE to summary only when no column matches that name, ignoring case, so calling it
     * again changes nothing.
     */
    public static void ensureNoteColumn(Context context)
    {
        boolean bFound = false;
        ArrayList<String> record_tablelist = listColumns(context, "summary");
        for (int i=0;i<record_tablelist.size();i++ )
        {
            if (0==record_tablelist.get(i).compareToIgnoreCase("NOTE"))
                bFound = true;
        }
        if (!bFound)
            addColumn(context, "summary", "NOTE TEXT");
    }


    /**
     * Same check-then-add pattern as ensureNoteColumn, for GMAP.
     */
    public static void ensureGmapColumn(Context context)
    {
        boolean bFound = false;
        ArrayList<String> record_tablelist = listColumns(context, "summary");
        for (int i=0;i<record_tablelist.size();i++ )
        {
            if (0==record_tablelist.get(i).compareToIgnoreCase("GMAP"))
                bFound = true;
        }
        if (!bFound)
            addColumn(context, "summary", " GMAP text");
    }

    /**
     * Same check-then-add pattern, for GMAP_L.
     */
    public static void ensureGmapLColumn(Context context)
    {
        boolean bFound = false;
        ArrayList<String> record_tablelist = listColumns(context, "summary");
        for (int i=0;i<record_tablelist.size();i++ )
        {
            if (0==record_tablelist.get(i).compareToIgnoreCase("GMAP_L"))
                bFound = true;
        }
        if (!bFound)
            addColumn(context, "summary", "GMAP_L TEXT");
    }
    // ensure the existence of extra columns
    public static void ensurePhotoColumns(Context context)
    {
        boolean bFound = false;
        ArrayList<String> record_tablelist = listColumns(context, "photo");
        for (int i=0;i<record_tablelist.size();i++ )
        {
            if (0==record_tablelist.get(i).compareToIgnoreCase("ORIENTATION"))
                bFound = true;
        }
        if (!bFound)
        {
            addColumn(context, "photo", "ORIENTATION integer");
            addColumn(context, "photo", "PHOTO_M BLOB");
        }
    }

    // create all tables and indexes if they don't exist
    public static void setupDatabase(Context context,boolean bReindex)
    {
        createAllTables(context);
        createIndexes(context,"workout.db", "summaryindex","nmeaindex",  bReindex);

    }


}
