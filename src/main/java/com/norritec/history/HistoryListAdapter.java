/*
 * Fills each row of a workout summary list from a cursor, doing all the work in getView with
 * recycled views instead of CursorAdapter's newView and bindView. getView moves the cursor to the
 * row, builds a SummaryData from named columns, looks up place names, the activity type name and
 * the photo count through per-row database calls, and loads the route map image from the app files
 * directory. Rows whose start year or month differs from the row above show a month header.
 * setActivity must be called before any row with a map file is drawn, because the file path comes
 * from the Myapp instance.
 */
package com.norritec.history;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.db.ActivityDao;
import com.norritec.db.PlaceDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.misc.BitmapUtil;
import com.norritec.misc.FileUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

public class HistoryListAdapter extends CursorAdapter {
    Context context;
    Myapp app;
    private LayoutInflater inflater;
    /**
     * Read by getCount, getView and isSectionStart in place of the cursor held by the
     * CursorAdapter base; setCursor replaces only this field.
     */
    private Cursor cursor;

    /**
     * Caches a row's child views in the row view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView dateView;
        TextView durationView;
        TextView distanceView;
        TextView noteView;
        TextView sectionNameView;
        TextView originView, destView;

        CheckBox checkBox;
        ImageView cameraIcon;
        ImageView nmeaIcon;
        ImageView mapImage;

        TextView sportTypeView; // activity type
        LinearLayout sectionLayout, originLayout, destLayout;
        LinearLayout activityTypeLayout, noteLayout;
    }

    public HistoryListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        this.cursor = cursor;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView below inflates and fills rows itself and never calls this or newView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    public void setActivity(Activity act) {
        app = (Myapp) act.getApplication();
    }

    @Override
    public int getCount() {
        // A null cursor makes the list empty instead of failing.
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the row data stays in the cursor and is read again in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Inflates and looks up children only for a fresh view; a recycled view brings its holder
        // back through the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.history_list_adapter, null);
            holder = new ViewHolder();
            holder.dateView = vi.findViewById(R.id.tv_date);
            holder.distanceView = vi.findViewById(R.id.tv_distance);
            holder.durationView = vi.findViewById(R.id.tv_duration);
            holder.checkBox = vi.findViewById(R.id.chkbox);
            holder.cameraIcon = vi.findViewById(R.id.imageView1);
            holder.mapImage = vi.findViewById(R.id.iv_gmap);
            holder.noteView = vi.findViewById(R.id.tv_note);
            holder.nmeaIcon = vi.findViewById(R.id.imageView2);
            holder.sectionLayout = vi.findViewById(R.id.ll_section);
            holder.sectionNameView = vi.findViewById(R.id.tv_sectionname);

            holder.sportTypeView = vi.findViewById(R.id.tv_sporttype);
            holder.originLayout = vi.findViewById(R.id.ll_origin);
            holder.destLayout = vi.findViewById(R.id.ll_destination);
            holder.originView = vi.findViewById(R.id.tv_origin);
            holder.destView = vi.findViewById(R.id.tv_destination);
            holder.activityTypeLayout = vi.findViewById(R.id.ll_activity_type);
            holder.noteLayout = vi.findViewById(R.id.ll_note);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must come before the column reads; isSectionStart later moves the cursor but ends back
        // on this position.
        cursor.moveToPosition(position);

        SummaryData summary = new SummaryData(cursor.getInt(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("STARTTIME")), cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")), cursor.getDouble(cursor.getColumnIndex("DURATION")), cursor.getDouble(cursor.getColumnIndex("DISTANCE")), cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")), cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")), cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")), cursor.getDouble(cursor.getColumnIndex("CALORIE")), cursor.getInt(cursor.getColumnIndex("SPORTTYPE")), cursor.getString(cursor.getColumnIndex("GMAP")), cursor.getString(cursor.getColumnIndex("NOTE")), cursor.getString(cursor.getColumnIndex("GMAP_L")), cursor.getInt(cursor.getColumnIndex("NMEA")) == 1, cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")), cursor.getInt(cursor.getColumnIndex("NMEA_SIZE")));
        long origin_place_id = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));
        long destination_place_id = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));
        // placeNameStart holds the origin place name and placeNameEnd the destination name.
        // These are what the Origin and Destination blocks below display.
        summary.placeNameStart = PlaceDao.getPlaceName(context, origin_place_id);
        summary.placeNameEnd = PlaceDao.getPlaceName(context, destination_place_id);

        // Assign Date ListView
        holder.dateView.setText(summary.formatDateTimeLocale());
        holder.distanceView.setText(summary.formatDistanceWithUnit(context, true));
        holder.durationView.setText(summary.formatDuration());
        // Both the container and the text view are hidden, so an empty note takes no space in the
        // row.
        if (summary.note.length() == 0) {
            holder.noteLayout.setVisibility(View.GONE);
            holder.noteView.setVisibility(View.GONE);
        } else {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(summary.note);
        }

        // sportType holds the SPORTTYPE column as passed to the constructor, and here it is used
        // as the activity type id.
        String activityName = ActivityDao.getActivityTypeName(context, summary.sportType);
        if (activityName.length() != 0) {
            holder.activityTypeLayout.setVisibility(View.VISIBLE);
            holder.sportTypeView.setVisibility(View.VISIBLE);
            holder.sportTypeView.setText(activityName);
        } else {
            holder.activityTypeLayout.setVisibility(View.GONE);
            holder.sportTypeView.setVisibility(View.GONE);
        }

        // check box
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(summary.isFinished());

        // Camera icon
        String query_photo = String.format("summary_id=%d", summary.getRowId());
        int num_photo = WorkoutDatabase.countWhere(context, "photo", query_photo);
        if (num_photo != 0) {
            holder.cameraIcon.setVisibility(View.VISIBLE);
            holder.cameraIcon.setImageResource(R.drawable.icon_camera48);
        } else {
            // Hidden icons are also cleared so a recycled row does not keep the previous row's
            // image.
            holder.cameraIcon.setVisibility(View.GONE);
            holder.cameraIcon.setImageBitmap(null);
        }

        // map
        if (summary.mapFile.length() == 0) {
            holder.mapImage.setImageResource(R.drawable.icon_blank192);
        } else {
            String filepath = app.getFilesDirPath(context) + "/" + summary.mapFile;
            if (FileUtil.fileExists(filepath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                if (bitmap == null) {
                    holder.mapImage.setImageResource(R.drawable.icon_blank192);
                } else {
                    // Rotates the bitmap by the file's EXIF orientation before display.
                    Bitmap correctBmp = BitmapUtil.rotateBitmap(bitmap, BitmapUtil.getExifOrientation(filepath));
                    holder.mapImage.setImageBitmap(correctBmp);
                }
            } else {
                holder.mapImage.setImageResource(R.drawable.icon_blank192);
            }
        }

        // NMEA icon
        // hasNmea is set from NMEA == 1 in the constructor, so this flags rows that have NMEA data.
        if (summary.hasNmea) {
            holder.nmeaIcon.setVisibility(View.VISIBLE);
            holder.nmeaIcon.setImageResource(R.drawable.icon_nmea);
        } else {
            holder.nmeaIcon.setVisibility(View.GONE);
            holder.nmeaIcon.setImageBitmap(null);
        }

        // display section header: Month
        if (isSectionStart(position)) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionNameView.setText(summary.getMonthKey());
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
        }

        // Origin
        if (summary.placeNameStart.length() != 0) {
            holder.originLayout.setVisibility(View.VISIBLE);
            holder.originView.setText(summary.placeNameStart);
        } else {
            // The text is cleared as well as hidden, so a reused row carries no stale place name.
            holder.originLayout.setVisibility(View.GONE);
            holder.originView.setText("");
        }

        // Destination
        if (summary.placeNameEnd.length() != 0) {
            holder.destLayout.setVisibility(View.VISIBLE);
            holder.destView.setText(summary.placeNameEnd);
        } else {
            holder.destLayout.setVisibility(View.GONE);
            holder.destView.setText("");
        }

        return vi;
    }

    public void setCursor(Cursor cur) {
        this.cursor = cur;
    }

    /**
     * Reads STARTTIME_MS of the previous and current rows into temporary SummaryData objects and
     * compares their year and month. It moves the cursor and finishes on position, so getView can
     * still read the current row afterwards.
     */
    private boolean isSectionStart(int position) {
        if (position == 0) return true;

        // previous
        cursor.moveToPosition(position - 1);
        SummaryData pd1 = new SummaryData(context);
        // Read as a double and cast to long, which drops any fractional part.
        pd1.timestamp = (long) (cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS")));

        int y1 = pd1.getYear();
        int m1 = pd1.getMonth();

        // current
        cursor.moveToPosition(position);
        SummaryData pd2 = new SummaryData(context);
        pd2.timestamp = (long) (cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS")));
        int y2 = pd2.getYear();
        int m2 = pd2.getMonth();

        if ((y1 != y2) || (m1 != m2)) {
            return true;
        } else {
            return false;
        }
    }
}
