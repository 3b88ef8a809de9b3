/*
 * Scans MediaStore on a new thread for pictures whose path starts with a given prefix. It groups
 * them by parent folder and posts the folder list to the callback on the main thread. Creating the
 * object starts the scan; nothing else needs to be called.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.syvafen.filecleaner.renrivex.bean.ImageFolder;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures under a path from MediaStore on a background thread and hands them back on
 * the main thread, one ImageFolder per folder, newest first.
 */
public class PicScanner {

    /**
     * Always called on the main thread.
     */
    public interface ScanCallback {
        void onFolderListLoaded(List<ImageFolder> folderList);
    }

    /**
     * The order of these columns fixes the cursor indexes 0 to 4 that load reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
    };

    public PicScanner(Activity activity, String path, ScanCallback callback) {
        // The resolver is taken on the calling thread; only it and the path reach the worker
        // thread.
        final ContentResolver resolver = activity.getContentResolver();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<ImageFolder> folders = load(resolver, path);
            // The result is posted to the main looper, so the callback may touch views.
            main.post(() -> callback.onFolderListLoaded(folders));
        }).start();
    }

    private static List<ImageFolder> load(ContentResolver resolver, String path) {
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        // LIKE with the prefix followed by "%". A prefix of "/sdcard/DCIM" also matches
        // "/sdcard/DCIM2/a.jpg", and any "%" or "_" in the path acts as a wildcard.
        // try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.DATA + " like ?", new String[]{path + "%"},
                MediaStore.Images.Media.DATE_ADDED + " desc")) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.id = cursor.getLong(0);
                item.name = cursor.getString(1);
                item.path = cursor.getString(2);
                item.size = cursor.getLong(3);
                // DATE_ADDED is in seconds; times 1000 gives milliseconds.
                item.addTime = cursor.getLong(4) * 1000L;
                // Rows whose file is gone from disk are skipped.
                if (item.path == null || !new File(item.path).exists()) {
                    continue;
                }
                File parent = new File(item.path).getParentFile();
                // Folders are keyed by full parent path, so same-named folders in different places
                // stay apart. A file with no parent goes under "".
                String folderPath = parent == null ? "" : parent.getAbsolutePath();
                ImageFolder folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.path = folderPath;
                    folder.name = parent == null ? "" : parent.getName();
                    folders.put(folderPath, folder);
                }
                folder.images.add(item);
            }
        }
        // Insertion order is kept, so the folder holding the newest matching picture comes first.
        return new ArrayList<>(folders.values());
    }
}
