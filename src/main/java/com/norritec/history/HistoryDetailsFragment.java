/*
 * Shows the details of one workout summary held by the host activity, which must be an
 * activity_historyDetails_tab, and refills them on every resume. onCreateView binds the views and
 * wires the edit and add-photo buttons to one shared listener. onResume calls updateDetails, which
 * formats the summary's fields and hides each optional row whose text is empty. When the photo
 * table has a row for the summary, updateDetails also starts PhotoLoadTask. That task reads the
 * stored photo and its orientation on a background thread, waits for the image view to be laid
 * out, scales and rotates the photo, and sets it on the view while a non-cancelable progress
 * dialog is shown. The edit button hands control to the host's openEditor, and the photo button
 * opens activity_history_photo with the summary.
 */
package com.norritec.history;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norritec.db.ActivityDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.R;

public class HistoryDetailsFragment extends Fragment {
    TextView dateTimeView, distanceView, durationView, speedView, paceView;
    TextView elevationGainView, elevationLossView;
    TextView activityTypeView;
    ImageView photoView;
    ImageButton editButton, addPhotoButton;
    /**
     * Created in bindViews, shown by PhotoLoadTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    ProgressDialog pd;
    TextView noteView;
    LinearLayout startLocationLayout;
    LinearLayout finishLocationLayout;
    LinearLayout activityTypeLayout;
    LinearLayout noteLayout;
    TextView startLocationView, finishLocationView;

    /**
     * Shared by the edit and add-photo buttons. The cast means it must only be attached to
     * ImageButtons, and the clicked view is told apart by comparing it with the two bound button
     * fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton b = (ImageButton) v;
            if (b.equals(editButton)) {
                openEditor();
            } else if (b.equals(addPhotoButton)) {
                // The argument is never read, so null is passed.
                OnImage_Click(null);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.log("GPSLogger", "");
        // Inflated with no root, so the layout's root view is returned without being attached to
        // container.
        View view = inflater.inflate(R.layout.activity_history_details_frag, null);

        // bindViews must run before the listeners are set, because it is what assigns the two
        // button fields.
        bindViews(view);
        editButton.setOnClickListener(clickListener);
        addPhotoButton.setOnClickListener(clickListener);


        return view;
    }

    @Override
    public void onResume() {
        Logout.log("GPSLogger", "activity_historyDetails_freq:onResume");
        super.onResume();


        // Filling the views here rather than in onCreateView re-reads the host's summary each time
        // the fragment returns to the foreground, so changes made to it while the fragment was
        // paused show up.
        updateDetails();
    }

    public void OnImage_Click(View v) {
        FragmentActivity this_activity = getActivity();
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity_historyDetails_tab a = (activity_historyDetails_tab) getActivity();

        // Put record data
        Bundle bundle = new Bundle();
        bundle.putParcelable("SelectedSummary", a.summary);

        Intent intent = new Intent(this_activity, activity_history_photo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void bindViews(View v) {
        dateTimeView = v.findViewById(R.id.tv_datetime);
        distanceView = v.findViewById(R.id.tv_distance_value);
        durationView = v.findViewById(R.id.tv_duration_value);
        paceView = v.findViewById(R.id.tv_pace_value);
        speedView = v.findViewById(R.id.tv_speed_value);
        elevationGainView = v.findViewById(R.id.tv_elevation_gain_value);
        elevationLossView = v.findViewById(R.id.tv_elevation_loss_value);
        photoView = v.findViewById(R.id.iv_photo);
        // The dialog is built from the host activity, so bindViews must run only while the
        // fragment is attached.
        pd = new ProgressDialog(getActivity());
        noteView = v.findViewById(R.id.tv_note);
        activityTypeView = v.findViewById(R.id.tv_activity_type);
        editButton = v.findViewById(R.id.ibtn_history_eidt);
        addPhotoButton = v.findViewById(R.id.ibtn_add_pic);

        startLocationLayout = v.findViewById(R.id.ll_loc_start);
        finishLocationLayout = v.findViewById(R.id.ll_loc_finish);
        startLocationView = v.findViewById(R.id.tv_loc_start);
        finishLocationView = v.findViewById(R.id.tv_loc_finish);

        activityTypeLayout = v.findViewById(R.id.ll_activity_type);
        noteLayout = v.findViewById(R.id.ll_note);
    }

    public void updateDetails() {
        FragmentActivity this_activity = getActivity();
        activity_historyDetails_tab a = (activity_historyDetails_tab) getActivity();

        // The summary object belongs to the host activity; this method only reads it.
        SummaryData sd = a.summary;

        dateTimeView.setText(sd.formatTimeLocale());
        distanceView.setText(sd.formatDistanceWithUnit(this_activity, true));
        durationView.setText(sd.formatDuration());
        speedView.setText(sd.formatSpeed(this_activity, true));
        paceView.setText(sd.formatPace(this_activity, true));
        elevationGainView.setText(sd.formatElevationGain(this_activity, true));
        elevationLossView.setText(sd.formatElevationLoss(this_activity, true));

        // A note of length 0 hides the whole row rather than showing an empty label.
        if (sd.note.length() != 0) {
            noteView.setText(sd.note);
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }

        // The activity type name is looked up from sportType. An empty name hides the row.
        String activity_name = ActivityDao.getActivityTypeName(this_activity, sd.sportType);
        if (activity_name.length() != 0) {
            activityTypeView.setText(activity_name);
            activityTypeLayout.setVisibility(View.VISIBLE);
        } else {
            activityTypeLayout.setVisibility(View.GONE);
        }

        // check if record has photo
        if (WorkoutDatabase.countWhere(this_activity, "photo", String.format("summary_id=%d", sd.getRowId())) != 0) {
            // The photo loads asynchronously, and doInBackground ignores the string argument.
            new PhotoLoadTask().execute("");
        } else {
            // Clears any photo left from an earlier resume once the record no longer has one.
            photoView.setImageBitmap(null);
        }

        // Start/ finish location
        if (sd.placeNameStart.length() != 0) {
            startLocationLayout.setVisibility(View.VISIBLE);
            startLocationView.setText(sd.placeNameStart);
        } else {
            startLocationLayout.setVisibility(View.GONE);
        }
        if (sd.placeNameEnd.length() != 0) {
            finishLocationLayout.setVisibility(View.VISIBLE);
            finishLocationView.setText(sd.placeNameEnd);
        } else {
            finishLocationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the edit button; like the other host lookups here, it requires the
     * activity_historyDetails_tab host.
     */
    public void openEditor() {
        activity_historyDetails_tab a = (activity_historyDetails_tab) getActivity();
        a.openEditor();
    }

