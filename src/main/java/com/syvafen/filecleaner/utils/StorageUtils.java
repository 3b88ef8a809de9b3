/*
 * Reports the device's storage capacity as short text such as "128GB", choosing a method by API
 * level. Below 6.0 it sums the total space of every volume from the hidden getVolumeList. From 6.0
 * it walks the hidden volume objects and sizes those of type 1 through StorageStatsManager on
 * 8.0+, getPrimaryStorageSize on 7.1, or the mount path. These paths format in units of 1000.
 * Reflection failures other than SecurityException fall back to getInternalStorageInfo, which uses
 * StatFs on the external storage directory with units of 1024.
 */
package com.syvafen.filecleaner.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StorageUtils {

    /**
     * formatSize never goes beyond the last entry, so sizes of 1000 TB and more still print in TB.
     */
    private static String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long getTotalBytesForUuid(Context context, String uuid) {
        StorageStatsManager storageStatsManager;
        UUID storageUuid;
        try {
            try {
                // A null uuid selects the default internal volume. IOException, linkage errors and
                // NullPointerException all produce -1.
                storageUuid = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                storageStatsManager = (StorageStatsManager) context.getSystemService(StorageStatsManager.class);
                return storageStatsManager.getTotalBytes(storageUuid);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getStorageInfo(Context context) {
        long totalSize = 0;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String type = "unknown";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0
                Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] storageVolumes = (StorageVolume[]) getVolumeList.invoke(mStorageManager);
                if (storageVolumes != null) {
                    Method getPathFile = null;
                    for (StorageVolume storageVolume : storageVolumes) {
                        if (getPathFile == null) {
                            getPathFile = storageVolume.getClass().getDeclaredMethod("getPathFile");
                        }
                        File file = (File) getPathFile.invoke(storageVolume);
                        // The totals of all volumes are added, so every listed volume counts
                        // toward the result.
                        totalSize += file.getTotalSpace();
                    }
                }
                return formatSize(totalSize, 1000);
            } else {
                try {
                    Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
                    List<Object> volumes = (List) getVolumes.invoke(mStorageManager);
                    for (Object volume : volumes) {
                        Class<?> cls_VolumeInfo = volume.getClass();
                        Field field_type = cls_VolumeInfo.getField("type");
                        int int_type = field_type.getInt(volume);
                        Log.d("storage", "type: " + int_type);
                        // Only type 1 volumes are sized. If several match, the last one decides
                        // the result, and if none matches, "unknown" is returned.
                        if (int_type == 1) {

                            long volumeSize;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Method getFsUuid = cls_VolumeInfo.getDeclaredMethod("getFsUuid");
                                String fsUuid = (String) getFsUuid.invoke(volume);
                                volumeSize = getTotalBytesForUuid(context, fsUuid);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                Method getPrimaryStorageSize = StorageManager.class.getMethod("getPrimaryStorageSize");
                                volumeSize = (long) getPrimaryStorageSize.invoke(mStorageManager);
                            } else {
                                volumeSize = 0;
                            }

                            Method isMountedReadable = cls_VolumeInfo.getDeclaredMethod("isMountedReadable");
                            boolean isMountedReadableBoolean = (boolean) isMountedReadable.invoke(volume);

                            if (isMountedReadableBoolean) {
                                Method getPath = cls_VolumeInfo.getDeclaredMethod("getPath");
                                File mFile = (File) getPath.invoke(volume);
                                // A zero size from the API branches is replaced by the mount
                                // path's total space, but only when the volume is mounted
                                // readable.
                                if (volumeSize == 0) {
                                    volumeSize = mFile.getTotalSpace();
                                }
                            }
                            type = formatSize(volumeSize, 1000);
                        }
                    }
                    return type;
                } catch (SecurityException e) {
                    Log.e("storage", "缺少权限：permission.PACKAGE_USAGE_STATS");
                    // The caller receives this fixed text instead of a size.
                    return "unknownWithNoPermission";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getInternalStorageInfo();
    }

    public static String formatSize(float size, float UNIT) {
        int i = 0;
        // Divides while the value is strictly above UNIT. For example, 128,000,000,000 with 1000
        // is divided three times to 128, giving "128GB", while exactly 1000 stays "1000B".
        while (size > UNIT && i < UNITS.length - 1) {
            size /= UNIT;
            i++;
        }
        return String.format(Locale.getDefault(), "%.0f%s", size, UNITS[i]);
    }

    public static String getInternalStorageInfo() {
        float unit_s = 1024;
        // Total bytes is block count times block size, computed in long before it is converted to
        // float for formatting.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockCount = stat.getBlockCount();
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long freeBlocks = stat.getFreeBlocks();
        Log.d("storage", "=========");
        Log.d("storage", "total = " + formatSize(blockCount * blockSize, unit_s));
        Log.d("storage", "available = " + formatSize(availableBlocks * blockSize, unit_s));
        Log.d("storage", "free = " + formatSize(freeBlocks * blockSize, unit_s));
        return formatSize(blockCount * blockSize, unit_s);
    }
}
