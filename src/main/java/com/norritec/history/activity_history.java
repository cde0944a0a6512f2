/*
 * Shows the stored workout sessions, newest first, limited by a FilterData, with totals above the
 * list and menu actions for filtering, backup, file manager and settings. onCreate opens
 * workout.db and builds the adapter and filter, then reloadCursor runs the filtered summary query
 * and gives the cursor to the adapter, and updateSummaryViews refreshes the totals. The cursor
 * field is shared by the list, getSummaryAt and the counts; null means no matching rows. Every
 * change to the filter or to the rows (delete, resume, filter dialog) is followed by reloadCursor
 * and then updateSummaryViews, so the list and the totals stay in step.
 */
package com.norritec.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.activity.setting_activity;
import com.norritec.data.FilterData;
import com.norritec.data.NMEAData;
import com.norritec.data.UnitFormat;
import com.norritec.db.CGPSPoint;
import com.norritec.db.PlaceDao;
import com.norritec.db.SummaryData;
import com.norritec.db.TotalsData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.db.WorkoutDatabase;
import com.norritec.fm.fileManager_activity;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.FileUtil;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;
import shared.common.links.AppLinks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class activity_history extends AppCompatActivity {

    Context context = this;
    TextView totalDistView, sessionCountView, durationView;


    ListView listView;
    Myapp app;
    SQLiteDatabase database;
    WorkoutDbHelper dbHelper;

    SummaryData sdata = new SummaryData(context);
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();
    ArrayList<NMEAData> nmeaList = new ArrayList<NMEAData>();
    HistoryListAdapter adapter=null;

    private AlertDialog.Builder deleteDialogBuilder;

    /**
     * Result of the last filtered summary query, positioned by row; reloadCursor sets it to null
     * when the query fails or returns no rows.
     */
    Cursor cursor = null;
    private Menu optionsMenu;
    /**
     * Current list filter; it feeds both the list query and the totals query, and onDestroy saves
     * it so it is restored next time.
     */
    FilterData filter;

    public void OnBtnCloud_Click(View view) {
    }

    public void OnBtnBarChart_Click(View view) {
        openStatistics();
    }

    public void OnBtnExport_Click(View view) {
    }


    /**
     * Opens the file manager screen at the app's share folder with a match-all filter; the chosen
     * file comes back to onActivityResult under request code 1002.
     */
    public void OnBtnShare_Click(View view) {
        Intent intent = new Intent(context, fileManager_activity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 2);
        bundle.putString("FILTER", "*.*");
        bundle.putString("TITLE", getString(R.string.SELECT_A_FILE));
        bundle.putString("DEF_FILE_OR_PATH", app.getSharePath());

        bundle.putInt("FLAG", 1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "My_Sports_Tracker");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);
    }

    /**
     * Builds a SummaryData from row idx of the current cursor, reading each column by name; with
     * no cursor it returns an empty SummaryData, so callers never get null.
     */
    public SummaryData getSummaryAt(int idx){
        if (cursor==null)
        {
            SummaryData s = new SummaryData(context);
            return s;
        }

        cursor.moveToPosition(idx);
        SummaryData s= new SummaryData(
                cursor.getInt(cursor.getColumnIndex("ID")),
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
                (1 == cursor.getInt(cursor.getColumnIndex("NMEA"))),
                cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                cursor.getInt(cursor.getColumnIndex("NMEA_SIZE"))
        );

        s.placeIdStart = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));
        s.placeIdEnd   = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));

        s.placeNameStart = PlaceDao.getPlaceName(context,s.placeIdStart);
        s.placeNameEnd = PlaceDao.getPlaceName(context,s.placeIdEnd);
        return s;
    }

    /**
     * Update SummaryViews for total duration, total session and total distance.
     */
    public void updateSummaryViews() {
        TotalsData totals = new TotalsData();
        int sessionCount=0;
        String sql ="";

        // Totals use the same where clause as reloadCursor, so the duration and distance cover
        // exactly the sessions that are listed.
        sql=filter.buildWhereClause(true);
        totals = WorkoutDatabase.loadTotals(context,sql);

        // The session count comes from the cursor, not from totals; a null cursor (no matching
        // rows) shows 0.
        if(cursor==null)
        {
            sessionCount=0;
        }
        else
        {
            sessionCount=cursor.getCount();
        }

        durationView.setText(UnitFormat.formatDuration(totals.duration));
        sessionCountView.setText(String.format("%d", sessionCount));

        totalDistView.setText(UnitFormat.formatDistance(context, totals.distance, true));

    }

    public void findViews() {
        totalDistView = findViewById(R.id.tv_totalDist);
        sessionCountView = findViewById(R.id.tv_session_value);
        durationView = findViewById(R.id.tv_duration_value);
        listView =findViewById(R.id.listView1);
    }


    /**
     * Copies the app's workout.db into the share folder as workout.db, reports the result in a
     * dialog, then asks the media scanner to index the copy; it stops with a toast when external
     * storage is not mounted.
     */
    public void backupDatabase(){
        int ret=0;
        if (!FileUtil.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }

        String backup_fname="";
        backup_fname = app.getSharePath()+ "/workout.db";
        File db_file = context.getDatabasePath("workout.db");

        File f_dst = new File(backup_fname);

        // Removes any earlier backup before the new copy is written.
        f_dst.delete();
        String filename[] = {backup_fname, backup_fname};
        Log.i("GPSLogger","src : "+ db_file.getAbsolutePath() +"\r\ndst : " + backup_fname);
        // copyFile returns 0 on success and -1 when the source can't be opened or an I/O error
        // occurs.
        ret = copyFile(db_file, f_dst);
        if (ret == 0){
            DialogUtil.showMessage(context,getString(R.string.app_name), getString(R.string.DB_BACKUP_MSG) + " \"SDCard\\My_Sports_Tracker\"");
        }else
        {
            DialogUtil.showMessage(context,getString(R.string.app_name), getString(R.string.FAIL_TO_BACKUP));
        }

        // The media scanner is asked to index the backup whether or not the copy succeeded.
        scanFiles(filename);
    }

    /**
     * Shows the filter dialog seeded with the current filter; the listener runs only when the user
     * closes the dialog, so registering it after showFilterDialog still catches the result.
     */
    public void showFilterDialog(){
        final HistoryFilterDialog dialog = new HistoryFilterDialog();
        dialog.initDialog(context,this, getString(R.string.FILTER),filter);
        dialog.showFilterDialog();
        dialog.setListener(new ResultCallback() {
            @Override
            public void onResult(String s, int result) {
                // The dialog's own filter object is passed on, along with whether the user
                // confirmed or cancelled.
                onFilterChanged(result, dialog.filter);
            }

        });
    }



    /**
     * Streams src into dst in 1024-byte chunks and returns 0 on success or -1 on any
     * FileNotFoundException or IOException, after printing the stack trace.
     */
    public int copyFile(File src, File dst) {

        int result = 0;
        InputStream in = null;
        OutputStream out = null;
        int r;

        try {
            byte[] buffer = new byte[1024];

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            do {
                r = in.read(buffer);

                // read returns -1 at end of file, which ends the loop; a 2500-byte file takes
                // three reads of 1024, 1024 and 452 bytes, then the fourth read returns -1.
                if (r <= 0) break;

                out.write(buffer, 0, r);

            } while (true);
            in.close();
            out.close();

            result = 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            result = -1;
        } catch (IOException e) {
            e.printStackTrace();

            result = -1;
        } finally {
            // An error above skips the closes in the try, so both files are closed here too.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * Hands the paths to the platform media scanner; the callback only logs each scanned path and
     * its resulting content URI.
     */
    public void scanFiles(String[] filenames) {
        MediaScannerConnection.scanFile(this, filenames, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);
                    }
                });
    }

    public void openFile(String filename) {
        FileHelper.shareFile(context,filename);
    }

    /**
     * Only the share picker's result (request 1002) is handled: when a non-empty FILENAME extra
     * comes back with RESULT_OK (-1), that file is shared; a null intent or a missing name is
     * treated as an empty name and ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String filename = (data == null) ? null : data.getStringExtra("FILENAME");
        if (filename ==null) filename = "";

        if ((requestCode==1002) && (filename.length() != 0)) {
            if (resultCode == RESULT_OK) {
                openFile(filename);
            }
        }
    }



    public void openSettings(Context context) {
        Intent i = new Intent(this.context, setting_activity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.log("GPSLogger","");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//portrait mode
        findViews();
        // The application object supplies the share and files folder paths used by backup, share
        // and delete.
        app = (Myapp)context.getApplicationContext();

        //db
        dbHelper = new WorkoutDbHelper(context,
                "workout.db", null, 1);
        // The database must be open before reloadCursor runs, because the list query goes through
        // it.
        database = dbHelper.getWritableDatabase();

        // The adapter starts with no cursor; reloadCursor supplies one, and it must exist first
        // because reloadCursor calls setCursor on it.
        adapter = new HistoryListAdapter(context, cursor, true);

        listView.setAdapter(adapter);
        adapter.setActivity(this);

        // The filter is created before reloadCursor and updateSummaryViews, which both build their
        // where clause from it.
        filter = new FilterData(context);

        reloadCursor();
        updateSummaryViews();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap opens the detail tabs for that row, passing the summary as a parcelable
                // under "SelectedSummary".
                SummaryData summary = getSummaryAt(position);

                Bundle bundle = new Bundle();
                bundle.putParcelable("SelectedSummary", summary);
                Intent i = new Intent(context, activity_historyDetails_tab.class).putExtras(bundle);
                startActivity(i);
            }
        });

        // long click must return true so that it is consumed
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The summary is read before the dialog opens and captured as final, so the delete
                // button acts on the row that was long-pressed even if the list changes meanwhile.
                final SummaryData summary = getSummaryAt(position);

                deleteDialogBuilder = new AlertDialog.Builder(context);
                deleteDialogBuilder.setTitle(getString(R.string.DELETE));
                deleteDialogBuilder
                        .setMessage(String.format(getString(R.string.DELETE_FILE), summary.formatDateTimeSeconds(context)));

                deleteDialogBuilder.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        int summary_id =summary.getRowId();

                        //delete files
                        if (summary.mapFile.length()!=0)
                        {
                            // The summary's mapFile and mapLargeFile hold the names of its two map
                            // images in the app's files folder; both files are removed only when
                            // mapFile is non-empty.
                            String filename = app.getFilesDirPath(context) +"/"+ summary.mapFile;
                            File fe = new File(filename);
                            fe.delete();
                            Log.v("GPSLogger","Delete gmap image -> " + summary.mapFile);

                            filename = app.getFilesDirPath(context) +"/"+ summary.mapLargeFile;
                            fe = new File(filename);
                            fe.delete();
                            Log.v("GPSLogger","Delete gmap_L image -> " + summary.mapLargeFile);
                        }

                        //delete rows
                        WorkoutDatabase.deleteById(context, "workout.db", "summary", summary.getRowId());
                        WorkoutDatabase.deleteRows(context, "workout", String.format("summary_id=%d", summary_id));
                        WorkoutDatabase.deleteRows(context, "nmea", String.format("summary_id=%d", summary_id));
                        WorkoutDatabase.deleteRows(context, "photo", String.format("summary_id=%d", summary_id));

                        Logout.log("GPSLogger", "row" + position + " ID=" + summary.getRowId());

                        // The list and totals are rebuilt so the deleted session disappears and
                        // the counts drop by one.
                        reloadCursor();
                        updateSummaryViews();
                        dialog.cancel();
                    }
                });
                deleteDialogBuilder.setNegativeButton(getString(R.string.NO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();
                            }
                        });

                //open the dialog
                deleteDialogBuilder.create().show();

                return true;
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        // The menu is kept for updateFilterIcon, which needs it to swap the filter icon later.
        optionsMenu = menu;
        updateFilterIcon();
        return true;
    }

    @Override
    protected void onDestroy() {
        Logout.log("GPSLogger","");
        points.clear();
        nmeaList.clear();

        // The cursor is closed before the database and helper that produced it; the filter is then
        // saved for the next launch.
        if (cursor!=null) cursor.close();
        database.close();
        dbHelper.close();

        filter.save(context);


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_filter:
                showFilterDialog();
                break;
            case R.id.menu_backup:
                backupDatabase();
                break;

            case R.id.menu_filemanager:
                AppLinks.openFileManager(context, this);
                break;

            case R.id.menu_setting:
                openSettings(context);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Re-runs the summary query with the current filter, newest first, and gives the result to the
     * adapter; an empty result or any query error leaves the cursor null and the list empty.
     */
    public void reloadCursor() {
        String where = filter.buildWhereClause(true);
        try {
            if (cursor != null) {
                cursor.close();
            }

            String sql = "SELECT * FROM summary";
            // The where clause is appended as-is, so it has to supply its own leading space and
            // keyword for the SQL to parse.
            sql += where;
            sql += " order by STARTTIME desc";
            cursor = database.rawQuery(sql, null);
            // moveToFirst is false when there are no rows, and the null cursor then marks the
            // empty case for the rest of the screen.
            if (!cursor.moveToFirst())
            {
                cursor.close();
                cursor=null;
            }
        } catch (Exception e) {
            Log.i("GPSLogger",e.getMessage());
            cursor =null;
        }

        // The adapter always gets the current cursor, null included, and is told to redraw.
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();
        Log.v("GPSLogger","count=" + adapter.getCount());
    }

    @Override
    protected void onPause() {
        Logout.log("GPSLogger","");
        super.onPause();
    }

    /**
     * Refreshing on every resume picks up sessions added or edited on other screens.
     */
    @Override
    protected void onResume() {
        Logout.log("GPSLogger","");
        super.onResume();
        reloadCursor();
        updateSummaryViews();
    }

    /**
     * Opens the statistics screen with the current filter as a parcelable under "filterData", so
     * its charts cover the same sessions as the list.
     */
    public void openStatistics(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("filterData", filter);
        Intent intent = new Intent(this, activity_statistic.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Item 0 of the options menu is taken to be the filter entry; this needs optionsMenu, which is
     * set in onCreateOptionsMenu.
     */
    public void updateFilterIcon() {
        if (filter.enabled) {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteron_yellow));
        } else {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteroff));
        }
    }

    /**
     * The new filter is kept even on cancel, but only a confirmed result reloads the list and
     * totals.
     */
    public void onFilterChanged(int result, FilterData newFilter) {
        updateFilterIcon();
        filter = newFilter;
        if (result == HistoryFilterDialog.REQUEST_CANCEL) return;

        Log.v("GPSLogger", "SQL query = " + filter.buildWhereClause(true));

        reloadCursor();
        updateSummaryViews();
    }



}
