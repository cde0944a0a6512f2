/*
 * Shows the photos attached to one workout summary one at a time, and lets the user add, delete,
 * share and export them. The row IDs of the summary's photos are held in photoIds, and
 * currentIndex picks one of them. LoadPhotoTask reads that photo's medium-size JPEG, its
 * orientation and its position text from the photo table on a background thread, fits it to the
 * ImageView and shows it with a slide animation. Camera or gallery images land at photoPath,
 * SavePhotoTask stores them at three sizes with their EXIF date and GPS text, and reloadPhotos
 * then jumps to the new last photo. SharePhotosTask and ExportPhotosTask write upright JPEGs into
 * temp or share folders, copy the stored EXIF fields back unless told not to, and then open a
 * share chooser or report the export folder.
 */
package com.norritec.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.norritec.activity.setting_activity;
import com.norritec.data.GpsCoordinate;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.misc.BitmapLoader;
import com.norritec.misc.BitmapUtil;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.ExifReader;
import com.norritec.misc.FileHelper;
import com.norritec.misc.FileUtil;
import com.norritec.misc.FileUtils;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns all the viewer state below; the three AsyncTask inner classes read and write
 * these fields directly, so their background work depends on the activity instance staying alive.
 */
public class activity_history_photo extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for dialogs, toasts, database helpers and
     * FileProvider calls, including those made from the inner tasks.
     */
    Context context = this;
    TextView tvDateTime;
    /**
     * Row IDs from the photo table for the current summary, in the order
     * WorkoutDatabase.loadPhotoIds returns them; reloadPhotos replaces the whole list, and
     * currentIndex and the share and export loops index into it.
     */
    ArrayList<Integer> photoIds = new ArrayList<Integer>();
    /**
     * Zero-based position in photoIds of the photo on screen; reloadPhotos sets it to -1 when the
     * list is empty, which is why every reader checks the range first.
     */
    int currentIndex = 0;
    ImageView ivPhoto;
    ProgressDialog progressDialog;
    /**
     * Touch coordinates kept between ACTION_DOWN and ACTION_UP so onTouchEvent can measure the
     * swipe.
     */
    float downX = 0, upX = 0, downY = 0, upY = 0;
    /**
     * Chooses the slide animation in LoadPhotoTask.onPostExecute; onSwipeDirection sets it just
     * after starting the load, but onPostExecute runs later on the UI thread, so the new value is
     * already in place when it is read. Button clicks keep the value from the last swipe.
     */
    boolean forward = true;
    /**
     * Absolute path of the image waiting to be stored: createImageFile sets it for the camera,
     * onActivityResult overwrites it with the gallery copy, and SavePhotoTask reads it; an empty
     * value makes the save do nothing.
     */
    String photoPath = "";
    /**
     * Tracks what the viewer is showing: reset when there are no photos, useDatabase(currentIndex)
     * when a stored photo is loaded; the share flow checks isNone and isDatabase to decide between
     * text only and photo sharing.
     */
    ResourceStatus selection = new ResourceStatus();
    /**
     * Set just before SharePhotosTask runs; exportCurrentOrAll writes nothing while it is empty.
     */
    String tempPath = "";
    String shareText = "";
    /**
     * Chosen in the share dialog; true makes SharePhotosTask write only the current photo, false
     * writes all of them.
     */
    boolean shareCurrentOnly = true;
    /**
     * Files written by the most recent share or export run. Both tasks clear and fill it on their
     * background thread, then their onPostExecute scans these files and, for sharing, turns them
     * into content URIs.
     */
    ArrayList<String> savedPaths = new ArrayList<>();
    /**
     * Workout whose photos are shown; its row id keys every photo query, insert and delete, and
     * its formatting methods give the counter and share text.
     */
    public SummaryData summary;
    TextView tvLatLng;
    /**
     * Application object giving the temp and share folder paths and the removeExif setting used
     * when sharing.
     */
    Myapp app;

    /**
     * Loaded in onCreate and played by LoadPhotoTask.onPostExecute: left when moving forward,
     * right when moving back.
     */
    Animation slideLeftAnim, slideRightAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before reloadPhotos, because reloadPhotos writes to tvDateTime and
        // ivPhoto at once. The animations can be loaded afterwards because the load task uses them
        // only in onPostExecute, after onCreate has returned.
        Log.v("GPSLogger", "activity_history_photo:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_photo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        app = (Myapp) this.getApplicationContext();

        // reloadPhotos and updateCounter use summary straight away, so the caller has to put the
        // "SelectedSummary" parcelable in the intent extras.
        Intent prevIntent = getIntent();
        Bundle b = prevIntent.getExtras();
        if (b != null) {
            summary = b.getParcelable("SelectedSummary");
        }
        reloadPhotos();

        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.translate_left);
        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.translate_right);

        progressDialog = new ProgressDialog(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share, export and settings entries handled by onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history_photo, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and export open their dialogs, settings opens setting_activity; any other id goes
        // to the superclass and its result is returned unchanged.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_share:
                showShareDialog();
                break;
            case R.id.menu_export:
                showExportDialog();
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(context, setting_activity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Maps a swipe code from onTouchEvent onto the same handlers as the navigation buttons; codes
     * 3 and 4, sent for vertical swipes, match no case and leave the view as it is.
     */
    public void onSwipeDirection(int direction) {
        switch (direction) {
            case 1:
                // right to left = next photo
                OnBtnIncIdx_Click(null);
                forward = true;
                break;
            case 2:
                // left to right = previous photo
                OnBtnDecIdx_Click(null);
                forward = false;
                break;
        }
    }


    /**
     * Detect swipe left or right to navigate photo
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipe detector: for example, a press at (100, 300) released at (20, 310) gives deltaX
        // -80 and deltaY 10; the move is at least 50 pixels and mostly horizontal with a negative
        // deltaX, so direction 1 shows the next photo. The method always returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                float deltaX = upX - downX;
                float deltaY = upY - downY;
                // Moves shorter than 50 pixels on both axes count as a tap and do not navigate.
                if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50) {
                    return false;
                }
                // The axis with the larger movement decides the direction, so a diagonal drag is
                // read as horizontal only when its horizontal part is longer.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        onSwipeDirection(2);
                    } else {
                        onSwipeDirection(1);
                    }
                } else {
                    if (deltaY > 0) {
                        onSwipeDirection(4);
                    } else {
                        onSwipeDirection(3);
                    }
                }
                break;
            default:

                break;
        }

        return false;
    }

    /**
     * Looks up the views used across the activity; tvDateTime gets the workout time and counter,
     * tvLatLng gets the address or coordinates of the shown photo.
     */
    public void findViews() {
        tvDateTime = findViewById(R.id.tv_datetime);
        ivPhoto = findViewById(R.id.iv_myPhoto);
        progressDialog = new ProgressDialog(context);
        tvLatLng = findViewById(R.id.tv_latlng);
    }

    /**
     * Writes the workout date and time, then a one-based counter; for example currentIndex 2 of 5
     * photos shows "( 3 / 5 )". The empty branch is needed because currentIndex is -1 then and
     * would show "( 0 / 0 )" only by chance.
     */
    public void updateCounter() {
        if (photoIds.size() == 0) {
            tvDateTime.setText(summary.formatDayTime(context) + "\r\n  ( 0 / 0 )");
        } else {
            tvDateTime.setText(summary.formatDayTime(context) + "\r\n" + String.format("  ( %d / %d )", currentIndex + 1, photoIds.size()));
        }
    }

    /**
     * Called from LoadPhotoTask.onPostExecute with the address that its background thread got from
     * getAddressText, since the geocoder lookup blocks on the network. A null info returns at once
     * and leaves the previous text on screen.
     */
    public void showLatLng(GpsCoordinate info, String address) {
        if (info == null) {
            return;
        }
        Float lat = info.getLatitude();
        Float lng = info.getLongitude();
        String s = "---";
        // With both coordinates present, shows the geocoded address when a network is available
        // and the raw "( lat, lng)" pair when not; without them the label shows "---".
        if (lat != null && lng != null) {
            if (FileUtils.isNetworkConnected(context)) {
                s = address;
                tvLatLng.setText(s);
            } else {
                s = "( " + lat + ", " + lng + ")";
                tvLatLng.setText(s);
            }
        } else {
            tvLatLng.setText(s);
        }
    }

    /**
     * Starts the camera with request code 2 so onActivityResult knows to save the captured file.
     * createImageFile also sets photoPath, which is how the result handler finds the image.
     */
    public void takePhoto() {
        //intent to take photo
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, and then nothing is launched and the user
                // sees no camera.
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android M the camera gets a content URI from the app's FileProvider with
                // read permission; older versions get a plain file URI for the same file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Uri photoURI = FileProvider.getUriForFile(context,
                            "com.norritec.mysportstracker.myfileprovider", photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 2);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        }
    }


    /**
     * Turns a coordinate into one line of text. It returns an empty string when offline or when
     * the geocoder finds nothing, "( lat, lng)" when the lookup throws an IOException, and
     * otherwise the address line followed by city, state and country.
     */
    public String getAddressText(double lat, double lng) {
        String s = "";
        List<Address> addresses = null;
        if (FileUtils.isNetworkConnected(context) == false) {
            return s;
        }

        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one result, so only the first Address is ever used.
            addresses = gcd.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // addresses stays null only when getFromLocation threw, so the plain coordinates are
        // shown.
        if (addresses == null) {
            return "( " + lat + ", " + lng + ")";
        }
        if (addresses.size() == 0) {
            return s;
        }

        String address = addresses.get(0).getAddressLine(0);
        String city = addresses.get(0).getLocality();
        String state = addresses.get(0).getAdminArea();
        String country = addresses.get(0).getCountryName();
        String postalCode = addresses.get(0).getPostalCode();
        String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

        // Missing parts become empty strings so the length checks below never meet null.
        if (address == null) {
            address = "";
        }
        if (city == null) {
            city = "";
        }
        if (state == null) {
            state = "";
        }
        if (country == null) {
            country = "";
        }
        if (postalCode == null) {
            postalCode = "";
        }
        if (knownName == null) {
            knownName = "";
        }


        boolean b_comma = false;

        Log.v("GPSLogger", "Address=" + address);
        Log.v("GPSLogger", "city=" + city);
        Log.v("GPSLogger", "state=" + state);
        Log.v("GPSLogger", "country=" + country);
        Log.v("GPSLogger", "postalCode=" + postalCode);
        Log.v("GPSLogger", "knownName=" + knownName);

        // For example, address "1 Main St", city "Springfield", no state and country "Canada" give
        // "1 Main St, Springfield, Canada"; a ", " separator goes before every part after the first
        // one present.
        if (address.length() != 0) {
            s += address;
            b_comma = true;
        }

        if (city.length() != 0) {
            if (b_comma == true) {
                s += ", ";
            }
            s += city;
            b_comma = true;
        }

        if (state.length() != 0) {
            if (b_comma) {
                s += ", ";
            }
            s += state;
            b_comma = true;
        }

        if (country.length() != 0) {
            if (b_comma) {
                s += ", ";
            }
            s += country;
        }
        return s;
    }


    /**
     * With no stored photo on screen, goes straight to the text-only share dialog; otherwise asks
     * whether to share the current photo or all of them.
     */
    public void showShareDialog() {
        if (selection.isNone()) {
            showShareDetailDialog(context);
            return;
        }

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_share_photo, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setTitle(getString(R.string.SHARE));
        alertDialogBuilderUserInput.setView(mView);

        final RadioButton radCur = mView.findViewById(R.id.rad_share_cur);
        final RadioButton radAll = mView.findViewById(R.id.rad_share_all);
        final RadioGroup radioGroup = mView.findViewById(R.id.radioGroup1);

        alertDialogBuilderUserInput
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        // Any answer other than the "current" radio button, including no checked
                        // button (id -1), shares all photos.
                        int selId = radioGroup.getCheckedRadioButtonId();
                        boolean isCur = (selId == R.id.rad_share_cur);
                        shareSelectedPhotos(isCur);
                    }
                })

                .setNegativeButton(getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {

                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * For stored photos, SharePhotosTask first writes JPEG files and calls sharePhotosAndText when
     * it finishes; otherwise sharePhotosAndText runs at once with whatever savedPaths already
     * holds.
     */
    public void shareSelectedPhotos(boolean isCur) {
        if (selection.isNone()) {
            showShareDetailDialog(context);
            return;
        }

        shareCurrentOnly = isCur;
        if (selection.isDatabase()) {
            // tempPath must be set before the task runs, because exportCurrentOrAll writes nothing
            // while it is empty.
            tempPath = app.getTempPath() + "/temp.jpg";
            new SharePhotosTask().execute("");
        } else {
            sharePhotosAndText();
        }
    }

    /**
     * Shares the files in savedPaths together with the workout distance and duration. The same
     * text goes to the clipboard as well as EXTRA_TEXT, so the user can paste it if the target app
     * drops the text.
     */
    public void sharePhotosAndText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.DISTANCE) + " : " + summary.formatDistanceWithUnit(context, true) + "\r\n");
        sb.append(getString(R.string.DURATION) + " : " + summary.formatDuration() + "\r\n");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", sb.toString());
        clipboard.setPrimaryClip(clip);

        ArrayList<Uri> localImageFile = new ArrayList<>();
        // Each file becomes a content URI from the app's FileProvider authority; the files were
        // written under app.getTempPath() by SharePhotosTask.
        for (int i = 0; i < savedPaths.size(); i++) {
            Uri uri = FileProvider.getUriForFile(context, "com.norritec.mysportstracker.myfileprovider",
                    new File(savedPaths.get(i)));
            localImageFile.add(uri);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, localImageFile);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // read access to received file
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "SHARE TO"));
    }


    /**
     * Share an editable text with the distance and duration of the workout
     */
    public void showShareDetailDialog(final Context context) {

        // The text is built fresh from summary each time; the user may edit it in the dialog
        // before it is sent.
        String s1 = "", s2 = "";

        s1 = getString(R.string.DISTANCE) + " : " + summary.formatDistanceWithUnit(context, true) + "\r\n";
        s2 = getString(R.string.DURATION) + " : " + summary.formatDuration() + "\r\n";

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_share, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setTitle(getString(R.string.SHARE_MSG));
        alertDialogBuilderUserInput.setView(mView);

        final EditText editText = mView.findViewById(R.id.editText1);


        // Distance and duration lines, each ending in "\r\n", prefill the editable field.
        editText.setText(s1 + s2);

        alertDialogBuilderUserInput
                .setPositiveButton(context.getResources().getString(R.string.SHARE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.cancel();
                        shareText(editText.getText().toString());
                    }
                })

                .setNegativeButton(context.getResources().getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Keeps the text in shareText, copies it to the clipboard and offers it to any app that
     * accepts plain text through a chooser.
     */
    public void shareText(String sm) {
        shareText = sm;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", shareText);
        clipboard.setPrimaryClip(clip);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sm);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "SHARE TO"));
    }

    /**
     * Offers camera, gallery or cancel in a custom dialog. Each button cancels the dialog before
     * acting, so the dialog is gone before the camera or picker activity opens.
     */
    public void OnBtnAddPic_Click(View v) {
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_add_photo, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setTitle(getString(R.string.app_name));
        alertDialogBuilderUserInput.setView(mView);
        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        Button btnTakePhoto = mView.findViewById(R.id.btn_takephoto);
        Button btnSelectPhoto = mView.findViewById(R.id.btn_selectphoto);
        Button btnCancel = mView.findViewById(R.id.btn_cancel);

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.cancel();
                takePhoto();
            }
        });
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.cancel();
                pickPhotoFromGallery();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.cancel();
            }
        });

        alertDialogAndroid.show();
    }

    /**
     * API:get intent to browse image and add it to database
     */
    public void pickPhotoFromGallery() {
        // The picked image comes back in onActivityResult with request code 3.
        Intent intent2 =
                new Intent(Intent.ACTION_GET_CONTENT);
        // Limit intent to data of specific type
        intent2.setType("image/*");
        startActivityForResult(intent2, 3);

    }

    /**
     * Moves back one photo and reloads it; on the first photo or an empty list nothing loads, but
     * the counter is still refreshed. The View argument is not read, so onSwipeDirection passes
     * null.
     */
    public void OnBtnDecIdx_Click(View v) {

        if (currentIndex > 0) {
            currentIndex--;
            selection.useDatabase(currentIndex);
            new LoadPhotoTask().execute("");
        }
        updateCounter();
    }

    public void OnBtnIncIdx_Click(View v) {
        // With an empty list size()-1 is -1, so the check fails and nothing loads; on the last
        // photo it fails as well.
        if (currentIndex < photoIds.size() - 1) {
            currentIndex++;
            selection.useDatabase(currentIndex);
            new LoadPhotoTask().execute("");
        }
        updateCounter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the image is already in the file at photoPath, so it is announced to the
        // media scanner, its name is shown and SavePhotoTask stores it.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.i("GPSLogger", "take phone return ");
            scanMediaFile();
            Toast.makeText(context, FileUtils.getFileName(photoPath), Toast.LENGTH_SHORT).show();
            new SavePhotoTask().execute("");
        }

        // Gallery result: the picked content URI is copied into a local file because SavePhotoTask
        // decodes and reads EXIF from a file path.
        if (requestCode == 3 && data != null && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            // save to temporaryfolder
            File file;
            String path = "";
            try {
                // createImageFile is used here only to get a unique file name; the copy goes to
                // app.getTempPath() under that name. If it throws, path stays empty, photoPath
                // becomes empty and saveToDatabase stores nothing.
                file = createImageFile();
                String fname = FileUtils.getFileName(file.getAbsolutePath());
                path = app.getTempPath() + "/" + fname;
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileHelper.copyUriToFile(context, uri, path);
            this.photoPath = path;
            new SavePhotoTask().execute("");
        }

    }


    /**
     * Asks for confirmation, then deletes the photo row on screen; with no photos there is nothing
     * to delete and no dialog appears.
     */
    public void OnBtnDelete_Click(View v) {
        if (photoIds.size() == 0) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(getString(R.string.DELETE));
        alertDialog.setMessage(getString(R.string.DELETE_PHOTO));
        alertDialog.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The filter uses both summary_id and ID, so only a photo of this workout is
                // removed; Locale.US keeps the digits ASCII whatever the device language.
                WorkoutDatabase.deleteRows(context, "photo", String.format(Locale.US, "summary_id=%d and ID=%d", summary.getRowId(), photoIds.get(currentIndex)));

                dialog.cancel();
                // currentIndex is kept and then clamped by reloadPhotos: deleting the third of
                // three photos (index 2) leaves two, so the index becomes 1 and the new last photo
                // is shown.
                reloadPhotos();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Reloads the IDs from the database and reloads the image, keeping currentIndex where
     * possible. Every change to the photo table, whether an add or a delete, ends here.
     */
    public void reloadPhotos() {
        photoIds.clear();
        photoIds = WorkoutDatabase.loadPhotoIds(context, summary.getRowId());
        // Clamps the index to the new list; for example an index of 4 with 3 photos becomes 2, and
        // an empty list gives -1.
        if (currentIndex < 0) currentIndex = 0;
        if (currentIndex >= photoIds.size()) {
            currentIndex = photoIds.size() - 1;
        }
        updateCounter();
        // With no photos the image is cleared and selection reset, so sharing falls back to text
        // only.
        if (photoIds.size() == 0) {
            ivPhoto.setImageBitmap(null);
            selection.reset();
            return;
        }
        selection.useDatabase(currentIndex);
        new LoadPhotoTask().execute("");
    }

    /**
     * Loads the photo at currentIndex off the UI thread. doInBackground leaves the result in
     * scaledBitmap and info, and onPostExecute puts them on screen.
     */
    private class LoadPhotoTask extends AsyncTask<String, Integer, Void> {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        long startTime, elapsedMs;
        Bitmap scaledBitmap;
        GpsCoordinate info = new GpsCoordinate();
        String address = "";

        @Override
        protected void onPreExecute() {
            // Start time for measuring how long the background thread waits for the ImageView to
            // get its size.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Each run opens and closes its own helper on "workout.db", version 1, so no
            // connection is kept between photos.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getReadableDatabase();
            if (dbHelper != null && db != null) {
                showScaledPhoto();
                db.close();
                dbHelper.close();
            }
            // The geocoder waits on the network, so the address is looked up here and not on the
            // UI thread.
            if (info.getLatitude() != null && info.getLongitude() != null) {
                address = getAddressText(info.getLatitude(), info.getLongitude());
            }
            return null;
        }

        /**
         * Reads the medium-size PHOTO_M blob that SavePhotoTask stored and decodes it; no row or a
         * failed query returns null.
         */
        public Bitmap loadPhotoBitmap(int photoId) {
            Bitmap bitmap = null;
            String sql = "select PHOTO_M from photo where ID=" + photoId;
            byte imgByte[];
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    imgByte = cursor.getBlob(0);
                    cursor.close();
                    bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                }
            } catch (Exception ex) {
                runOnUiThread(() -> Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return bitmap;
        }

        /**
         * Gives 1 (normal) when no row is found, so rotateBitmap then leaves the image unchanged.
         */
        public int loadOrientation(int photoId) {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photoId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    orientation = cursor.getInt(0);
                }
            } catch (Exception ex) {
                runOnUiThread(() -> Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return orientation;
        }


        /**
         * Reads the stored EXIF date and GPS text for one photo. Nulls become empty strings so
         * later length checks and EXIF writes never see null; with no row the fields keep whatever
         * GpsCoordinate starts with.
         */
        public GpsCoordinate queryPhotoInfo(int photoId) {
            GpsCoordinate info = new GpsCoordinate();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photoId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    info.time = cursor.getString(0);
                    if (info.time == null) info.time = "";
                    info.latitudeText = cursor.getString(1);
                    if (info.latitudeText == null) info.latitudeText = "";
                    info.longitudeText = cursor.getString(2);
                    if (info.longitudeText == null) info.longitudeText = "";
                    info.latitudeHemisphere = cursor.getString(3);
                    if (info.latitudeHemisphere == null) info.latitudeHemisphere = "";
                    info.longitudeHemisphere = cursor.getString(4);
                    if (info.longitudeHemisphere == null) info.longitudeHemisphere = "";
                }
            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return info;
        }


        /**
         * Runs on the background thread. Just after onCreate the ImageView may not be laid out,
         * with width and height 0, and scaleForView divides by them, so this polls every 100 ms
         * until both are non-zero.
         */
        protected void showScaledPhoto() {
            // wait until the image view has been laid out
            while (true) {
                int w = ivPhoto.getWidth();
                int h = ivPhoto.getHeight();
                if (w == 0 || h == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            elapsedMs = System.currentTimeMillis() - startTime;
            Log.v("GPSLogger", "Wait for imageview = " + elapsedMs + " ms");

            // Guards against an empty list (index -1) or an index that no longer fits, which would
            // make get() throw.
            if (currentIndex < 0 || currentIndex >= photoIds.size()) {
                return;
            }
            int photoId = photoIds.get(currentIndex);
            Bitmap bitmap = loadPhotoBitmap(photoId);
            int orientation = loadOrientation(photoId);
            info = queryPhotoInfo(photoId);

            // A failed photo query has been reported and leaves scaledBitmap null, which clears
            // the view.
            if (bitmap != null) scaleForView(bitmap, ivPhoto, orientation);
        }

        /**
         * Fits the bitmap inside the view and keeps its aspect ratio by dividing by the larger of
         * the two size ratios. For example, a 1024x768 photo in a 540x800 view gives ratios of
         * about 1.896 and 0.96, so the scale is 1.896 and the result is 540 by about 405 pixels.
         */
        public void scaleForView(Bitmap bitmap, ImageView iv, int orientation) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int WIDTH = iv.getWidth();
            int HEIGHT = iv.getHeight();

            double scale = Math.max((double) w / (double) WIDTH, (double) h / (double) HEIGHT);
            int nw = (int) (w / scale);
            int nh = (int) (h / scale);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, false);
            // Rotation is done after scaling, on the smaller bitmap.
            this.scaledBitmap = rotateBitmap(scaledBitmap, orientation);

        }

        /**
         * Applies an EXIF orientation code as a matrix; normal, 0 and unknown codes return the
         * input unchanged. When a new bitmap is built, the input is recycled and must not be used
         * again; on OutOfMemoryError the result is null and the view is cleared.
         */
        public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

            Matrix matrix = new Matrix();

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return bitmap;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A rotation of -90 degrees is the same as 270 degrees clockwise.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // A horizontal flip is a mirror across the vertical axis, done with a negative
                    // x scale.
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is a 180-degree turn followed by a horizontal mirror.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // Transpose and transverse are a quarter turn one way or the other followed by
                    // a horizontal mirror.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }
            try {
                // Filtering is on here because the matrix can mirror and turn the pixels.
                Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return dstbmp;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // already in main UI thread
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so the view can be touched here; a null
            // scaledBitmap clears the image.
            ivPhoto.setImageBitmap(scaledBitmap);
            if (forward) {
                ivPhoto.startAnimation(slideLeftAnim);
            } else {
                ivPhoto.startAnimation(slideRightAnim);
            }
            showLatLng(info, address);
        }
    }

    /**
     * SavePhotoTask : Save the photo at photoPath to database,
     * in three sizes together with its EXIF date and position.
     */
    private class SavePhotoTask extends AsyncTask<String, Integer, Void> {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        long startTime, elapsedMs;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // A writable database is needed because this task inserts a row.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getWritableDatabase();
            if (dbHelper != null && db != null) {
                saveToDatabase();
                db.close();
                dbHelper.close();
            }
            return null;
        }

        /**
         * Stores the image at photoPath as a new photo row for the current summary. The path is
         * copied once at the start so the whole save uses one file, and an empty path means there
         * is nothing to store.
         */
        protected void saveToDatabase() {
            // Get exif tags
            String currentPhotoPath = photoPath;
            if (currentPhotoPath.length() == 0) return;

            int summary_rowid = summary.getRowId();
            // Three decodes of the same file give the full, medium and thumbnail versions with
            // bounds 2048x1536, 1024x768 and 192x192; the viewer and the share and export tasks
            // read only the medium one.
            Bitmap photo = BitmapLoader.decodeSampledBitmap(currentPhotoPath, 2048, 1536);
            Bitmap photo_m = BitmapLoader.decodeSampledBitmap(currentPhotoPath, 1024, 768);
            Bitmap thumbnail = BitmapLoader.decodeSampledBitmap(currentPhotoPath, 192, 192);
            // A file that is no image, or missing after a failed gallery copy, stores nothing.
            if (photo == null || photo_m == null || thumbnail == null) return;

            // The orientation tag is stored as a number rather than applied to the pixels; readers
            // rotate when they load the photo. A missing tag gives 0, which rotateBitmap treats as
            // unchanged.
            int orientation = readOrientation(currentPhotoPath);
            Bundle exifinfo = new Bundle();
            ExifReader.readExifTags(currentPhotoPath, exifinfo);
            // These local copies only feed the log; insertPhotoRecord reads the same keys from the
            // bundle again.
            String datetime = exifinfo.getString("DateTime");
            String latitude = exifinfo.getString("GPSLatitude");
            String latitude_ref = exifinfo.getString("GPSLatitudeRef");
            String longitude = exifinfo.getString("GPSLongitude");
            String longitude_ref = exifinfo.getString("GPSLongitudeRef");

            if (latitude == null) latitude = "";
            if (latitude_ref == null) latitude_ref = "";
            if (longitude == null) longitude = "";
            if (longitude_ref == null) longitude_ref = "";

            if (datetime == null) datetime = "";
            Log.v("GPSLogger", "Activity_historyPhoto:Saving:");
            Log.v("GPSLogger", "phtotofile = " + currentPhotoPath);
            Log.v("GPSLogger", "LatLng=" + latitude + latitude_ref + "," + longitude + longitude_ref);

            insertPhotoRecord(photo, photo_m, thumbnail, summary_rowid, orientation, exifinfo);

        }

        /**
         * JPEG at quality 90; the result is the blob stored in the database.
         */
        public byte[] toJpegBytes(Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            return byteArray;
        }

        /**
         * Reads TAG_ORIENTATION from the file, with 0 when the tag is absent or the file cannot be
         * read.
         */
        public int readOrientation(String file) {
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            return orientation;
        }

        /**
         * Inserts one row with the three JPEG blobs, the orientation and the EXIF text fields.
         * Missing values are bound as empty strings because bindString does not accept null.
         */
        public void insertPhotoRecord(Bitmap bitmap, Bitmap bitmap_m, Bitmap bitmap_thumb, int summary_rowid, int orientation, Bundle exifinfo) {
            String sql;
            byte[] photoArray = toJpegBytes(bitmap);
            byte[] thumbArray = toJpegBytes(bitmap_thumb);
            byte[] photo_mArray = toJpegBytes(bitmap_m);
            String datetime = exifinfo.getString("DateTime");
            String latitude = exifinfo.getString("GPSLatitude");
            String latitude_ref = exifinfo.getString("GPSLatitudeRef");
            String longitude = exifinfo.getString("GPSLongitude");
            String longitude_ref = exifinfo.getString("GPSLongitudeRef");

            if (datetime == null) datetime = "";
            if (latitude == null) latitude = "";
            if (latitude_ref == null) latitude_ref = "";
            if (longitude == null) longitude = "";
            if (longitude_ref == null) longitude_ref = "";

            // The order of the columns here sets the binding indexes below; both have to change
            // together.
            sql = "insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M,DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insert = db.compileStatement(sql);
            // setTransactionSuccessful is reached only if execute succeeds, so a failed insert is
            // rolled back by endTransaction in the finally block.
            db.beginTransaction();

            try {
                insert.clearBindings();
                insert.bindLong(1, summary_rowid);
                insert.bindBlob(2, photoArray);
                insert.bindBlob(3, thumbArray);
                insert.bindLong(4, orientation);
                insert.bindBlob(5, photo_mArray);
                insert.bindString(6, datetime);
                insert.bindString(7, latitude);
                insert.bindString(8, latitude_ref);
                insert.bindString(9, longitude);
                insert.bindString(10, longitude_ref);

                insert.execute();
                insert.close();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // already in main UI thread
        }

        @Override
        protected void onPostExecute(Void result) {
            elapsedMs = System.currentTimeMillis() - startTime;
            Log.v("GPSLogger", "Benchmark write DB = " + elapsedMs + " ms");
            progressDialog.dismiss();
            // Setting the index past the end lets reloadPhotos clamp it to the last row: with 3
            // photos the index becomes 3, the new size is 4, so the new fourth photo is shown. If
            // the insert failed, the size stays 3 and the index is clamped back to 2.
            currentIndex = photoIds.size(); // if take photo, display last one, if from file, current idx too large
            reloadPhotos();
        }
    }

    /**
     * Creates the file the camera writes into and remembers its path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", new File(app.getShareTempPath()));
        // photoPath is set here as a side effect; the camera flow depends on it to find the
        // captured image when the result arrives.
        photoPath = image.getAbsolutePath();
        Log.v("PHOTO", "image file location = " + image.getAbsolutePath());
        return image;
    }

    /**
     * Asks the media scanner to index the file at photoPath so it shows up in gallery apps.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Writes the current photo or all photos to the app temp folder as upright JPEGs, then scans
     * them and opens the share chooser from onPostExecute.
     */
    private class SharePhotosTask extends AsyncTask<String, Integer, Void> {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        // EXIF orientation tag value, unknown values map to normal
        private String orientationValue(int orientation) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return String.valueOf(ExifInterface.ORIENTATION_FLIP_VERTICAL);
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE);
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return String.valueOf(ExifInterface.ORIENTATION_TRANSVERSE);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
                default:
                    return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only reads are needed here; the files go to the temp folder, not to the database.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getReadableDatabase();
            if (dbHelper != null && db != null) {
                exportCurrentOrAll();
                db.close();
                dbHelper.close();
            }
            return null;
        }

        /**
         * Shares are built from the medium-size PHOTO_M blob, not the full-size PHOTO column.
         */
        public Bitmap loadPhotoBitmap(int photoId) {
            Bitmap bitmap = null;
            String sql = "select PHOTO_M from photo where ID=" + photoId;
            byte imgByte[];
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    imgByte = cursor.getBlob(0);
                    cursor.close();
                    bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                }
            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return bitmap;
        }

        public int loadOrientation(int photoId) {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photoId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    orientation = cursor.getInt(0);
                }
            } catch (Exception ex) {
                runOnUiThread(() -> Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return orientation;
        }

        public GpsCoordinate queryPhotoInfo(int photoId) {
            GpsCoordinate info = new GpsCoordinate();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photoId;
            Cursor cursor = null;
            try {

                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    info.time = cursor.getString(0);
                    if (info.time == null) info.time = "";
                    info.latitudeText = cursor.getString(1);
                    if (info.latitudeText == null) info.latitudeText = "";
                    info.longitudeText = cursor.getString(2);
                    if (info.longitudeText == null) info.longitudeText = "";
                    info.latitudeHemisphere = cursor.getString(3);
                    if (info.latitudeHemisphere == null) info.latitudeHemisphere = "";
                    info.longitudeHemisphere = cursor.getString(4);
                    if (info.longitudeHemisphere == null) info.longitudeHemisphere = "";
                }
            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return info;
        }


        /**
         * Rebuilds savedPaths for this run. Each photo's pixels are turned upright by
         * BitmapUtil.rotateBitmap and then saved with orientation 1, so viewers do not rotate it a
         * second time. Whether the stored date and GPS go into the file depends on app.removeExif.
         */
        protected void exportCurrentOrAll() {

            GpsCoordinate info = new GpsCoordinate();

            if (currentIndex < 0 || currentIndex >= photoIds.size()) {
                return;
            }
            if (tempPath.length() == 0) return;
            savedPaths.clear();
            boolean remove_exif = app.removeExif;

            if (shareCurrentOnly == true) {
                // The single-photo share always overwrites temp.jpg in the temp folder.
                String fullpath = app.getTempPath() + "/temp.jpg";
                int photoId = photoIds.get(currentIndex);
                Bitmap bitmap = loadPhotoBitmap(photoId);
                int orientation = loadOrientation(photoId);
                info = queryPhotoInfo(photoId);

                bitmap = BitmapUtil.rotateBitmap(bitmap, orientation);
                saveSharedPhoto(fullpath, bitmap, ExifInterface.ORIENTATION_NORMAL, remove_exif, info);
                savedPaths.add(fullpath);
            } else {
                for (int i = 0; i < photoIds.size(); i++) {
                    // Files are numbered from one: index 0 becomes "/photo1.jpg" and index 4
                    // becomes "/photo5.jpg".
                    String s = "/photo" + (i + 1) + ".jpg";
                    String fullpath = app.getTempPath() + s;
                    int photoId = photoIds.get(i);
                    Bitmap bitmap = loadPhotoBitmap(photoId);
                    int orientation = loadOrientation(photoId);
                    info = queryPhotoInfo(photoId);
                    bitmap = BitmapUtil.rotateBitmap(bitmap, orientation);
                    saveSharedPhoto(fullpath, bitmap, ExifInterface.ORIENTATION_NORMAL, remove_exif, info);
                    savedPaths.add(fullpath);
                }
            }
        }

        /**
         * Writes the bitmap as a JPEG at quality 90, then reopens the file with ExifInterface.
         * Either the stored date, GPS and orientation tags are added, or only the orientation tag
         * when remove_exif is true.
         */
        public void saveSharedPhoto(String filename, Bitmap bitmap, int orientation, boolean remove_exif, GpsCoordinate info) {
            File f = new File(filename);
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (remove_exif == false) {
                // write exif info which is retrieved from DB
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(f.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Empty fields from queryPhotoInfo are skipped, so tags with no stored value are
                // left out.
                if (info.time.length() != 0) exif.setAttribute(ExifInterface.TAG_DATETIME, info.time);
                if (info.latitudeText.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, info.latitudeText);
                if (info.longitudeText.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, info.longitudeText);
                if (info.latitudeHemisphere.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, info.latitudeHemisphere);
                if (info.longitudeHemisphere.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, info.longitudeHemisphere);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(orientation));

                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                writeOrientationExif(f.getAbsolutePath(), orientation, true);
            }
        }

        /**
         * Sets TAG_ORIENTATION from orientationValue; the change reaches the file only when save
         * is true.
         */
        public void writeOrientationExif(String strFilename, int orientation, boolean save) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(strFilename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(orientation));
            if (save == true) {
                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the files are written; each is scanned before
            // sharePhotosAndText turns savedPaths into URIs.
            Log.v("GPSLogger", "Create temp jpg in private folder : " + FileUtils.getFileName(tempPath));
            for (int i=0;i<savedPaths.size();i++) {
                FileUtil.scanMediaFile(context, savedPaths.get(i) );
            }
            sharePhotosAndText();
        }
    }

    /**
     * Unlike sharing, which uses app.removeExif, export takes the EXIF choice from the checkbox in
     * this dialog.
     */
    public void showExportDialog() {
        View view1 = getLayoutInflater().inflate(R.layout.dialog_export_photos, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setTitle(getString(R.string.EXPORT));
        alertDialogBuilderUserInput.setView(view1);
        CheckBox cbExif = view1.findViewById(R.id.cb_removeEXIF);

        alertDialogBuilderUserInput
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        boolean remove_exif = cbExif.isChecked();
                        exportPhotos(remove_exif);
                    }
                })

                .setNegativeButton(getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Export all photos of this workout to the share folder
     */

    public void exportPhotos(boolean remove_exif) {
        // removeExif is set before execute, so the background thread sees the value picked in the
        // dialog.
        ExportPhotosTask task = new ExportPhotosTask();
        task.removeExif = remove_exif;
        task.execute("");
    }

    /**
     * Writes every photo of the summary into the app share folder under names taken from the
     * workout timestamp, showing a progress dialog that cannot be cancelled until it is done.
     */
    private class ExportPhotosTask extends AsyncTask<String, Integer, Void> {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        public boolean removeExif;

        // EXIF orientation tag value, unknown values map to normal
        private String orientationValue(int orientation) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return String.valueOf(ExifInterface.ORIENTATION_FLIP_VERTICAL);
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE);
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return String.valueOf(ExifInterface.ORIENTATION_TRANSVERSE);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
                default:
                    return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute.
            progressDialog.setTitle(getString(R.string.EXPORT) + "...");
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getReadableDatabase();
            if (dbHelper != null && db != null) {
                exportAll();
                db.close();
                dbHelper.close();
            }
            return null;
        }

        public Bitmap loadPhotoBitmap(int photoId) {
            Bitmap bitmap = null;
            String sql = "select PHOTO_M from photo where ID=" + photoId;
            byte imgByte[];
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    imgByte = cursor.getBlob(0);
                    cursor.close();
                    bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                }
            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return bitmap;
        }

        public int loadOrientation(int photoId) {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photoId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    orientation = cursor.getInt(0);
                }
            } catch (Exception ex) {
                runOnUiThread(() -> Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return orientation;
        }

        /**
         * Reuses the activity's savedPaths, so it replaces the list left by any earlier share.
         */
        protected void exportAll() {
            GpsCoordinate info = new GpsCoordinate();

            savedPaths.clear();

            for (int i = 0; i < photoIds.size(); i++) {
                String sFname = app.getSharePath();
                // Names are the summary timestamp key with a three-digit one-based number: the
                // twelfth photo ends in "_012.jpg", so up to 999 files sort in order.
                sFname += "/" + summary.getTimestampKey() + String.format("_%03d.jpg", i + 1);
                int photoId = photoIds.get(i);
                Bitmap bitmap = loadPhotoBitmap(photoId);
                int orientation = loadOrientation(photoId);
                info = queryPhotoInfo(photoId);

                // As in sharing, pixels are turned upright and saved with orientation 1.
                bitmap = BitmapUtil.rotateBitmap(bitmap, orientation);
                saveExportedPhoto(sFname, bitmap, ExifInterface.ORIENTATION_NORMAL, removeExif, info);
                savedPaths.add(sFname);
            }
        }

        /**
         * Same steps as saveSharedPhoto: JPEG at quality 90, then either the stored date, GPS and
         * orientation tags, or only the orientation tag.
         */
        public void saveExportedPhoto(String filename, Bitmap bitmap, int orientation, boolean remove_exif, GpsCoordinate info) {
            File f = new File(filename);
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (remove_exif == false) {
                // write exif info which is retrieved from DB
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(f.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (info.time.length() != 0) exif.setAttribute(ExifInterface.TAG_DATETIME, info.time);
                if (info.latitudeText.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, info.latitudeText);
                if (info.longitudeText.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, info.longitudeText);
                if (info.latitudeHemisphere.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, info.latitudeHemisphere);
                if (info.longitudeHemisphere.length() != 0)
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, info.longitudeHemisphere);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(orientation));

                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else { // write orienation only
                writeOrientationExif(f.getAbsolutePath(), orientation, true);
            }
        }


        public GpsCoordinate queryPhotoInfo(int photoId) {
            GpsCoordinate info = new GpsCoordinate();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photoId;
            Cursor cursor = null;
            try {

                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    info.time = cursor.getString(0);
                    if (info.time == null) info.time = "";
                    info.latitudeText = cursor.getString(1);
                    if (info.latitudeText == null) info.latitudeText = "";
                    info.longitudeText = cursor.getString(2);
                    if (info.longitudeText == null) info.longitudeText = "";
                    info.latitudeHemisphere = cursor.getString(3);
                    if (info.latitudeHemisphere == null) info.latitudeHemisphere = "";
                    info.longitudeHemisphere = cursor.getString(4);
                    if (info.longitudeHemisphere == null) info.longitudeHemisphere = "";
                }
            } catch (Exception ex) {
                Log.i("GPSLogger", ex.getMessage());
            }
            if (cursor != null) cursor.close();
            return info;
        }

        public void writeOrientationExif(String strFilename, int orientation, boolean save) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(strFilename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(orientation));
            if (save == true) {
                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // The files are scanned so they appear in gallery apps; with no photos the method
            // returns without a message, otherwise a dialog names the share folder.
            int numOfPhotos = photoIds.size();
            progressDialog.dismiss();
            Log.v("GPSLogger", "export photos to sdcard =" + numOfPhotos);
            for (int i=0;i<savedPaths.size();i++) {
                FileUtil.scanMediaFile(context, savedPaths.get(i) );
            }
            if (numOfPhotos == 0) return;
            String message =
                    String.format(getString(R.string.PHOTO_EXPORT_DONE), app.getSharePath());
            DialogUtil.showMessage(context, getString(R.string.app_name), message);
        }
    }
}
