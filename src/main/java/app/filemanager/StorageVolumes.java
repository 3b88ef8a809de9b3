/*
 * Fetches the device's storage volume paths once by calling StorageManager's getVolumePaths
 * through reflection, and caches the array in a static field.
 */
package app.filemanager;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageVolumes {
    private static volatile String[] volumePaths;


    public static String[] getVolumePaths(Context context) {
        // Only a successful result is cached. After a failure the field stays null, so the next
        // call retries the lookup.
        if (volumePaths == null) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                Method m = StorageManager.class.getMethod("getVolumePaths");
                m.setAccessible(true);
                volumePaths = (String[]) m.invoke(manager);
            } catch (Exception e) {
                volumePaths = null;
            }
        }
        return volumePaths;
    }


}