    // Waits until the image view is laid out, then loads and scales the photo
    private class PhotoLoadTask extends AsyncTask<String, Integer, Void> {
        /**
         * startTime is set in onPreExecute, so elapsedTime measures how long the layout wait took.
         */
        long startTime, elapsedTime;
        /**
         * Set by scaleToView on the background thread and read by onPostExecute on the UI thread.
         */
        Bitmap bitmap;
        Context context;
        WorkoutDbHelper dbHelper;
        /**
         * Opened in doInBackground and used by getOrientation and loadPhotoBlob; it is closed once
         * the photo has been loaded.
         */
        SQLiteDatabase db;
        // Taken on the UI thread: once the user has left, getActivity() is null on the background
        // one.
        SummaryData summary;

        public PhotoLoadTask() {
            context = getActivity();
            summary = ((activity_historyDetails_tab) getActivity()).summary;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Opens a helper and connection of its own for this task rather than reusing one from
            // the fragment.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getWritableDatabase();

            if ((dbHelper == null) || (db == null)) {
                return null;
            }

            // Blocks this background thread until the image view has a size, then does all the
            // loading.
            waitForLayoutAndLoad();
            db.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Because the dialog is not cancelable, it stays up until onPostExecute dismisses it.
            pd.setMessage("");
            pd.setCancelable(false);
            pd.show();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        protected void waitForLayoutAndLoad() {
            // Polls every 100 ms because the view's size stays 0 until it has been laid out.
            // scaleToView divides by that size, so a zero width or height would give an infinite
            // scale factor and a target size of 0 for createScaledBitmap. The loop has no time
            // limit and runs until the view is measured.
            while (true) {
                int w = photoView.getWidth();
                int h = photoView.getHeight();
                if ((w != 0) && (h != 0)) {
                    elapsedTime = System.currentTimeMillis() - startTime;
                    Log.v("GPSLogger", "Wait for imageview = " + elapsedTime + " ms");

                    SummaryData sd = summary;

                    // The blob and its orientation come from the photo row keyed by the summary's
                    // row id.
                    Bitmap bmp = loadPhotoBlob(sd.getRowId());
                    int orientation = getOrientation(sd.getRowId());
                    scaleToView(bmp, photoView, orientation);
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getOrientation(int row_id) {
            // Falls back to normal orientation when the summary has no photo row, so rotateBitmap
            // then leaves the image as it is.
            int rc = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where summary_id=" + row_id;
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                rc = c.getInt(0);
            }
            c.close();
            return rc;
        }

        public Bitmap loadPhotoBlob(int row_id) {
            // Only the first matching row is used; the id is appended to the SQL as a plain
            // number.
            String sql = "select PHOTO_M  from photo where summary_id=" + row_id;

            Bitmap rc = null;
            Cursor c = db.rawQuery(sql, null);
            byte[] blob;
            if (c.moveToFirst()) {
                blob = c.getBlob(0);
                c.close();
                // BitmapFactory returns null when the bytes are not a decodable image.
                rc = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                return rc;
            } else {
                c.close();
                return null;
            }
        }

        public void scaleToView(Bitmap bitmap, ImageView photoView, int orientation) {
            Bitmap scaledBitmap;
            int photoW = bitmap.getWidth();
            int photoH = bitmap.getHeight();
            int targetW = photoView.getWidth();
            int targetH = photoView.getHeight();

            // Taking the larger of the two ratios fits the whole image inside the view with its
            // aspect ratio kept, and it scales up as well as down. Example: a 2000×1500 photo in a
            // 1000×500 view gives max(2.0, 3.0) = 3.0, so 666×500. A 500×400 photo in a 1000×1000
            // view gives 0.5, so 1000×800.
            double scaleFactor = Math.max((double) photoW / (double) targetW, (double) photoH / (double) targetH);
            // filter false skips bilinear filtering. The int casts truncate, so 2000 / 3.0 =
            // 666.67 becomes 666.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (((double) photoW) / scaleFactor), (int) (((double) photoH) / scaleFactor), false);
            bitmap = scaledBitmap;
            // The result is stored in the field rather than returned, because onPostExecute picks
            // it up there on the UI thread.
            this.bitmap = rotateBitmap(bitmap, orientation);

        }

        public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
            Matrix matrix = new Matrix();
            // Each EXIF orientation maps to the turn or mirror applied to show the image upright,
            // and 270 is written as -90, the same turn. The flip cases combine a rotation with a
            // horizontal mirror; for example, rotate 180 followed by a horizontal mirror equals a
            // vertical flip.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    // Normal, undefined and any other value return the input bitmap itself, with
                    // no copy and no recycle.
                    return bitmap;
            }

            try {
                // filter true smooths the pixels of the transformed copy.
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The input is recycled as soon as the transformed copy exists, so callers must
                // use only the returned bitmap.
                bitmap.recycle();
                return bmp;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // Reached only when memory runs out, in which case the view is given a null image.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            pd.dismiss();
            photoView.setImageBitmap(bitmap);
        }
    }
}
