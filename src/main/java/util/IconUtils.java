package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Icons for the junk list: app and APK icons as bitmaps.
 */
public final class IconUtils {
    private IconUtils() {
    }

    public static Bitmap fromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy, so recycling it also breaks the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1. The floor of 1
        // keeps createBitmap from throwing on zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** An installed app's icon, or null when the package is not installed. */
    public static Bitmap loadAppIcon(Context context, String packageName) {
        try {
            return fromDrawable(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The icon of a file: an APK's own icon, or null for other files. */
    public static Bitmap loadFileIcon(Context context, String path) {
        // Locale.US keeps ".APK" matching under every device locale, for example one with a dotted
        // capital I.
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".apk") ? loadApkIcon(context, path) : null;
    }

    /** The bitmap scaled to the view's size, or unchanged while the view has none. */
    public static Bitmap scaleTo(Bitmap bitmap, ImageView view) {
        // Before layout a view measures 0 by 0. The bitmap is then returned unscaled instead of
        // failing in createScaledBitmap.
        if (bitmap == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, view.getWidth(), view.getHeight(), true);
    }

    /** The icon inside an APK file, or null when the file is no readable APK. */
    public static Bitmap loadApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // An archive's ApplicationInfo has no source path set, so loadIcon could not reach the
        // APK's resources. Both paths point at the file for that reason.
        app.sourceDir = apkPath;
        app.publicSourceDir = apkPath;
        return fromDrawable(app.loadIcon(pm));
    }

    /** Whether the package inside an APK file is installed on the device. */
    public static boolean isApkInstalled(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        // An unreadable APK counts as not installed. Only the package name is looked up, not the
        // version.
        if (info == null) {
            return false;
        }
        try {
            pm.getPackageInfo(info.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
