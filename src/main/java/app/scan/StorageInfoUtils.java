/*
 * Reads storage capacity and asks the media scanner to refresh paths after files change.
 */
package app.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageInfoUtils {
    public static StorageInfo getStorageInfo(Context context) {
        StorageInfo storageInfo = new StorageInfo();
        // Holds one entry per storage volume; an entry is null when that volume is not available,
        // hence the check.
        File[] fileArr = ContextCompat.getExternalFilesDirs(context, null);
        for (File file : fileArr) {
            if (file != null) {
                storageInfo.totalSize += file.getTotalSpace();
                storageInfo.freeSize += file.getFreeSpace();
            }
        }
        // 加上系统内部存储空间的大小
        storageInfo.totalSize += Environment.getRootDirectory().getTotalSpace();
        // The root partition adds to totalSize but not to freeSize, so freeSize covers only the
        // volumes from the loop.
        return storageInfo;
    }

    public static void scanFiles(Context context, String... strings) {
        // No MIME types are passed, and the completion callback ignores its result.
        MediaScannerConnection.scanFile(context, strings, null,
                new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
            }
        });
    }

    /** Deletes a file and has the media scanner forget it. */
    public static boolean deleteFile(Context context, String path) {
        // The scan runs whether or not delete() succeeded, and its result, false for a missing
        // file or a failed delete, is returned unchanged.
        boolean deleted = new File(path).delete();
        scanFiles(context, path);
        return deleted;
    }
}
