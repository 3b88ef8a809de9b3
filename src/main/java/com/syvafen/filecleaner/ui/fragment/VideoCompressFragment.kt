/*
 * Lists the device videos that MediaFileScanner finds in a three-column grid, and opens
 * VedioComingActivity with the path of a tapped video. initViews first builds the grid and its
 * adapter from the page's view and then starts a load. loadFiles empties fileList, runs the scan
 * as a background task, and adds the results on the UI thread. After the task succeeds, a timer
 * redraws the grid once more 500 ms later. fileList is the one list given to the adapter, and
 * every change to it is followed by notifyDataSetChanged.
 */
package com.syvafen.filecleaner.ui.fragment

import task.SimpleTask
import task.ThreadUtils
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.MediaFileScanner
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.ui.activitys.VedioComingActivity
import ui.adapter.VideoAdapter
import java.util.Timer
import java.util.TimerTask

class VideoCompressFragment : BaseFragment(), VideoAdapter.VideoClickListener {
    /**
     * Handed to the adapter; filled only by the scan callback, which runs on the UI thread.
     */
    private val fileList: MutableList<FileBean> = ArrayList()

    private var adapter: VideoAdapter? = null

    /**
     * Needs the page's view, so it may run only from initViews or later; requireView throws before
     * the view exists.
     */
    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(requireActivity(), 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_vedioleft).layoutManager = layoutManager
        adapter = VideoAdapter(requireContext(), fileList)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_vedioleft).adapter = adapter
        adapter?.setOnVideoClickListener(this)
    }

    fun loadFiles() {
        // Cleared on the calling thread before the background scan, so a refresh drops old entries
        // before any new ones arrive; the grid is told at once.
        fileList.clear()
        adapter?.notifyDataSetChanged()
        ThreadUtils.execute(object : SimpleTask<String?>("") {
            override fun doInBackground() {
                // requireContext throws IllegalStateException if the page has been detached by the
                // time the background task runs.
                MediaFileScanner.loadVideoFiles(requireContext(),
                    object : MediaFileScanner.LoadCallback {
                        override fun onFilesLoaded(files: ArrayList<FileBean>?) {
                            // The grid's list changes on the UI thread only.
                            activity?.runOnUiThread {
                                // A null result adds nothing, but the grid is still told to
                                // redraw, so it shows as empty.
                                if (files != null) {
                                    fileList.addAll(files)
                                }
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    })
            }

            override fun onSuccess() {
                // A new Timer is made on each successful load, and this one task fires once after
                // 500 ms.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs off the main thread, so the adapter update is posted back
                        // to the UI thread, if the page is still attached.
                        activity?.runOnUiThread(Runnable {
                            adapter?.notifyDataSetChanged()
                        })
                    }
                }, 500)
            }
        })
    }

    /**
     * Same as loadFiles; each refresh clears the list before scanning again.
     */
    fun refresh() {
        loadFiles()
    }

    companion object {
        fun newInstance(): VideoCompressFragment {
            return VideoCompressFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vediocompress
    }

    override fun initViews() {
        setupRecyclerView()
        loadFiles()
    }

    override fun onVideoItemClick(file: FileBean) {
        val bundle = Bundle()
        // The receiving activity must read the path under this same key.
        bundle.putString("LOCAL_FILE_PATH", file.path)
        openActivity(VedioComingActivity::class.java, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
