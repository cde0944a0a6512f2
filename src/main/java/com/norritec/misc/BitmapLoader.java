/*
 * Loads an image file at reduced resolution in two decoding passes. The first pass reads only the
 * original size. calculateInSampleSize then picks a power-of-two reduction from that size, and the
 * second pass decodes the pixels at that reduction.
 */
package com.norritec.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapLoader {
    public static Bitmap decodeSampledBitmap(String strFilePath, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFilePath, options);
        Log.v("GPSLogger", "Origin options : " + options.outWidth+ "x"+ options.outHeight);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strFilePath, options);

    }


    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int oh = options.outHeight;
        final int ow = options.outWidth;
        int inSampleSize = 1;
        // if bitmap height or width is larger than required
        if (oh > reqHeight || ow > reqWidth)
        {
            //calculate half dimension
            final int halfHeight = oh / 2;
            final int halfWidth = ow / 2;
            // Doubles while both halves, divided by the factor, still reach the request. Example:
            // a 4000x3000 image and 500x500 requested give halves of 2000 and 1500; the factor
            // goes 1, 2, 4, stops at 375<500, and decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        Log.v("GPSLogger", "Required size =" + reqWidth+"x" + reqHeight);
        Log.v("GPSLogger", "InSampleSize = " + inSampleSize);
        return inSampleSize;
    }
}
