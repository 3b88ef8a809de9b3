/*
 * Builds ACTION_VIEW intents that hand a file or URL to another app, with a MIME type for each
 * kind of file. FileUtils.getFileUri turns paths into a Uri, and every intent grants read access
 * to that Uri.
 */
package com.syvafen.filecleaner.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.filemanager.FileUtils
import com.syvafen.filecleaner.MintsApplication
import java.io.File

/**
 * Intents that open a file in another app, by its kind.
 */
object FileOpener {

    private fun view(context: Context, uri: Uri, type: String): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, type)
            // NEW_TASK lets callers start these intents from a non-activity context, such as the
            // application context that getTextFileIntent uses.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    private fun view(context: Context, path: String, type: String): Intent =
        view(context, FileUtils.getFileUri(context, File(path)), type)

    @JvmStatic
    fun getVideoFileIntent(context: Context, path: String) = view(context, path, "video/*")

    @JvmStatic
    fun getAudioFileIntent(context: Context, path: String) = view(context, path, "audio/*")

    @JvmStatic
    fun getApkFileIntent(context: Context, path: String) = view(context, path, "application/vnd.android.package-archive")

    @JvmStatic
    fun getZipFileIntent(context: Context, path: String) = view(context, path, "application/zip")

    @JvmStatic
    fun getImageFileIntent(context: Context, path: String) = view(context, path, "image/*")

    /** A text file, or with isUrl a text at a URL. */
    @JvmStatic
    fun getTextFileIntent(path: String, isUrl: Boolean): Intent {
        val context = MintsApplication.getContext()
        // With isUrl the string is parsed as a Uri directly, with no file lookup.
        return if (isUrl) view(context, Uri.parse(path), "text/plain") else view(context, path, "text/plain")
    }
}
