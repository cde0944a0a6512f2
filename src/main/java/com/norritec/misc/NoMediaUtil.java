package com.norritec.misc;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class NoMediaUtil {
    /**
     * Creates the empty .nomedia file at path, so the media scanner skips its folder; an existing
     * file is kept and a failure is ignored.
     */
    public static void createNoMediaFile(Context context, String path) {
        File file = new File(path);
        try {
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
        }
    }
}
