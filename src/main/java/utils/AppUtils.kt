package utils

import android.content.Context

/**
 * Facts about the installed app.
 */
object AppUtils {

    /**
     * A package without a versionName yields "" rather than null.
     */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
