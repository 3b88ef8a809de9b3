/*
 * Lists files of one kind (video, audio, APK, zip or other) for multi-select cleaning and deletes
 * the ones the user picks. The kind is a string read from the launch bundle into fileType, and
 * both initViews and loadFiles branch on it. loadFiles asks a scanner for results, which arrive in
 * a callback and are added to `files`, the list given to the adapter, on the UI thread before the
 * adapter is notified. The adapter reports selection changes back through onSelectionChanged,
 * which reprices the clean button, and item taps through onItemClick, which opens the file with an
 * intent from FileOpener. Deleting removes entries from the same `files` list, so the list and the
 * adapter stay in step.
 */
package com.syvafen.filecleaner.ui.activitys.clean

import ui.adapter.MultiCleanAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.FileScanModel
import com.syvafen.filecleaner.manager.MediaFileScanner
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.FileBeanFactory
import com.syvafen.filecleaner.utils.FileOpener
import app.filemanager.FileUtils
import com.syvafen.filecleaner.utils.FileSizeFormatter
import kotlinx.android.synthetic.main.activity_multi_clean.*
import java.io.File
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * 多选清理页面
 * */

class MultiCleanActivity : BaseActivity(), MultiCleanAdapter.SelectionListener, MultiCleanAdapter.ItemClickListener {

    /**
     * Stays null if the bundle or key is missing; then no when branch matches, so no title is set,
     * no loader runs and the list stays empty.
     */
    private var fileType: String? = null
    private val files = mutableListOf<FileBean>()
    /**
     * Built with `files`, so every change below to `files` is followed by notifyDataSetChanged to
     * refresh the rows.
     */
    private val adapter = MultiCleanAdapter(this, files)

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Must run before initViews and loadFiles, which read fileType.
        fileType = bundle?.getString(INTENT_FILE_TYPE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_multi_clean
    }

    override fun initView() {
        initViews()
        loadFiles()
    }

    override fun hasTitleBar(): Boolean {
        return false
    }


    /**
     * Set only by the select-all button, so selecting every row one by one does not flip it.
     */
    private var allSelected = false

    @SuppressLint("SetTextI18n")
    fun initViews() {
        // The back arrow acts as the system back key.
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            onBackPressed()
        }
        tv_right.visibility = View.VISIBLE
        // Only video and audio get a title and a select-all handler; for APK, zip and others
        // tv_right is shown but has no click listener.
        when (fileType) {
            INTENT_FILE_VIDEO -> {
                tv_title.text = getString(R.string.video_clean)
                tv_right.text = getString(R.string.full_choice)
                tv_right.setOnClickListener {
                    if (!allSelected) {
                        adapter.selectAll()
                        tv_right.text = getString(R.string.cancel_full_choice)
                        // While all are selected the title shows the count instead of the page
                        // name, e.g. "12" for twelve rows.
                        tv_title.text = "${adapter.getSelectedItems().size}"
                    } else {
                        adapter.clearSelection()
                        tv_right.text = getString(R.string.full_choice)
                        tv_title.text = getString(R.string.video_clean)
                    }
                    allSelected = !allSelected
                }
            }
            INTENT_FILE_AUDIO -> {
                tv_title.text = getString(R.string.music_clean)
                tv_right.text = getString(R.string.full_choice)
                tv_right.setOnClickListener {
                    if (!allSelected) {
                        adapter.selectAll()
                        tv_right.text = getString(R.string.cancel_full_choice)
                        tv_title.text = "${adapter.getSelectedItems().size}"
                    } else {
                        adapter.clearSelection()
                        tv_right.text = getString(R.string.full_choice)
                        tv_title.text = getString(R.string.music_clean)
                    }
                    allSelected = !allSelected
                }
            }
        }
        // The loading view stays up until a loader callback calls delayLoading.
        clv_loading.showLoading(5)
        initRecyclerView()

