package app.filemanager

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Checks on the files that the lists show.
 */
object FileCheckUtils {

    /** A file that exists, can be read and is not empty. */
    @JvmStatic
    fun isValidFile(context: Context, path: String): Boolean {
        val file = File(path)
        // A directory, an empty file or one the app may not read all fail.
        return file.isFile && file.canRead() && file.length() > 0
    }

    /** A document that the big-file list shows: text, office and PDF files. */
    @JvmStatic
    fun isDocument(path: String?): Boolean =
        path?.substringAfterLast('.', "")?.lowercase() in setOf("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps")

    /** A row's title: the given one, or the file's name when there is none. */
    @JvmStatic
    fun getDisplayTitle(title: String?, path: String): String = if (title.isNullOrEmpty()) File(path).name else title

    /** The MIME type for a file name's extension, or application/octet-stream. */
    @JvmStatic
    fun getMimeType(name: String): String {
        // "Report.PDF" gives "pdf"; a name with no dot gives an empty extension.
        val extension = name.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}
