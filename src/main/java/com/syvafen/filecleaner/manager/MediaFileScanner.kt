/*
 * Loads audio and video entries from MediaStore on a new background thread and passes them to a
 * LoadCallback as FileBean lists. Each load either reuses the list in cachedFiles or queries
 * MediaStore, then sorts the result. The public loaders never force a refresh, so whether a query
 * runs depends only on cachedFiles. That field is written only when useCache is true. Callbacks
 * run on the worker thread, not on the caller's thread.
 */
package com.syvafen.filecleaner.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.filemanager.FileCheckUtils
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.utils.FormatUtils
import java.io.File
import java.lang.ref.WeakReference

object MediaFileScanner {

    /**
     * While this is false, neither loader writes cachedFiles, so it stays null and every load
     * queries MediaStore again.
     */
    private var useCache = false // 是否使用缓存（默认不使用，每次扫描获取最新数据）
    /**
     * Holds the last list stored by either loader. Both the audio and the video paths read this
     * same field before deciding whether to query.
     */
    private var cachedFiles: ArrayList<FileBean>? = null

    /**
     * Reads every external audio row, newest modification first. A null cursor gives an empty
     * list.
     */
    @SuppressLint("Range")
    private fun queryAudioFiles(context: Context): ArrayList<FileBean> {
        val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE
        )
        val sortOrder = "${MediaStore.Audio.Media.DATE_MODIFIED} DESC"

        val cursor = context.contentResolver.query(
            audioUri,
            projection,
            null,
            null,
            sortOrder
        )

        val audioFiles = ArrayList<FileBean>()

        // use closes the cursor after the loop, also when a row throws.
        cursor?.use {
            while (it.moveToNext()) {
                val id = it.getInt(it.getColumnIndex(MediaStore.Audio.Media._ID))
                val path = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DATA))
                val duration = it.getInt(it.getColumnIndex(MediaStore.Audio.Media.DURATION))
                var size = it.getLong(it.getColumnIndex(MediaStore.Audio.Media.SIZE))
                
                if (size < 0) {
                    // 如果获取不到文件大小，则尝试从文件系统获取
                    size = File(path).length()
                }
                
