package com.norritec.misc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Flat zip archives: each file is stored under its bare name, and unzip writes every entry
 * straight into the destination folder.
 */
public class ZipHelper {
    public static void zipFiles(Context context, ArrayList<String> files, String outZip) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outZip))) {
            for (String path : files) {
                File f = new File(path);
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            Log.e("GPSLogger", "zip " + outZip + ": " + e.getMessage());
        }
    }

    public static void unzip(File zip, File destDir) throws IOException {
        destDir.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                File out = new File(destDir, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os);
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
