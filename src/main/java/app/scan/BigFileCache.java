/*
 * Keeps three process-wide lists of FileItem: scanned files, the current file list and the
 * selected files. Each getter lazily creates an empty list on first use and returns the same
 * instance until clear() sets all three to null. After that the next call creates a fresh list,
 * while references taken before clear() still point at the old lists. The class lock guards only
 * these references, not the contents of the ArrayLists.
 */
package app.scan;

import java.util.ArrayList;

public class BigFileCache {
    private volatile static ArrayList<FileItem> scannedList;
    private volatile static ArrayList<FileItem> fileList;
    private volatile static ArrayList<FileItem> selectedList;

    private BigFileCache() {
    }

    public static synchronized void clear() {
        if (scannedList != null) {
            scannedList = null;
        }
        if (fileList != null) {
            fileList = null;
        }
        if (selectedList != null) {
            selectedList = null;
        }
    }

    public static synchronized ArrayList<FileItem> getFileList() {
        if (fileList == null) {
            // The getters and clear() hold the class lock, so clear() cannot null the list
            // between this check and the return.
            synchronized (BigFileCache.class) {
                if (fileList == null) {
                    fileList = new ArrayList<>();
                }
            }
        }
        return fileList;
    }

    public static synchronized ArrayList<FileItem> getSelectedList() {
        if (selectedList == null) {
            synchronized (BigFileCache.class) {
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
            }
        }
        return selectedList;
    }

    public static synchronized ArrayList<FileItem> getScannedList() {
        if (scannedList == null) {
            synchronized (BigFileCache.class) {
                if (scannedList == null) {
                    scannedList = new ArrayList<>();
                }
            }
        }
        return scannedList;
    }
}
