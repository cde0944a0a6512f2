package com.norritec.fm;

import java.text.DateFormat;
import java.util.Comparator;

/**
 * One row of a file listing; directories keep size 0 and use itemCount instead.
 */
public class FileItem {

    public String name;
    public long size;
    public long modifiedTime;
    public long itemCount;
    public boolean isDirectory;

    public String getSizeText() {
        String s;

        // Example: 1536 bytes gives "1.5 kB"; 2147483648 bytes gives "2.0 GB".
        if (size >= 1024 * 1024 * 1024)
            s = String.format("%.1f GB", size / (1024 * 1024 * 1024.0));
        else if (size >= 1024 * 1024)
            s = String.format("%.1f MB", size / (1024 * 1024.0));
        else if (size >= 1024)
            s = String.format("%.1f kB", size / (1024.0));
        else
            s = String.format("%d B", size);

        return s;
    }

    public void setDirectory(String name, long lastModified, long item_count) {
        this.name = name;
        this.modifiedTime = lastModified;
        size = 0;
        itemCount = item_count;

        isDirectory = true;
    }

    public void setFile(String name, long lastModified, long size) {
        this.name = name;
        this.modifiedTime = lastModified;
        this.size = size;
        isDirectory = false;
    }

    public String getDateText() {
        // Uses the device locale's default date and time style.
        DateFormat dateformat = DateFormat.getDateTimeInstance(); /* For local standard date/time format */
        return dateformat.format(modifiedTime);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Comparator classes
    /* For name ascending sorting */
    public static class NameComparator implements Comparator<FileItem> {
        /**
         * All comparators place directories before files, then order within each group.
         */
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                return f1.name.compareToIgnoreCase(f2.name);
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For name descending sorting */
    public static class NameDescComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                // Negating only the name result keeps directories first in descending order too.
                return -f1.name.compareToIgnoreCase(f2.name);
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For date ascending sorting */
    public static class DateAscComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                // Explicit comparisons avoid overflow that subtracting two long values could
                // cause.
                if (f1.modifiedTime > f2.modifiedTime)
                    return 1;
                else if (f1.modifiedTime == f2.modifiedTime)
                    return 0;
                else
                    return -1;
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For date descending sorting */
    public static class DateDescComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                if (f1.modifiedTime > f2.modifiedTime)
                    return -1;
                else if (f1.modifiedTime == f2.modifiedTime)
                    return 0;
                else
                    return 1;
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For ext ascending sorting */
    public static class ExtensionComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                // A name with no dot yields lastIndexOf -1, so the whole name acts as its
                // extension.
                String ext1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
                String ext2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);
                return ext1.compareToIgnoreCase(ext2);
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For Extension descending sorting */
    public static class ExtensionDescComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */
            if (f1.isDirectory == f2.isDirectory) {
                String ext1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
                String ext2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);
                return -ext1.compareToIgnoreCase(ext2);
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For size ascending sorting */
    public static class SizeAscComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */

            if (f1.isDirectory == f2.isDirectory) {
                // Directories all have size 0, so among them this order is a tie.
                if (f1.size > f2.size)
                    return 1;
                else if (f1.size == f2.size)
                    return 0;
                else
                    return -1;
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }

    /* For size descending sorting */
    public static class SizeDescComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem f1, FileItem f2) {
            /* Check whether the file is directory or file. Will place all directory first. */

            if (f1.isDirectory == f2.isDirectory) {
                if (f1.size > f2.size)
                    return -1;
                else if (f1.size == f2.size)
                    return 0;
                else
                    return 1;
            } else {
                if (f1.isDirectory)
                    return -1;
                else
                    return 1;
            }
        }
    }
}
