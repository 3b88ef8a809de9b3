/*
 * Lists the .mp4 files that sit directly in the public Movies directory in a three-column grid,
 * each with its formatted duration and its size. loadFiles runs scanDirectory on a background
 * task; scanDirectory rebuilds the working list scanned and reads each video's metadata. A copy of
 * scanned is then held until onSuccess, and a 500 ms timer swaps it into fileList, the list shown
 * by the grid, on the UI thread. scanned and fileList are kept apart so the grid's list never
 * changes off the UI thread. A tapped video opens VedioActivity for VIP users and VipActivity for
 * everyone else.
 */
package com.syvafen.filecleaner.ui.fragment

import task.SimpleTask
import task.ThreadUtils
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.ui.activitys.VedioActivity
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.utils.FormatUtils
import ui.adapter.VideoAdapter
import java.io.File
import java.util.Timer
import java.util.TimerTask

class VideoCompressedFragment : BaseFragment(), VideoAdapter.VideoClickListener {
    private val fileList: MutableList<FileBean> = ArrayList()
    /**
     * Working list for scanDirectory; it is written only on the background thread while the lock
     * on it is held.
     */
    private val scanned: MutableList<FileBean> = ArrayList()
    /**
     * Resolved once, when the page is constructed; subdirectories of this folder are not scanned.
     */
    private val moviesPath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_MOVIES
    ).absolutePath

    private var adapter: VideoAdapter? = null

    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(requireActivity(), 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_vedioright).layoutManager =
            layoutManager
        adapter = VideoAdapter(requireContext(), fileList)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_vedioright).adapter = adapter
        adapter?.setOnVideoClickListener(this)
    }

    private fun isMp4File(dir: File?, name: String): Boolean {
        // Matches by extension only and ignores case, so "CLIP.MP4" passes; a directory named
        // "a.mp4" also passes and is dropped later by the isFile check.
        return name.endsWith(".mp4", ignoreCase = true)
    }

    /**
     * 获取视频文件的总时长（毫秒）。
     *
     * @param filePath 视频文件的路径
     * @return 视频的时长（毫秒）
     */
    fun getVideoDuration(filePath: String): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            val durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing duration makes !! throw NullPointerException, and a non-numeric one throws
            // NumberFormatException; both are RuntimeExceptions, so the catch below turns them
            // into 0.
            return durationString?.toLong()!!
        } catch (e: RuntimeException) {
            // A file without a duration, or one the retriever cannot read, counts as 0.
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return 0
    }

    /**
     * 获取MP4视频文件大小（字节）
     *
     * @param path 视频文件路径
     * @return 视频文件大小（字节）
     */
    fun getFileSizeBytes(path: String): Long {
        // Width, height and duration are read on every call, but they matter only when the path no
        // longer exists as a file.
        val mmr = MediaMetadataRetriever()
        var duration = 0L
        var width = 0
        var height = 0
        try {
            mmr.setDataSource(path)
            duration =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            height =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        } catch (e: RuntimeException) {
            // A file the retriever cannot read is sized by its length alone.
            e.printStackTrace()
        } finally {
            mmr.release()
        }
        val file = File(path)
        // For files found by scanDirectory the file exists, so the result is its length in bytes.
        return if (file.exists()) {
            file.length() // 返回文件实际大小
        } else {
            // Any value that could not be read stays 0, which makes the product 0; e.g. 2000 × 640
            // × 480 / 8 = 76,800,000.
            duration * width * height / 8 // 计算得出的大小
        }
    }

    fun loadFiles() {
        // scanDirectory fills its own list on the background thread, one scan at a time; each scan
        // hands on a copy of its result, which the grid's list takes over on the UI thread.
        ThreadUtils.execute(object : SimpleTask<String?>("") {
            // Starts empty and carries the copy taken in doInBackground over to onSuccess.
            private var found: List<FileBean> = emptyList()

            override fun doInBackground() {
                // The copy is taken inside the lock, so a scan started by another load cannot
                // clear scanned while it is being copied.
                found = synchronized(scanned) {
                    scanDirectory(moviesPath)
                    ArrayList(scanned)
                }
            }

            override fun onSuccess() {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // The scanned list replaces the shown one on the UI thread, if the page
                        // is still attached.
                        activity?.runOnUiThread(Runnable {
                            // The shown list is replaced, not appended to, so repeated refreshes
                            // do not duplicate entries.
                            fileList.clear()
                            fileList.addAll(found)
                            adapter?.notifyDataSetChanged()
                        })
                    }
                }, 500)
            }
        })
    }

    fun refresh() {
        loadFiles()
    }

    /**
     * Clears scanned first; a missing path, a path that is not a directory, or a listFiles failure
     * (null) leaves the list empty.
     */
    fun scanDirectory(directoryPath: String) {
        scanned.clear()
        val directory = File(directoryPath)
        if (directory.exists() && directory.isDirectory) {
            val files = directory.listFiles { dir, name -> isMp4File(dir, name) }
            if (files != null) {
                for (file in files) {
                    if (file.isFile) {
                        val filePath = file.absolutePath
                        // The full path is passed as both of the first two arguments; the duration
                        // in milliseconds goes through toInt before formatting, so any value above
                        // Int.MAX_VALUE wraps.
                        scanned.add(
                            FileBean(
                                filePath,
                                filePath,
                                FormatUtils.formatDuration(getVideoDuration(filePath).toInt()),
                                "",
                                getFileSizeBytes(filePath),
                            )
                        )
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vediocompressed
    }

    override fun initViews() {
        setupRecyclerView()
        loadFiles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): VideoCompressedFragment {
            return VideoCompressedFragment()
        }
    }

    override fun onVideoItemClick(file: FileBean) {
        // Users without VIP are sent to VipActivity and the video is not opened.
        if (!UserManager.getInstance().isVip) {
            openActivity(VipActivity::class.java)
        } else {
            val bundle = Bundle()
            bundle.putString("LOCAL_FILE_PATH", file.path)
            // VedioActivity gets both the path and the name, under these keys.
            bundle.putString("LOCAL_FILE_NAME", file.name)
            openActivity(VedioActivity::class.java, bundle)
        }
    }
}
