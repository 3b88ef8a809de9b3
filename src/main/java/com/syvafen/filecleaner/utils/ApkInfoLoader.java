/*
 * Reads details from APK archives and from installed packages through PackageManager, and starts
 * launching or uninstalling apps. getApkInfo parses an archive into an AppBean, taking its file
 * name from getFileName. It uses isPackageInstalled plus the installed list from AppListManager,
 * with compareVersion, to record whether the archive is newer than, equal to or older than the
 * installed copy. fillPackageSize reaches the hidden getPackageSizeInfo through reflection and
 * blocks until the observer reports cache, data and code sizes. getMimeType maps a file's
 * extension to a MIME type and falls back to a generic type.
 */
package com.syvafen.filecleaner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import android.content.pm.IPackageStatsObserver;
import com.syvafen.filecleaner.mvp.model.AppBean;
import manager.AppListManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ApkInfoLoader {
    /**
     * 通过apk文件路径获取 apk安装包对象，通过该对象获取包名。
     */
    @SuppressWarnings("null")
    public static AppBean getApkInfo(Context context, String apkPath, String pkgSize) {

        File file = new File(apkPath);
        AppBean bean = null;
        // A missing path or a directory yields null before PackageManager is consulted.
        if (!file.exists() || file.isDirectory()) {
            return bean;
        }
        bean = new AppBean();
        PackageManager pm = context.getPackageManager();

        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and then
        // the method returns null at its end.
        PackageInfo pkg = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String fileName = null;
        String appName = null;
        String packageName = null;
        String versionName = null;
        int versionCode = 0;
        Drawable icon = null;
        String desc = null;
        // -2 stays when the package is not installed. When it is installed, compareVersion
        // replaces it with 1, 0 or -1.
        int apkStats = -2;  //安装情况
        if (pkg != null) {
            ApplicationInfo appInfo = pkg.applicationInfo;
            // Pointing both source paths at the archive lets the label and icon loads below read
            // resources from the uninstalled file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            fileName = getFileName(apkPath);
            appName = pm.getApplicationLabel(appInfo).toString();
            packageName = appInfo.packageName;
            versionName = pkg.versionName;
            versionCode = pkg.versionCode;
            icon = pm.getApplicationIcon(appInfo);
            icon = appInfo.loadIcon(pm);
            boolean isInstalled = isPackageInstalled(context, packageName);
            // For example, it gives "Demo (Version 1.2) 3 MB" for label "Demo", version name "1.2"
            // and pkgSize "3 MB".
            desc = String.format("%s %s %s", appName, "(Version " + versionName + ")", pkgSize);

            if (isInstalled) {
                // 已安装时与本机版本比较
                int installedStats = 0;
                // Scans every installed entry; if a package appears more than once, the last match
                // decides. If PackageManager reports the package but the list lacks it, the status
                // stays 0.
                for (AppBean bean2 : AppListManager.INSTANCE.getInstalledApps()) {
                    if (TextUtils.equals(packageName, bean2.getPackageName())) {
                        String versionName2 = bean2.getVersionName();
                        installedStats = compareVersion(versionCode, bean2.getVersionCode());
                    }
                }
                apkStats = installedStats;
            }

            bean.setPath(apkPath);  //apk绝对路径
            bean.setFileName(fileName);
            bean.setName(appName);
            bean.setPackageName(packageName);
            bean.setVersionName(versionName);
            bean.setVersionCode(versionCode);
            bean.setDesc(desc);
            bean.setCodeSize(pkgSize);
            bean.setApkStats(apkStats);
            return bean;
        }
        return null;
    }

    /**
     * 判断本地版本和要安装的版本
     *
     * @param newVersionCode 要安装版本号
     * @param localVersionCode 本地版本号
     */
    public static int compareVersion(int newVersionCode, int localVersionCode) {
        // Compares plain integer version codes. For example, compareVersion(12, 10) returns 1 and
        // compareVersion(9, 10) returns -1.
        if (localVersionCode == newVersionCode) {
            return 0; // 版本相同
        } else if (newVersionCode > localVersionCode) {
            return 1; // 要安装的版本较新
        } else {
            return -1; // 要安装的版本较旧
        }
    }

    public static String getMimeType(String path) {
        File file = new File(path);
        String suffix = getFileExtension(file);

        // A null suffix covers a missing file, a directory, a name without a dot and a name ending
        // in a dot.
        if (suffix == null) {
            return "file/*";
        }

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);

        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        return "file/*";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AppBean fillPackageSize(Context context, String pkgName, final AppBean appBean) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // getPackageSizeInfo is not public API, so it is looked up by reflection. If it is absent,
        // NoSuchMethodException reaches the caller.
        Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        PackageManager pm = context.getPackageManager();
        // The sizes come back through the observer, so the bean is returned once it has answered.
        final CountDownLatch answered = new CountDownLatch(1);
        method.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                // On failure the bean keeps whatever size fields it already had.
                if (succeeded) {
                    //1.缓存大小
                    long cacheSize = pStats.cacheSize;
                    //2.数据大小
                    long dataSize = pStats.dataSize;
                    //3.应用apk大小
                    long codeSize = pStats.codeSize;

                    appBean.setCacheSize(Formatter.formatFileSize(context, cacheSize));
                    appBean.setDataSize(Formatter.formatFileSize(context, dataSize));
                    appBean.setCodeSize(Formatter.formatFileSize(context, codeSize));
                }
                // Counting down in both branches guarantees the await below returns once the
                // callback has run.
                answered.countDown();
            }
        });
        try {
            // The calling thread blocks until the callback runs. If it is interrupted, the flag is
            // restored and the bean is returned, possibly without sizes.
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return appBean;
    }

    /**
     * Returns the lower-cased text after the last dot. "Photo.JPG" gives "jpg", while "archive."
     * and "README" give null.
     */
    private static String getFileExtension(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            String name = file.getName();
            if (name.equals("") || name.endsWith(".")) {
                return null;
            }
            int index = name.lastIndexOf(".");
            if (index != -1) {
                return name.substring(index + 1).toLowerCase(Locale.US);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 通过文件路径获取文件名称
     *
     * @param filePath 文件路径
     * @return 文件名称
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        String fileName = null;
        // Splits on "/" only. "/sdcard/a.apk" gives "a.apk", but an existing relative path without
        // a slash gives null.
        if (!TextUtils.isEmpty(filePath) && !filePath.endsWith("/")) {
            int idx = filePath.lastIndexOf("/");
            if (idx != -1) {
                fileName = filePath.substring(idx + 1);
            }
        }
        return fileName;

    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for unknown packages, and that
            // exception is the signal for false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // The launch intent is null when the package has no launcher entry, which leads to the
        // toast instead.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            Toast.makeText(context, "Launch failed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        // ACTION_DELETE with a "package:" URI asks the system to show its uninstall prompt for
        // that package.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(intent);
    }
}
