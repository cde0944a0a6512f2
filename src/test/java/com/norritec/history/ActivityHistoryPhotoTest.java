/*
 * Drives the photo screen of one saved session with real native graphics, adding photos from a
 * stubbed camera and from a gallery pick. Each added photo comes from cameraJpeg, a blue JPEG that
 * carries EXIF date and GPS tags. Saving, sharing and exporting run as background tasks, so each
 * test waits through HistoryTestData.waitFor until the database count, the "( n / total )" counter
 * or a started intent shows the work has finished. The tests then check the stored blobs and EXIF
 * columns, browsing and deleting, sharing that keeps EXIF, exporting that can strip it, text-only
 * sharing when there are no photos, and a gallery pick of a missing file.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes the JPEG compression and the decoding that follows produce real pixel
 * data, which the size, blob and drawable checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityHistoryPhotoTest {
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    int id;
    activity_history_photo a;

    @Before
    public void start() throws Exception {
        HistoryTestData.createSchema(app);
        id = HistoryTestData.addSession(app, "20240310080000", 5.0, 1800, "Park run", 3);
        // The screen is given the loaded summary under "SelectedSummary", the extra it reads its
        // session from.
        Intent i = new Intent(app, activity_history_photo.class).putExtra("SelectedSummary", WorkoutDatabase.loadSummary(app, id));
        a = Robolectric.buildActivity(activity_history_photo.class, i).setup().get();
    }

    /** A JPEG such as a camera writes, with date and position in its EXIF. */
    static File cameraJpeg(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:03:10 08:05:00");
        // Latitude and longitude are written as EXIF degree/minute/second rationals with
        // hemisphere refs, and the test later expects the same strings back from the database.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "25/1,2/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return f;
    }

    int photoCount() {
        return WorkoutDatabase.countWhere(app, "photo", "summary_id=" + id);
    }

    String counter() {
        // The date text ends with a "( index / total )" counter, which the tests match with
        // endsWith.
        return ((TextView) a.findViewById(R.id.tv_datetime)).getText().toString();
    }

    @Test
    public void cameraPhotoIsStoredAtThreeSizesWithExifAndShown() throws Exception {
        // The capture intent is registered to resolve to a fake camera activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        a.OnBtnAddPic_Click(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_takephoto).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test stands in for the camera by writing the JPEG into the share temp folder, under
        // the file name of the output Uri the screen handed out.
        cameraJpeg(new File(app.getShareTempPath(), output.getLastPathSegment()));
        // The result carries no data, as with a real camera that writes to EXTRA_OUTPUT, so the
        // screen must read the file it named itself.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        // The save runs in the background, so the wait covers both the new row and the image shown
        // afterwards.
        HistoryTestData.waitFor(() -> photoCount() == 1 && ((ImageView) a.findViewById(R.id.iv_myPhoto)).getDrawable() != null);
        assertTrue(counter().endsWith("( 1 / 1 )"));
        // The row is read straight from the table, with its column names spelt as the schema
        // spells them.
        Cursor c = new WorkoutDbHelper(app, "workout.db", null, 1).getReadableDatabase()
                .rawQuery("select PHOTO, PHOTO_M, THUNMNAIL, DATETIME, LAT, N_S, LNG, E_W from photo", null);
        c.moveToFirst();
        // The three blobs are the full, medium and thumbnail sizes, and each must be non-empty.
        assertTrue(c.getBlob(0).length > 0 && c.getBlob(1).length > 0 && c.getBlob(2).length > 0);
        assertEquals("2024:03:10 08:05:00", c.getString(3));
        assertEquals("25/1,2/1,0/1 N 121/1,30/1,0/1 E", c.getString(4) + " " + c.getString(5) + " " + c.getString(6) + " " + c.getString(7));
        c.close();
    }

    void addFromGallery() throws Exception {
        a.OnBtnAddPic_Click(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_selectphoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The count is taken before the pick, so the helper works for a first, second or any later
        // photo.
        int before = photoCount();
        File f = cameraJpeg(File.createTempFile("gallery", ".jpg", app.getCacheDir()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The wait also needs the counter total to rise, because the row can exist before the
        // screen refreshes.
        HistoryTestData.waitFor(() -> photoCount() == before + 1 && counter().endsWith("/ " + (before + 1) + " )"));
    }

    @Test
    public void galleryPhotosAreBrowsedAndDeleted() throws Exception {
        addFromGallery();
        addFromGallery();
        assertTrue(counter().endsWith("( 2 / 2 )"));
        // Stepping back moves the view from the second photo to the first.
        a.OnBtnDecIdx_Click(null);
        assertTrue(counter().endsWith("( 1 / 2 )"));
        a.OnBtnDelete_Click(null);
        // Confirming deletes the photo on view, which leaves one photo shown as "( 1 / 1 )".
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, photoCount());
        assertTrue(counter().endsWith("( 1 / 1 )"));
    }

    @Test
    public void shareKeepsExifAndExportCanRemoveIt() throws Exception {
        addFromGallery();
        shadowOf(a).clickMenuItem(R.id.menu_share);
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The share is prepared asynchronously, so the test waits until an activity has been
        // started.
        HistoryTestData.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Sharing writes temp.jpg with its EXIF kept, and the GPS latitude ref is still "N".
        assertEquals("N", new ExifInterface(app.getTempPath() + "/temp.jpg").getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));

        shadowOf(a).clickMenuItem(R.id.menu_export);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.cb_removeEXIF)).setChecked(true);
        HistoryTestData.press(d, AlertDialog.BUTTON_POSITIVE);
        // The test expects the export name to be the session start key followed by "_001".
        File exported = new File(app.getSharePath(), "20240310080000_001.jpg");
        // The wait lasts until the progress dialog closes as well, so the exported file is
        // complete before it is read.
        HistoryTestData.waitFor(() -> exported.length() > 0 && !a.progressDialog.isShowing());
        assertNull(new ExifInterface(exported.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
    }

    @Test
    public void withoutPhotosShareSendsTheSessionText() {
        shadowOf(a).clickMenuItem(R.id.menu_share);
        HistoryTestData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // With no photos, the share falls back to plain text built from the session, which
        // includes the distance label.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.DISTANCE)));
    }

    @Test
    public void failedGalleryCopySavesNothingAndShowsTheLastPhoto() throws Exception {
        addFromGallery();
        addFromGallery();
        // Stepping back first means the screen is on photo 1 of 2 when the failed pick arrives.
        a.OnBtnDecIdx_Click(null);
        a.OnBtnAddPic_Click(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_selectphoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // This file is never created, so copying it fails.
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        // The counter returns to "( 2 / 2 )" and not "( 1 / 2 )", which shows the failed save
        // still switched to the last photo.
        HistoryTestData.waitFor(() -> counter().endsWith("( 2 / 2 )")); // the save ran to its end
        assertEquals(2, photoCount());
    }
}
