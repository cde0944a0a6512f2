package com.norritec.misc;

import android.media.ExifInterface;
import android.os.Bundle;

import java.io.IOException;

public class ExifReader {

    /**
     * Puts the date and GPS tags of a JPEG into out under the EXIF tag names ("DateTime",
     * "GPSLatitude", ...); tags the file lacks are left out, and an unreadable file leaves out empty.
     */
    public static void readExifTags(String path, Bundle out) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String[] tags = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};
        for (String tag : tags) {
            String value = exif.getAttribute(tag);
            if (value != null) out.putString(tag, value);
        }
    }
}
