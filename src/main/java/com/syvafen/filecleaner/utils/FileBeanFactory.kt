package com.syvafen.filecleaner.utils

import android.content.Context
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.FileBean
import util.IconUtils
import java.io.File

/**
 * List entries for files found on storage: the thumbnail to show, the path, the date, the name
 * and the size.
 */
object FileBeanFactory {

    /**
     * A missing file gets length 0 and the date of time 0.
     */
    private fun date(file: File): String = DateFormatUtils.format(file.lastModified(), DateFormatUtils.defaultPattern())

    /** An APK shows its own icon, or the APK placeholder when it has none. */
    @JvmStatic
    fun createApkFileBean(context: Context, path: String): FileBean {
        val file = File(path)
        // The placeholder is used when loadApkIcon returns null.
        return FileBean(IconUtils.loadApkIcon(context, path) ?: R.mipmap.apk_img, path, date(file), file.name, file.length())
    }

    /** Any other file shows itself, so that pictures and videos get a thumbnail. */
    @JvmStatic
    fun createOtherFileBean(context: Context, path: String): FileBean {
        val file = File(path)
        // The path stands as the image too, so the image loader draws the file itself.
        return FileBean(path, path, date(file), file.name, file.length())
    }

    @JvmStatic
    fun createZipFileBean(path: String): FileBean {
        val file = File(path)
        // ZIP files always show the same placeholder.
        return FileBean(R.drawable.zip, path, date(file), file.name, file.length())
    }
}
