/*
 * Deletes the paths of selected junk items on a worker thread and reports each deleted item, then
 * the end of the run, through the callback. doInBackground works on a copy of the given list and
 * removes each existing path with deleteRecursively. With the CLEAR_APP_CACHE permission it then
 * asks PackageManager, through reflection, to free storage, and onFinish comes from
 * StorageObserver or a reflection failure. Without the permission, onFinish follows the loop
 * directly.
 */
package app.cleaner.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import callback.CleanCallback;
import android.content.pm.IPackageDataObserver;

/**
 * 垃圾清理任务
 */
public class JunkCleanTask extends AsyncTask<ArrayList<JunkItem>, Void, Void> {
    private Context context;
    private CleanCallback callback;

    public JunkCleanTask(Context context, CleanCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Deletes children before their directory and stops at the first failure, returning false and
     * leaving the rest in place. A plain file, or an empty or unlistable directory, goes straight
     * to delete, whose result is returned.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir == null) { return false; }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // may be null when directory can't be read.
            if (children != null && children.length > 0) {
                for (String child : children) {
                    if (!deleteRecursively(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    private void requestFreeStorage() {
        PackageManager pm = context.getPackageManager();
        StorageObserver observer = new StorageObserver();
        try {
            // Passes Long.MAX_VALUE as the amount of storage to free; completion arrives in
            // StorageObserver.
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // Call the method freeStorageAndNotify of class PackageManager
            method.invoke(pm, Long.MAX_VALUE, observer);
        } catch (NoSuchMethodException e) {
            callback.onFinish();
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            callback.onFinish();
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            callback.onFinish();
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(ArrayList<JunkItem>... items) {
        callback.onStart();
        // Expects at least one argument; only the first list is used.
        ArrayList<JunkItem> junkItems = items[0];
        ArrayList<JunkItem> junkItemList = new ArrayList<>();
        junkItemList.addAll(junkItems);
        String permission = "android.permission.CLEAR_APP_CACHE";
        // 判断是否已获取系统缓存的清理权限
        boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            // 已获取清理权限时，先删除各垃圾项对应的文件，再请求系统释放存储
            for (JunkItem junkItem : junkItemList) {
                if (junkItem == null) { continue; }
                // Cancelling here returns without onFinish, while the other branch breaks out and
                // still calls it.
                if (isCancelled()) { return null; }
                String path = junkItem.getPath();
                File junkPath = TextUtils.isEmpty(path) ? null : new File(path);
                // onProgress fires only when the path existed and was deleted completely.
                if (junkPath != null && junkPath.exists() && deleteRecursively(junkPath)) {
                    callback.onProgress(junkItem);
                }
            }
            if (!isCancelled()) {
                requestFreeStorage();
            }
        } else {
            for (JunkItem junkItem : junkItemList) {
                if (junkItem == null) { continue; }
                if (isCancelled()) { break; }
                File junkPath = TextUtils.isEmpty(junkItem.getPath()) ? null : new File(junkItem.getPath());
                if (junkPath == null || !junkPath.exists() || !deleteRecursively(junkPath)) { continue; }
                callback.onProgress(junkItem);
            }
            callback.onFinish();
        }
        return null;
    }


    /**
     * Calls onFinish whatever the package name and success flag are.
     */
    class StorageObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
            callback.onFinish();
        }
    }
}
