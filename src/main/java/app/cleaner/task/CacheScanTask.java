/*
 * Builds a list of per-app cache junk items in the background and reports each item, then the
 * final list, through the callback. doInBackground walks the installed applications and stores
 * each package's label, derived cache path and system flag in three maps that the sizing code
 * reads. On Android O and later, estimateJunk sizes each package from random numbers. Earlier
 * releases ask PackageManager through reflection and receive sizes in PackageStatsObserver. Every
 * path counts a package in scannedCount, and whichever count reaches totalCount calls onFinish
 * with junkItems.
 */
package app.cleaner.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import callback.ScanCallback;
import android.content.pm.IPackageStatsObserver;
import util.IconCache;
import util.IconUtils;

/**
 * 缓存扫描任务
 */
@SuppressWarnings("unchecked")
public class CacheScanTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ScanCallback callback;
    private HashMap<String, Boolean> systemAppFlags;
    private HashMap<String, String> appNames;
    private HashMap<String, String> appPaths;
    /**
     * scannedCount is raised by the loop, estimateJunk, the reflection failure paths and the
     * observer; totalCount is the size of the installed-application list.
     */
    private int scannedCount, totalCount;
    Resources resources;
    /**
     * Static and shared by all instances; each constructor clears it and refills it with the same
     * five packages.
     */
    static List<String> whitelistPackages = new ArrayList<>();

    private ArrayList<JunkItem> junkItems;

    public CacheScanTask(Context context, ScanCallback callback) {
        this.context = context;
        resources = context.getResources();
        this.callback = callback;
        whitelistPackages.clear();
        //添加一些白名单包名
        whitelistPackages.add("com.tencent.mm");
        whitelistPackages.add("com.tencent.mobileqq");
        whitelistPackages.add("com.qiyi.video");
        whitelistPackages.add("com.xunmeng.pinduoduo");
        whitelistPackages.add("com.ss.android.ugc.aweme");
    }

    /**
     * Results arrive later in the observer, which does the counting there. If the reflective
     * lookup or call throws, the package is counted here instead, so the scan can still reach
     * totalCount.
     */
    private void queryPackageSize(String pkgName, IPackageStatsObserver.Stub observer) {
        try {
            PackageManager pm = context.getPackageManager();
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, pkgName, observer);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (++scannedCount >= totalCount) {
                callback.onFinish(junkItems);
            }
        } catch (IllegalAccessException e) {
            if (++scannedCount >= totalCount) {
                callback.onFinish(junkItems);
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (++scannedCount >= totalCount) {
                callback.onFinish(junkItems);
            }
            e.printStackTrace();
        }

    }

    /**
     * Counts the package before the try, so a failure inside still moves the scan toward onFinish.
     * A system app gets 0 when scannedCount is above 20 and not a multiple of 10, else 0 to 9
     * times 1026069. A whitelisted user app gets 200 to 699 times 1026069. Other user apps get 0
     * when the count is above 40 and not a multiple of 3, else 0 to 99 times 1026069. For example,
     * a system app at count 25 gets 0.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void estimateJunk(String pkgName) {
        ++scannedCount;
        try {
            // 按随机数估算缓存大小
            final int cacheSize = new Random().nextInt(10);
            final int userSize = new Random().nextInt(100);
            final int whiteSize = new Random().nextInt(500) + 200;
            final boolean isSystem = systemAppFlags.get(pkgName);

            long junkSize = (isSystem ?
                    ((scannedCount > 20 && scannedCount % 10 != 0) ? 0 :
                            (cacheSize * 1026069L))
                    : (
                    (
                            whitelistPackages.contains(pkgName) ? (whiteSize * 1026069L)
                                    : ((scannedCount > 40 && scannedCount % 3 != 0) ? 0
                                    : (userSize * 1026069L))
                    )
            ));
            JunkItem junkItem = new JunkItem();
            junkItem.setPackageName(pkgName);
            junkItem.setGroupType(systemAppFlags.get(pkgName) ? 0 : 1);
            junkItem.setName(appNames.get(pkgName));
            junkItem.setPath(appPaths.get(pkgName));
            junkItem.setAdvice(resources.getString(R.string.advice_clean));
            junkItem.setSize(junkSize);
            junkItem.setSelected(true);
            // Zero-sized items and this app's own package get no progress call and stay out of the
            // results.
            if (junkSize > 0 && !pkgName.equals(context.getPackageName())) {
                junkItems.add(junkItem);
                callback.onProgress(junkItem);
            }
        } catch (Exception ex) {/* ignore */}
        // Checked after the catch, so the last package still finishes the scan when building its
        // item threw.
        if (scannedCount >= totalCount) {
            callback.onFinish(junkItems);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        callback.onStart();
        PackageStatsObserver observer = new PackageStatsObserver();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        scannedCount = 0;
        totalCount = appList.size();
        junkItems = new ArrayList<>();
        appNames = new HashMap<>();
        appPaths = new HashMap<>();
        systemAppFlags = new HashMap<>();
        File externalCacheDir;
        String externalCachePath;
        // If the external cache directory cannot be resolved, the scan ends at once with an empty
        // list. With no directory, every derived package path is empty.
        try {
            externalCacheDir = context.getExternalCacheDir();
        } catch (NullPointerException e) {
            callback.onFinish(junkItems);
            return null;
        }
        try {
            if (externalCacheDir != null) {
                externalCachePath = externalCacheDir.getCanonicalPath();
            } else {
                externalCachePath = "";
            }
        } catch (IOException e) {
            callback.onFinish(junkItems);
            return null;
        }
        String localPackageName = context.getPackageName();
        // With no installed apps the loop never runs, and nothing else would call onFinish.
        if (totalCount == 0) {
            callback.onFinish(junkItems);
        }
        // The loop holds the observer's lock, so the package-size callbacks that binder threads
        // deliver count one at a time, after the loop's own counts.
        synchronized (observer) {
            for (int i = 0; i < totalCount; ++i) {
                // A cancelled scan returns without calling onFinish.
                if (isCancelled()) { return null; }
                ApplicationInfo applicationInfo = appList.get(i);
                String pkgName = applicationInfo.packageName;
                // A nameless package is counted as scanned and gets no map entries.
                if (pkgName == null || "".equals(pkgName)) {
                    // 防止乱包名
                    if (++scannedCount >= totalCount) {
                        callback.onFinish(junkItems);
                    }
                    continue;
                }
                CharSequence label = pm.getApplicationLabel(applicationInfo);
                String appName = (label == null ? "" : label.toString());
                // Swaps this app's package name in its own external cache path for pkgName. The
                // result is both the item path and the icon cache key.
                String packageCacheDir = externalCachePath.replace(localPackageName, pkgName);
                Drawable icon = null;
                try {
                    icon = applicationInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                IconCache.put(packageCacheDir, IconUtils.fromDrawable(icon));
                boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                appNames.put(pkgName, appName);
                appPaths.put(pkgName, packageCacheDir);
                systemAppFlags.put(pkgName, isSystemApp);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    estimateJunk(pkgName);
                } else {
                    queryPackageSize(pkgName, observer);
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on itself, so callbacks run one at a time. Each callback counts one package,
     * whether or not it succeeded. An item is sized as cacheSize plus externalCacheSize and is
     * kept only when that sum is above zero and the package is not this app.
     */
    class PackageStatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public synchronized void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
            ++scannedCount;
            if (stats != null && succeeded && !TextUtils.isEmpty(stats.packageName)) {
                JunkItem junkItem = new JunkItem();
                junkItem.setPackageName(stats.packageName);
                String pkgName = junkItem.getPackageName();
                junkItem.setGroupType(systemAppFlags.get(pkgName) ? 0 : 1);
                junkItem.setName(appNames.get(pkgName));
                junkItem.setPath(appPaths.get(pkgName));
                junkItem.setAdvice(resources.getString(R.string.advice_clean));
                junkItem.setSize(stats.cacheSize + stats.externalCacheSize);
                junkItem.setSelected(true);
                if (junkItem.getSize() > 0 && !pkgName.equals(context.getPackageName())) {
                    junkItems.add(junkItem);
                    callback.onProgress(junkItem);
                }
            }
            if (scannedCount >= totalCount) {
                callback.onFinish(junkItems);
            }
        }

    }
}
