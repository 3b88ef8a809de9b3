package com.syvafen.filecleaner.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MediaStore of a test: Robolectric has none, so the rows that a test adds for the files it
 * writes are served under the "media" authority. A query returns the rows of its table (images,
 * video, audio or files) newest first; a delete by path removes the row and, as MediaStore does,
 * the file; a thumbnail is the picture file itself.
 */
public class TestMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_display_name", "_data", "_size", "date_added",
            "date_modified", "duration", "mime_type", "width", "height", "title"};
    /**
     * rows and tables are parallel lists, so every add and remove must touch both at the same
     * index.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private final List<String> tables = new ArrayList<>();
    /**
     * Ids start at 1 and are never reused after a delete.
     */
    private long lastId;

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row for a file that the test wrote; returns its id. */
    public long add(String table, File file, long durationMs, String mimeType) {
        long id = ++lastId;
        // Dates are stored in seconds, as MediaStore keeps them.
        long seconds = file.lastModified() / 1000;
        rows.add(new Object[]{id, file.getName(), file.getAbsolutePath(), file.length(), seconds, seconds,
                durationMs, mimeType, 0, 0, file.getName().replaceFirst("[.][^.]*$", "")});
        tables.add(table);
        return id;
    }

    public boolean has(String path) {
        for (Object[] row : rows) {
            if (row[2].equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static String table(Uri uri) {
        // The table is the second path segment, so ".../external/images/media" gives "images"; a
        // shorter path matches no table the tests use.
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A projected column must be one of COLUMNS; an unknown name gives index -1 and the lookup
        // throws.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Walking from the end returns the last added row first; selection, args and sortOrder are
        // not used.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!tables.get(i).equals(table(uri))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = rows.get(i)[java.util.Arrays.asList(COLUMNS).indexOf(columns[c])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        Iterator<Object[]> it = rows.iterator();
        Iterator<String> tableIt = tables.iterator();
        while (it.hasNext()) {
            Object[] row = it.next();
            // The table iterator moves in step, so its remove drops the entry paired with the row.
            tableIt.next();
            // Only args[0] is compared with the path, so the rows for that path go from every
            // table.
            if (args != null && args.length > 0 && row[2].equals(args[0])) {
                it.remove();
                tableIt.remove();
                new File((String) row[2]).delete();
                count++;
            }
        }
        return count;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        // The id is the last path segment; a non-numeric one throws NumberFormatException.
        long id = Long.parseLong(uri.getLastPathSegment());
        File file = null;
        for (Object[] row : rows) {
            if ((long) row[0] == id) {
                file = new File((String) row[2]);
            }
        }
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The whole file is opened read-only, with its length left unknown.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
