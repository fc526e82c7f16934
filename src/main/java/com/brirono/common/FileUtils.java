/*
 * Static file helpers: folder lookup and creation, recursive size totals, two size formatters with
 * different rules, and recursive deletion. getFolderSize and deleteFolderFile walk a tree
 * depth-first through listFiles and treat a folder whose listFiles is null as empty.
 */
package com.brirono.common;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * File helpers: the app's cache folder, the size of a folder as a number and as text, and
 * deleting a folder's contents.
 */
public class FileUtils {

    /** The app's own folder of that name under its external files folder (internal files when none), made if missing. */
    public static File getFileDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null; mkdirs does
        // nothing when the folder already exists.
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** A byte count as text: "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String formatSize(long size) {
        if (size < 1024) return size + "B";
        // Locale.US keeps the decimal point a dot. Example: 1536 is under 1048576, so 1536 /
        // 1024.0 = 1.5 gives "1.50KB".
        if (size < 1024 * 1024) return String.format(java.util.Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format(java.util.Locale.US, "%.2fMB", size / 1048576.0);
        return String.format(java.util.Locale.US, "%.2fGB", size / 1073741824.0);
    }

    /** The app's cache folder. */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** The app's cache folder (where the image cache lives too). */
    public static String getCachePath(Context context) {
        return getCacheDir(context);
    }

    /** Same as getFileDir. */
    public static File getDir(Context context, String name) {
        return getFileDir(context, name);
    }

    /** Bytes of all files under the file or folder. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** A size as text in KB, MB or GB with up to two decimals; under 1 KB it is "0KB". */
    public static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1536 bytes gives value 1.5 and unit KB; 1048576 gives 1024, and one pass of the
        // loop gives 1.0 and MB. The loop stops at TB however large the size.
        double value = size / 1024;
        if (value < 1) {
            return "0KB";
        }
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds half up to two places, then drops trailing zeros: 1.5 stays "1.5", 1.00 becomes
        // "1", and toPlainString keeps 10.00 as "10" rather than "1E+1".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
                + units[unit];
    }

    /** Deletes everything under the path; with deleteThisPath also the folder (or file) itself. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed with deleteThisPath true, so each subfolder is emptied
                // before it is deleted. For a plain file listFiles is null, so only the flag
                // decides whether it goes.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