                var name = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                val dateModified = it.getLong(it.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))

                val duration_ = FormatUtils.formatDuration(duration)
                // A null display name is replaced by the current epoch milliseconds as text,
                // because FileBean needs a non-null name.
                if (name == null) {
                    name = "" + System.currentTimeMillis()
                }
                // The image field is left empty, and time receives the formatted duration rather
                // than the modification date.
                audioFiles.add(FileBean("", path, duration_, name, size))
            }
        }

        return audioFiles
    }

    private fun startAudioLoad(context: Context, isLoadDb: Boolean, callback: LoadCallback?) {
        val weakContext = WeakReference(context).get()
        // The query and the callback both run on this plain thread, so a caller doing UI work in
        // onFilesLoaded must switch threads itself.
        Thread {
            loadAudioInBackground(isLoadDb, weakContext, callback)
        }.start()
    }

    private fun loadAudioInBackground(
        isLoadDb: Boolean,
        context: Context?,
        callback: LoadCallback?
    ) {
        var audioFiles = this.cachedFiles

        // A stored list is handed back unchanged unless isLoadDb forces a fresh query.
        if (audioFiles == null || isLoadDb) {
            // The !! throws here if the context passed in was null.
            audioFiles = queryAudioFiles(context!!)
            // This replaces the MediaStore newest-first order with an ascending order on the time
            // text. The comparison is a string comparison, done character by character: text
            // starting with "1" sorts before text starting with "9", whatever its length.
            audioFiles.sortWith { audioFile1, audioFile2 ->
                compareAudioByTime(audioFile1, audioFile2)
            }

            if (useCache) {
                cachedFiles = audioFiles
            }
        }

        callback?.onFilesLoaded(audioFiles)
    }

    /**
     * Reduces String.compareTo to -1, 0 or 1 while keeping its sign, so the list sorts by time in
     * ascending order.
     */
    private fun compareAudioByTime(audioFile1: FileBean, audioFile2: FileBean): Int {
        return when {
            audioFile1.time.compareTo(audioFile2.time) > 0 -> 1
            audioFile1.time.compareTo(audioFile2.time) < 0 -> -1
            else -> 0
        }
    }

    /**
     * Keeps only mp4 rows that pass four checks: a non-zero duration, a file that exists on disk,
     * a size of at least 3 MiB, and acceptance by FileCheckUtils.isValidFile.
     */
    @SuppressLint("Range")
    private fun queryVideoFiles(context: Context): ArrayList<FileBean> {
        val videoUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED
        )

        val selection = MediaStore.Video.Media.MIME_TYPE + "=?"

        val selectionArgs = arrayOf("video/mp4")
        val sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC"

        val cursor = context.contentResolver.query(
            videoUri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        val videoFiles = ArrayList<FileBean>()

        // moveToFirst returns false when there are no rows, leaving the list empty.
        // The finally closes the cursor also when a row throws.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                val idColumn: Int = cursor.getColumnIndex(MediaStore.Video.Media._ID)
                val nameColumn: Int = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
                val pathColumn: Int = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
                val sizeColumn: Int = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)

                val dateModifiedColumn: Int =
                    cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)

                do {
                    // A continue inside do-while jumps to the while condition, so moveToNext still
                    // runs: the row is skipped and the loop goes on.
                    val duration_ = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                    if(duration_ == 0){
                        continue
                    }
                    val data = cursor.getString(pathColumn)
                    if (!TextUtils.isEmpty(data)) {
                        val videoFile = File(data)
                        // 判断视频文件是否存在
                        if (videoFile.exists()) {
                            // 视频文件大小不小于3M才显示
                            val size = cursor.getLong(sizeColumn)
                            // 3L * 1024 * 1024 is 3,145,728 bytes, so a 3,000,000-byte video is
                            // dropped.
                            if (size < 3L * 1024 * 1024 || !FileCheckUtils.isValidFile(context, data)) {
                                continue
                            }
                            cursor.getString(idColumn)
                            var name = cursor.getString(nameColumn)
                            val dateModified = cursor.getString(dateModifiedColumn)
                            // The path fills both image and path, and the formatted duration fills
                            // time.
                            val duration = FormatUtils.formatDuration(duration_)
                            // A row without a display name takes the file's own name.
                            videoFiles.add(FileBean(data, data, duration, name ?: videoFile.name, size))
                        }
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }

        return videoFiles
    }

    private fun startVideoLoad(context: Context, isLoadDb: Boolean, callback: LoadCallback?) {
        val weakContext = WeakReference(context).get()
        Thread {
            loadVideoInBackground(isLoadDb, weakContext, callback)
        }.start()
    }

    private fun loadVideoInBackground(
        isLoadDb: Boolean,
        context: Context?,
        callback: LoadCallback?
    ) {
        // Uses the same reuse-or-query rule as the audio loader, and the same shared cachedFiles
        // field.
        var videoFiles = this.cachedFiles
        if (videoFiles == null || isLoadDb) {
            videoFiles = queryVideoFiles(context!!)
            // Gives the same ascending string order on time as the audio list.
            videoFiles.sortWith { videoFile1, videoFile2 ->
                compareVideoByTime(videoFile1, videoFile2)
            }
            if (useCache) {
                cachedFiles = videoFiles
            }
        }

        callback?.onFilesLoaded(videoFiles)
    }

    /**
     * Uses the same three-way mapping of String.compareTo as compareAudioByTime.
     */
    private fun compareVideoByTime(videoFile1: FileBean, videoFile2: FileBean): Int {
        return when {
            videoFile1.time.compareTo(videoFile2.time) > 0 -> 1
            videoFile1.time.compareTo(videoFile2.time) < 0 -> -1
            else -> 0
        }
    }

    // LoadCallback 接口
    interface LoadCallback {
        /**
         * Called once per load on the worker thread, always with a non-null list that may be
         * empty.
         */
        fun onFilesLoaded(images: ArrayList<FileBean>?)
    }

    /**
     * Passes isLoadDb as false, so a list already in cachedFiles is returned without querying.
     */
    fun loadAudioFiles(context: Context, callback: LoadCallback?) {
        startAudioLoad(context, false, callback)
    }   

    fun loadVideoFiles(context: Context, callback: LoadCallback?) {
        startVideoLoad(context, false, callback)
    }
}
