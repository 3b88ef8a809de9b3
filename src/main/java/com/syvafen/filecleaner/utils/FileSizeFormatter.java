package com.syvafen.filecleaner.utils;

import java.util.Locale;

/**
 * File sizes as text: a number and its unit, with 1024 bytes to the kilobyte.
 */
public final class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileSizeFormatter() {
    }

    /** For example 512 gives "512 B", 1536 gives "1.50 KB". */
    public static String formatFileSize(long size) {
        // Below 1024 there are no decimals, as in "512 B". Negative sizes also end here.
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // Rounds first, so that 1048575 bytes read "1.00 MB" rather than "1024.00 KB".
        while (unit < UNITS.length - 1 && Math.round(value * 100) / 100.0 >= 1024) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal sign. Sizes beyond 1024 TB stay in TB.
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }
}
