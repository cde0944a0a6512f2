/*
 * File and folder helpers for primary external storage. They check whether storage is mounted,
 * create folders, list file names newest first with an optional extension filter, fill FileItem
 * entries for a file list, and send one file to the media scanner. Both listing methods first
 * create the folder when it is missing, and both give an empty result when the folder can't be
 * listed. Extensions are compared without regard to case, using FileUtils.getFileExtension, which
 * takes the text after the last dot.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norritec.fm.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {


    public static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();
        // Storage mounted read-only does not match MEDIA_MOUNTED, so it reports false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    public static boolean createExternalDir(String strPath) {
        // strPath is relative to the external storage root. A folder that already exists counts as
        // success.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + strPath);
        dir.toString();
        if (!dir.exists()) {
            if (dir.mkdirs() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes an absolute path; mkdirs also creates missing parents, and the log entry is written
     * only when a folder was created.
     */
    public static boolean createDir(String strPath) {
        File dir = new File(strPath);
        dir.toString();
        if (!dir.exists()) {
            if (dir.mkdirs() == false)
                return false;
            else
                Log.v("CSDCard", "Create a folder " + strPath);
        }
        return true;
    }

    /**
     * A null or empty filter keeps every entry, folders included, because only the extension is
     * tested.
     */
    public static String[] listFileNames(String strDir, String strFilterExt) {
        File dirFile;
        File[] files;
        createDir(strDir);
        dirFile = new File(strDir);
        files = dirFile.listFiles();
        // listFiles returns null when the folder can't be made or read; it then lists nothing.
        if (files == null) return new String[0];
        // The comparator returns -1 when o1 is newer, so the newest entry comes first; entries
        // with equal times keep their listFiles order.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        ArrayList<String> str = new ArrayList<String>();
        for (File file : files) {
            String filename = file.getName();
            // Example: the filter "gpx" keeps "run.GPX" but drops "run.gpx.bak", whose extension
            // is "bak".
            if ((strFilterExt == null) || (strFilterExt.length() == 0) || (FileUtils.getFileExtension(file.getAbsolutePath()).compareToIgnoreCase(strFilterExt) == 0))
                str.add(filename);
        }
        return str.toArray(new String[str.size()]);
    }

    /**
     * strFilterExt must not be null. It is a comma-separated list such as "gpx,kml", with no dots
     * or spaces, or "*.*" for any file. strEx_FileArrayList holds names to hide, matched without
     * regard to case. list is refilled in listFiles order, unsorted.
     */
    public static void loadFileItems(String strDir, String strFilterExt, ArrayList<String> strEx_FileArrayList, ArrayList<FileItem> list) {
        File dirFile;
        File[] files;
        boolean bSkip = false;
        String[] arrExt = strFilterExt.split(",");

        // Clearing first means a folder that can't be listed leaves the list empty.
        list.clear();
        dirFile = new File(strDir);
        if (dirFile.exists() == false) dirFile.mkdirs();  // make the path if path not yet exist


        files = dirFile.listFiles();
        // listFiles returns null when the folder can't be made or read; list then stays empty.
        if (files == null) return;

        for (File file : files) {
            bSkip = false;
            String filename = file.getName();

            // handle extension
            if (strFilterExt.compareToIgnoreCase("*.*") != 0) {
                String strExt = FileUtils.getFileExtension(filename);
                bSkip = true;
                for (int i = 0; i < arrExt.length; i++) {
                    if (strExt.compareToIgnoreCase(arrExt[i]) == 0) {
                        bSkip = false;
                        break;
                    }
                }
            }

            // loop through ext_file array
            for (int i = 0; i < strEx_FileArrayList.size(); i++) {
                if (filename.compareToIgnoreCase(strEx_FileArrayList.get(i)) == 0) {
                    bSkip = true; // skip this file
                    break;
                }
            }

            // Folders ignore both filters, because only the file branch checks bSkip. A folder
            // appears only when it can be listed and read, and its size is the count of its direct
            // entries.
            if (new File(file.getAbsolutePath()).isDirectory()) {
                File subdir = new File(file.getAbsolutePath());
                File[] subdirFiles = subdir.listFiles();
                if (subdirFiles != null) {
                    if (subdir.canRead()) {
                        FileItem item1 = new FileItem();
                        item1.setDirectory(filename, file.lastModified(), subdirFiles.length);
                        list.add(item1);
                    }
                }

            } else {
                if (bSkip == false) {
                    FileItem item = new FileItem();
                    item.setFile(filename, file.lastModified(), file.length());
                    list.add(item);
                }

            }
        }
        return;
    }


    public static boolean fileExists(String strPath) {
        File file = new File(strPath);
        return file.exists();
    }

    /**
     * Sends a broadcast without waiting for the scan. The log shows whether the file existed when
     * the broadcast was sent.
     */
    public static void scanMediaFile(Context context, String strPhotoPath) {

        File file = new File(strPhotoPath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        Log.v("UpdateDB", "File:" + strPhotoPath + " exist=" + file.exists());
    }

}
