/*
 * Turns the children of a Storage Access Framework folder into list rows that hold name, size,
 * date, type and URI, and supplies paired ascending and descending comparators for the four sort
 * columns. loadEntries clears and refills a caller-owned list, hiding files whose extension no
 * filter matches while always keeping folders. Every comparator orders folders before files before
 * comparing the chosen field, so direction never moves folders below files. The size and date
 * helpers format values for display and for the date comparators.
 */
package com.norritec.fm_saf;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.norritec.misc.FileUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class FileEntry {
    public String name;
    public long size;
    public long lastModified;
    public DocumentFile document;
    public Uri uri;
    public boolean isDirectory;
    /**
     * Only set for folders: the number of entries in that folder, counted without applying the
     * filters.
     */
    public long childCount;
    /**
     * Row selection flag; nothing in this class reads or sets it except the accessors.
     */
    public boolean selected;

    /**
     * On null input, when isDirectory() is false, or with null filters, this returns without clearing the
     * list, so the previous rows stay. Children for which canRead() is false are skipped.
     */
    public static void loadEntries(DocumentFile document, ArrayList<FileEntry> list, String[] filters) {
        if (document == null) {
            return;
        }
        if (document.isDirectory() == false) {
            return;
        }
        if (filters == null) { //filters cant be NULL
            return;
        }
        // Clearing happens only after the guards pass, so bad input leaves the old rows in place.
        list.clear();
        for (DocumentFile child : document.listFiles()) {
            if (child.canRead() == false) continue;
            //for all directories and files of pickedDir
            FileEntry entry = new FileEntry();
            entry.name = child.getName();
            child.getType();
            entry.size = child.length();
            entry.uri = child.getUri();
            entry.lastModified = child.lastModified();
            entry.document = child;

            boolean bShow = true;
            entry.isDirectory = child.isDirectory();
            // A file is kept when any filter is "*.*" or matches its extension ignoring case, e.g.
            // filter "GPX" keeps "run.gpx".
            if (entry.isDirectory == false) { //if it is not a directory, apply filters. directory will not be filtered
                bShow = false;
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i].compareToIgnoreCase("*.*") == 0 || filters[i].compareToIgnoreCase(FileUtils.getFileExtension(entry.name)) == 0) {
                        bShow = true;
                        break;
                    }
                }
            } else {
                // Each subfolder is listed once more just to count its children.
                DocumentFile[] fhandles = child.listFiles();
                entry.childCount = fhandles.length;
            }
            if (bShow) {
                list.add(entry);
            }
        }
    }

    /**
     * Bytes below 1024 have no unit; e.g. 1023 gives "1023", 1536 gives "1.5 kB" and 3145728 gives
     * "3.00 MB", with the decimal mark set by the default locale.
     */
    public String getSizeText() {
        if (size < 1024) {
            return String.format("%d", size);
        } else if (size < 1048576) {
            return String.format("%.1f kB", ((double) size) / 1024.0);
        } else {
            return String.format("%.2f MB", ((double) size) / 1024.0 / 1024.0);
        }
    }

    /**
     * Zero-padded 24-hour fields in default time zone, so with four-digit years comparing these
     * strings gives the same order as comparing the times, to one-second precision.
     */
    public String getIsoDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(lastModified);
    }

    /**
     * Formats the date in the device locale's default style for display.
     */
    public String getDateTimeText() {
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(lastModified);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Folders come first, and then names compare ignoring case.
     */
    public static class NameAscComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            String s1 = f1.name;
            String s2 = f2.name;
            if (f1.isDirectory == f2.isDirectory) { // ascending if both are flags the same
                return s1.compareToIgnoreCase(s2);
            }

            return f1.isDirectory ? -1 : 1;
        }
    }

    public static class NameDescComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            String s1 = f1.name;
            String s2 = f2.name;
            if (f1.isDirectory == f2.isDirectory) { // descending if both are flags the same
                int ret = s1.compareToIgnoreCase(s2);
                return -ret;
            }

            //descending but keep-folder-on-top
            return f1.isDirectory ? -1 : 1;
        }
    }

    public static class ExtensionAscComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            // The key is the text after the last dot, or the whole name when there is none; e.g.
            // "a.v2.gpx" gives "gpx" and "README" gives "README".
            String s1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
            String s2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);
            if (f1.isDirectory == f2.isDirectory) { // ascending if both are flags the same
                return s1.compareToIgnoreCase(s2);
            }

            return f1.isDirectory ? -1 : 1;
        }
    }

    public static class ExtensionDescComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            String s1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
            String s2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);
            if (f1.isDirectory == f2.isDirectory) { // descending if both are flags the same
                int ret = s1.compareToIgnoreCase(s2);
                return -ret;
            }

            //descending but keep-folder-on-top
            return f1.isDirectory ? -1 : 1;
        }
    }

    /**
     * Compares byte counts directly; folders are grouped ahead of files and compared by their own
     * length values.
     */
    public static class SizeAscComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            if (f1.isDirectory == f2.isDirectory) { // ascending if both are flags the same
                if (f1.size > f2.size) return 1;
                else if (f1.size == f2.size) return 0;
                else
                    return -1;
            }
            return f1.isDirectory ? -1 : 1;
        }
    }

    public static class SizeDescComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) { // descending if both are flags the same
                if (f1.size > f2.size) ret = 1;
                else if (f1.size == f2.size) ret = 0;
                else
                    ret = -1;
            } else
                ret = f1.isDirectory ? 1 : -1;
            // The ascending result is negated as a whole, so the folder-first case above is set
            // inverted in advance to still put folders first.
            return -ret;
        }
    }

    public static class DateAscComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {

            // Dates compare as formatted strings, so two entries changed within the same second
            // rank equal.
            String s1 = f1.getIsoDate();
            String s2 = f2.getIsoDate();

            if (f1.isDirectory == f2.isDirectory) { // ascending if both are flags the same
                return s1.compareToIgnoreCase(s2);
            }
            return f1.isDirectory ? -1 : 1;
        }
    }

    public static class DateDescComparator implements Comparator<FileEntry> {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {

            String s1 = f1.getIsoDate();
            String s2 = f2.getIsoDate();

            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) { // descending if both are flags the same
                ret = s1.compareToIgnoreCase(s2);
                return -ret;
            }
            return f1.isDirectory ? -1 : 1;
        }
    }
}
