/*
 * Queries MediaStore for every external picture on a new thread. It groups the pictures by parent
 * folder name and hands the folders to the callback on that same thread.
 */
package com.syvafen.filecleaner.manager

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.syvafen.filecleaner.mvp.model.Folder
import com.syvafen.filecleaner.mvp.model.Image
import java.io.File

/**
 * Reads the pictures from MediaStore, newest first, one Folder per folder, on a worker thread.
 */
object AlbumManager {

    interface AlbumCallback {
        /** Called on the worker thread. */
        fun onAlbumsLoaded(folders: ArrayList<Folder>?)
    }

    fun loadFolders(context: Context, callback: AlbumCallback) {
        // The application context's resolver keeps the thread from holding on to a caller's
        // Activity.
        val resolver = context.applicationContext.contentResolver
        Thread {
            val folders = LinkedHashMap<String, Folder>()
            val projection = arrayOf(
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE
            )
            // Sorted newest first. A null cursor skips the loop, so the callback gets an empty
            // list.
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // The column indexes follow the projection's order. A row without a path, or
                    // whose file no longer exists, is skipped.
                    val path = cursor.getString(1) ?: continue
                    val file = File(path)
                    if (!file.exists()) continue
                    val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    // DATE_ADDED is in seconds and is multiplied into milliseconds. The display
                    // name falls back to the file name, and a null MIME type becomes empty.
                    val image = Image(path, cursor.getLong(3) * 1000, cursor.getString(2) ?: file.name, cursor.getString(4) ?: "", uri, cursor.getLong(5))
                    // Folders are keyed by name only, so two folders with the same name in
                    // different places are merged into one Folder.
                    val folderName = file.parentFile?.name ?: ""
                    // The LinkedHashMap keeps first-seen order, so the folder holding the newest
                    // picture comes first.
                    folders.getOrPut(folderName) { Folder(folderName) }.addImage(image)
                }
            }
            callback.onAlbumsLoaded(ArrayList(folders.values))
        }.start()
    }
}
