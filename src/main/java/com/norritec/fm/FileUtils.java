package com.norritec.fm;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    /*
     * To Check if External media(SDCard) is mounted with read/write access
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            mExternalStorageAvailable = true;

        } else {
            mExternalStorageAvailable = false;

        }
        return mExternalStorageAvailable;
    }

    /*
     * To check a path is a directory or not
     */
    public static boolean isDirectory(String dir) {
        File filedir = new File(dir);
        return filedir.isDirectory();
    }

    /*
     * To check a file exist or not
     */
    public static boolean fileExists(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    /*
     * Fill a list with the entries of a specified directory. inputs: (1)
     * dir: The directory, created if missing (2) filter: Input the extension of
     * the file types to be listed, seperate by comma. For example, "xml,png",
     * or "*.*" for all files (3) excludefiles: file names to be left out (4)
     * fileList: receives the readable sub-directories and the matching files
     */
    public static void listFiles(String dir, String filter,
                                 ArrayList<String> excludefiles, ArrayList<FileItem> fileList) {

        boolean bIncludeFile;
        String[] allowed_ext;
        /* Split the filter string to String array */
        allowed_ext = filter.split(",");
        /* Clear the list */
        fileList.clear();
        File f = new File(dir);
        // The directory is created when missing, so listing has a side effect.
        if (!f.exists())
            f.mkdirs();
        File[] files = f.listFiles();

        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            Log.v("SDCard", "FileList[] =null");
            return;
        }

        for (File localfile : files) {
            String filename = localfile.getName();

            bIncludeFile = true;

            // Only the exact "*.*" filter, case ignored, skips extension matching.
            if (filter.compareToIgnoreCase("*.*") != 0) // skip te following section if filter is "*.*"
            {
                String ext = com.norritec.misc.FileUtils.getFileExtension(filename);

                /*
                 * Parse the filename extension and compare with extension in the
                 * filter array. Remember the includeFile state
                 */
                bIncludeFile = false;
                for (int i = 0; i < allowed_ext.length; i++) {
                    if (ext.compareToIgnoreCase(allowed_ext[i]) == 0) {
                        bIncludeFile = true;
                        break;
                    }
                }
            }
            /* If the exclude area is not empty, parse the exclude filenames */
            for (int i = 0; i < excludefiles.size(); i++) {
                if (filename.compareToIgnoreCase(excludefiles.get(i)) == 0) {
                    bIncludeFile = false;
                    break;
                }
            }

            // Directories skip the filter and exclusions and are listed only when readable; their
            // item count is the direct child count.
            if (new File(localfile.getAbsolutePath()).isDirectory()) {

                File subdir = new File(localfile.getAbsolutePath());

                File[] subdirFiles = subdir.listFiles();

                if ((subdirFiles != null) && subdir.canRead()) {
                    FileItem item = new FileItem();

                    item.setDirectory(filename, localfile.lastModified(), subdirFiles.length);
                    fileList.add(item);
                }

            } else {
                /* If bIncludeFile==True, insert the filename to the list */
                if (bIncludeFile) {
                    FileItem item = new FileItem();
                    item.setFile(filename, localfile.lastModified(), localfile.length());

                    fileList.add(item);
                }
            }
        }
    }

    public static boolean deleteFile(String filepath) {
        if (fileExists(filepath) == false)
            return false;
        File f = new File(filepath);
        return f.delete();
    }

    /* Return 0=OK.-1=SRC filepath not exists. -2: DST filepath exists. -3: rename failed */
    public static int renameFile(String src_filepath, String dst_filepath) {
        if (fileExists(src_filepath) == false)
            return -1;
        if (fileExists(dst_filepath))
            return -2;

        File file = new File(src_filepath);
        File file2 = new File(dst_filepath);
        if (file.renameTo(file2) == false)
            return -3;
        return 0;
    }
}
