/*
 * Compares two files byte by byte after a quick length check.
 */
package fileio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compares files by their content.
 */
public final class FileComparator {
    private FileComparator() {
    }

    /** Whether two files hold the same bytes. */
    public static boolean contentEquals(File first, File second) throws IOException {
        // Different lengths settle the answer without opening either file.
        if (first.length() != second.length()) {
            return false;
        }
        try (InputStream a = new BufferedInputStream(new FileInputStream(first));
             InputStream b = new BufferedInputStream(new FileInputStream(second))) {
            for (int x = a.read(); x != -1; x = a.read()) {
                if (x != b.read()) {
                    return false;
                }
            }
            // The files are equal only if second ends where first does, which still matters if a
            // file changes between the length check and the read.
            return b.read() == -1;
        }
    }
}
