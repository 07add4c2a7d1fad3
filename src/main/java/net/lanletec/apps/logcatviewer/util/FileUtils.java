/*
 * Size constants in powers of 1024, recursive delete and size of a file tree, and formatting of
 * byte counts for display.
 */
package net.lanletec.apps.logcatviewer.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    /**
     * The number of bytes in a kilobyte.
     */
    public static final long ONE_KB = 1024;

    /**
     * The number of bytes in a megabyte.
     */
    public static final long ONE_MB = ONE_KB * ONE_KB;

    /**
     * The number of bytes in a gigabyte.
     */
    public static final long ONE_GB = ONE_KB * ONE_MB;

    /**
     * The number of bytes in a terabyte.
     */
    public static final long ONE_TB = ONE_KB * ONE_GB;

    /**
     * Deletes children first, because delete() fails on a non-empty directory, and stops at the
     * first failure with part of the tree already gone. A plain file is simply deleted, and null
     * returns false.
     */
    public static boolean deleteDirectory(File directory) {
        if(directory != null && directory.isDirectory()) {
            for(String child : directory.list()) {
                boolean success = deleteDirectory(new File(directory, child));
                if(!success) {
                    return false;
                }
            }
        }
        return (directory != null && directory.delete());
    }

    /**
     * Adds up the lengths of all regular files below the directory, recursing into subdirectories;
     * it returns 0 for null or for a non-directory.
     */
    public static long sizeOfDirectory(File directory) {
        long length = 0;
        if(directory != null && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    length += file.length();
                } else {
                    length += sizeOfDirectory(file);
                }
            }
        }
        return length;
    }

    /**
     * The tests use strict greater-than, so 1024 prints as "1024 bytes" while 1536 prints as
     * "1.50KB". Locale.US keeps the decimal point a period.
     */
    public static String byteCountToDisplaySize(long size) {
        String displaySize;

        if (size > ONE_TB) {
            displaySize = String.format(Locale.US, "%.2fTB", size / ((float) ONE_TB));
        } else if (size > ONE_GB) {
            displaySize = String.format(Locale.US, "%.2fGB", size / ((float) ONE_GB));
        } else if (size > ONE_MB) {
            displaySize = String.format(Locale.US, "%.2fMB", size / ((float) ONE_MB));
        } else if (size > ONE_KB) {
            displaySize = String.format(Locale.US, "%.2fKB", size / ((float) ONE_KB));
        } else {
            displaySize = String.format(Locale.US, "%d bytes", size);
        }

        return displaySize;
    }
}