        btn_clean.setOnClickListener {
            val selectedItems = adapter.getSelectedItems()
            // Nothing is done when no row is selected.
            if (selectedItems.isEmpty()) return@setOnClickListener
            // A file that is not deleted stays in the list.
            for (bean in selectedItems) {
                try {
                    // A false return or a thrown exception skips the broadcast and removal for
                    // that file only; the loop goes on with the rest.
                    if (!FileUtils.deleteFile(bean.path)) continue
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }
                // Runs only after a successful delete, so the media scanner rechecks a path that
                // no longer exists.
                broadcastMediaScan(bean.path)
                files.remove(bean)
            }
            // Selection is reset after the loop so the next button state starts from zero.
            adapter.resetSelection()
            adapter.notifyDataSetChanged()
        }
    }


    override fun onSelectionChanged(selectedCount: Int) {
        updateCleanButton(selectedCount)
    }


    /**
     * The total is summed from the adapter's selected items, not from the count. For example,
     * items of 1,000 and 2,500 bytes give 3,500 to the formatter.
     */
    private fun updateCleanButton(selectedCount: Int) {
        if (selectedCount > 0) {
            btn_clean.background = ContextCompat.getDrawable(this, R.drawable.btn_clean_selected)
            var size = 0L
            adapter.getSelectedItems().forEach {
                size += it.size
            }
            val formatSize = FileSizeFormatter.formatFileSize(size)
            btn_clean.text = "$formatSize)"
        } else {
            // A count of zero restores the unselected look and empties the text.
            btn_clean.background = ContextCompat.getDrawable(this, R.drawable.btn_clean_unselected)
            btn_clean.text = ""
        }
    }

    private fun broadcastMediaScan(path: String) {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(path))
        scanIntent.data = uri
        sendBroadcast(scanIntent)
    }

    /**
     * 加载含有可清理内容的文件列表
     *
     * 根据文件类型选择对应的文件加载器<br></br>
     */
    @SuppressLint("SetTextI18n")
    fun loadFiles() {
        // Cleared first so a repeated call does not append to old results.
        files.clear()
        when (fileType) {
            // Video results are added as given, with no sorting.
            INTENT_FILE_VIDEO -> MediaFileScanner.loadVideoFiles(this, object : MediaFileScanner.LoadCallback {
                override fun onFilesLoaded(fileBeans: ArrayList<FileBean>?) {
                    // The adapter's list changes on the UI thread only.
                    runOnUiThread {
                        if (fileBeans != null) {
                            files.addAll(fileBeans)
                        }
                        // A second refresh is posted from a Timer thread one second later, back
                        // onto the UI thread; only the video branch does this.
                        Timer().schedule(1000) {
                            runOnUiThread { adapter.notifyDataSetChanged() }
                        }
                        adapter.notifyDataSetChanged()
                        clv_loading.delayLoading()
                    }
                }

            })
            // Audio results are added as given, with no sorting.
            INTENT_FILE_AUDIO -> MediaFileScanner.loadAudioFiles(this, object : MediaFileScanner.LoadCallback {
                override fun onFilesLoaded(fileBeans: ArrayList<FileBean>?) {
                    // The adapter's list changes on the UI thread only.
                    runOnUiThread {
                        if (fileBeans != null) {
                            files.addAll(fileBeans)
                        }
                        adapter.notifyDataSetChanged()
                        clv_loading.delayLoading()
                    }
                }

            })
            // APK paths found by suffix each become a bean, and the list is sorted largest first;
            // for example, sizes 5, 20 and 10 end up as 20, 10, 5.
            INTENT_FILE_APK -> FileScanModel.scanFilesBySuffix(object : FileScanModel.ScanCallback {
                override fun onScanFinished(strings: ArrayList<String>?) {
                    // The adapter's list changes on the UI thread only.
                    runOnUiThread {
                        // A null result leaves the list empty but still refreshes it and ends the
                        // loading view.
                        if (strings != null) {
                            for (path in strings) {
                                files.add(FileBeanFactory.createApkFileBean(this@MultiCleanActivity, path))
                            }
                            // 按照大小排序
                            files.sortWith(Comparator { o1: FileBean, o2: FileBean ->
                                if (o1.size < o2.size) 1 else if (o1.size > o2.size) -1 else 0
                            })
                        }
                        adapter.notifyDataSetChanged()
                        clv_loading.delayLoading()
                    }
                }
            }, "apk")
            // Unlike the APK branch, this one clears the list again before adding, and only when
            // the result is not null.
            INTENT_FILE_OTHERS -> FileScanModel.scanOtherFiles(
                object : FileScanModel.ScanCallback {
                    override fun onScanFinished(strings: ArrayList<String>?) {
                        // The adapter's list changes on the UI thread only.
                        runOnUiThread {
                            if (strings != null) {
                                files.clear()
                                for (path in strings) {
                                    files.add(FileBeanFactory.createOtherFileBean(this@MultiCleanActivity, path))
                                }
                                // 按照大小排序
                                files.sortWith(Comparator { o1: FileBean, o2: FileBean ->
                                    if (o1.size < o2.size) 1 else if (o1.size > o2.size) -1 else 0
                                })
                            }
                            adapter.notifyDataSetChanged()
                            clv_loading.delayLoading()
                        }
                    }
                }
            )
            // Zip paths become beans through createZipFileBean and are sorted by size, largest
            // first.
            INTENT_FILE_ZIP -> FileScanModel.scanFilesBySuffix(
                object : FileScanModel.ScanCallback {
                    override fun onScanFinished(strings: ArrayList<String>?) {
                        // The adapter's list changes on the UI thread only.
                        runOnUiThread {
                            if (strings != null) {
                                files.clear()
                                for (path in strings) {
                                    files.add(FileBeanFactory.createZipFileBean(path))
                                }
                                // 按照大小排序
                                files.sortWith(Comparator { o1: FileBean, o2: FileBean ->
                                    if (o1.size < o2.size) 1 else if (o1.size > o2.size) -1 else 0
                                })
                            }
                            adapter.notifyDataSetChanged()
                            clv_loading.delayLoading()
                        }
                    }
                },
                "",
                "zip"
            )
        }
    }


    private fun initRecyclerView() {
        // Adds a vertical divider between rows.
        recyclerview_multi.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerview_multi.adapter = adapter
        recyclerview_multi.setHasFixedSize(true)
        // No item animator, so removals after a clean apply at once.
        recyclerview_multi.itemAnimator = null
        // The activity receives both selection and click events.
        adapter.setSelectionListener(this)
        adapter.setItemClickListener(this)
        recyclerview_multi.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Image loads are paused while the list is dragged or settling, to spare work
                    // during the scroll.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrolling = true
                        // The isFinishing check keeps Glide from being called for an activity that
                        // is closing.
                        if (!isFinishing) {
                            Glide.with(this@MultiCleanActivity).pauseRequests()
                        }
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Resumes only if a scroll paused requests, so an idle event with no
                        // scroll before it does nothing.
                        if (scrolling && !isFinishing) {
                            Glide.with(this@MultiCleanActivity).resumeRequests()
                        }
                        scrolling = false
                    }
                }
            }
        })
    }

    /**
     * True from the first drag or settle until the next idle state.
     */
    private var scrolling = false
    override fun onItemClick(fileBean: FileBean, position: Int) {
        val path = fileBean.path
        // The four typed pages always use their own opener, whatever the file's extension.
        val intent: Intent = when (fileType) {
            INTENT_FILE_VIDEO -> {
                FileOpener.getVideoFileIntent(this, path)
            }
            INTENT_FILE_AUDIO -> {
                FileOpener.getAudioFileIntent(this, path)
            }
            INTENT_FILE_APK -> {
                FileOpener.getApkFileIntent(this, path)
            }
            INTENT_FILE_ZIP -> {
                FileOpener.getZipFileIntent(this, path)
            }
            else -> {
                // Only the others page reaches this branch. A null extension, "apk" or an unknown
                // extension returns without opening anything. For example, if the extension is
                // "png", an image intent is built.
                when (FileUtils.getFileExtension(path) ?: return) {
                    "apk" -> {
                        return
                    }
                    "jpg", "jpeg", "png" -> {
                        FileOpener.getImageFileIntent(this, path)
                    }
                    "", "zip" -> {
                        FileOpener.getZipFileIntent(this, path)
                    }
                    "" -> {
                        FileOpener.getAudioFileIntent(this, path)
                    }
                    "" -> {
                        FileOpener.getVideoFileIntent(this, path)
                    }
                    "txt" -> {
                        // The second argument is passed as false.
                        FileOpener.getTextFileIntent(path, false)
                    }
                    else -> return
                }
            }
        }
        // Reached only when an intent was built; every other case has already returned.
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hidden after super.onDestroy.
        clv_loading.hideLoading()
    }

    /**
     * INTENT_FILE_TYPE is the bundle key; the others are the values fileType is compared against.
     */
    companion object {
        const val INTENT_FILE_TYPE = "VIDEO"
        const val INTENT_FILE_VIDEO = "VIDEO"
        const val INTENT_FILE_AUDIO = "AUDIO"
        const val INTENT_FILE_APK = "APK"
        const val INTENT_FILE_ZIP = "ZIP"
        const val INTENT_FILE_OTHERS = "OTHERS"
    }
}
