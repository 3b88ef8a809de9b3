/*
 * Reads one value from the app's manifest meta-data as text.
 */
package com.syvafen.filecleaner.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the application's manifest meta-data (channel name, analytics key).
 */
object ChannelUtils {

    fun getMetaData(context: Context, key: String): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A missing key, a missing meta-data bundle or a failed package lookup gives an empty
            // string, and numbers come back through toString.
            info.metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
