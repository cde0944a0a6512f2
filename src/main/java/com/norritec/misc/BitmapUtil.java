/*
 * Bitmap helpers for photos. They read the EXIF orientation tag, apply the matching rotation or
 * mirror to a bitmap, and scale a bitmap to fit a box while keeping its aspect ratio. The save
 * methods write a scaled JPEG at quality 90 and can then start a media scan through FileUtils.
 * createImageFile makes a uniquely named empty .jpg in a folder. The value that getExifOrientation
 * returns is the orient argument that rotateBitmap expects.
 */
package com.norritec.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {

    /**
     * Returns raw itself, unchanged, for ORIENTATION_NORMAL or any unknown value. On success raw
     * is recycled, so the caller must not use it again. On OutOfMemoryError it returns null and
     * leaves raw intact.
     */
    public static Bitmap rotateBitmap(Bitmap raw, int orient) {

        int W = raw.getWidth();
        int H = raw.getHeight();
        Matrix matrix = new Matrix();

        switch (orient) {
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
                // A vertical flip is built as a 180-degree turn followed by a horizontal mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose and transverse are each a quarter turn followed by a horizontal
                // mirror.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return raw;
        }
        try {
            // The filter flag smooths pixels when rotating or mirroring the image.
            Bitmap ret = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
            raw.recycle();
            return ret;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }


    // Generate unique file name
    public static String createImageFile(String strAbsPath) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(strAbsPath);
        // createTempFile really creates the empty file and adds a unique part to the name, so two
        // calls in the same second still differ. A missing or unwritable folder makes it throw
        // IOException.
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);


        return imageF.getAbsolutePath();
    }

    public static int getExifOrientation(String strPath) {
        ExifInterface exif = null;
        try {
            // If the file can't be opened, exif stays null and the method reports
            // ORIENTATION_NORMAL, which rotateBitmap treats as no change.
            exif = new ExifInterface(strPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // if error , use orientation = 1
        if (exif == null) return ExifInterface.ORIENTATION_NORMAL;
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap scaleBitmap(Bitmap src, int w1, int h1) {
        int w0 = src.getWidth();
        int h0 = src.getHeight();

        // The larger ratio decides, so both sides fit inside the box; smaller images are enlarged.
        // Example: 4000x3000 into 192x192 gives s0 = 20.83 and s1 = 15.63, so s = 20.83, which
        // gives 192x144.
        double s0 = (double) w0 / (double) w1;
        double s1 = (double) h0 / (double) h1;
        double s = Math.max(s0, s1);


        double w2 = w0 / s;
        double h2 = h0 / s;
        // The casts cut fractions down, and filtering is off, so pixels are sampled without
        // smoothing.
        Bitmap bmp2 = Bitmap.createScaledBitmap(src, (int) w2, (int) h2, false);
        return bmp2;
    }


    public static void saveBitmap(Context context, String path, Bitmap bkimage, boolean bMediaScan) {
        // The size is fixed at a 192x192 box; the bitmap passed in is not recycled.
        Bitmap bkimage2 = scaleBitmap(bkimage, 192, 192);

        // A failed write returns before the media scan.
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bkimage2.compress(Bitmap.CompressFormat.JPEG, 90, out)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (bMediaScan) {
            FileUtils.scanMediaFiles(context, new String[]{path, path});
        }
    }


    /**
     * Same as saveBitmap, but the caller gives the bounding box.
     */
    public static void saveScaledBitmap(Context context, String path, Bitmap bkimage, int width1, int height1, boolean bMediaScan) {
        Bitmap bkimage2 = scaleBitmap(bkimage, width1, height1);

        // A failed write returns before the media scan.
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bkimage2.compress(Bitmap.CompressFormat.JPEG, 90, out)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (bMediaScan) {
            FileUtils.scanMediaFiles(context, new String[]{path, path});
        }
    }
}
