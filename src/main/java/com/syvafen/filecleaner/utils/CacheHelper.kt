package com.syvafen.filecleaner.utils

import android.content.Context
import com.syvafen.filecleaner.MintsApplication
import java.io.File

/**
 * The app's own cache folders: their size, and clearing them.
 */
object CacheHelper {

    /**
     * externalCacheDir is null when shared storage is not there, and then only the internal folder
     * counts.
     */
    private fun folders(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /**
     * A folder that can't be listed counts as 0.
     */
    private fun size(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()

    @JvmStatic
    fun getCacheSize(context: Context): String = FileSizeFormatter.formatFileSize(folders(context).sumOf { size(it) })

    /** Deletes what the cache folders hold; the folders stay. */
    @JvmStatic
    fun clearCache() {
        // Uses the application context, so no Context has to be passed.
        for (folder in folders(MintsApplication.getContext())) {
            // A file that can't be deleted is passed over without a report.
            folder.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
