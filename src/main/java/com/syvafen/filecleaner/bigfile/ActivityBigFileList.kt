/*
 * Shows one category of large files as a checkable list and deletes the checked ones after a
 * confirmation. The intent's file_type picks which BigFileCache list is shown, and also the title
 * and the empty-state image. Check state lives on each FileItem. updateView recounts the checked
 * items, totals their sizes and sets the select-all icon. The delete button copies the checked
 * items into selectedFiles, and deleteSelectedFiles then walks that copy while removing entries
 * from files.
 */
package com.syvafen.filecleaner.bigfile

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.FileSizeFormatter

import app.scan.BigFileAdapter
import app.scan.BigFileCache
import app.scan.FileItem
import app.scan.RefreshCallback

import java.io.File

class ActivityBigFileList : BaseActivity(), View.OnClickListener {
    // 0: video, 1: audio, 2: document
    private var fileType = 0
    /**
     * List taken from BigFileCache for the current type. It stays null when file_type matches none
     * of 0, 1 or 2; then updateView and onClick return early and the RecyclerView gets no adapter.
     */
    private var files: ArrayList<FileItem>? = null
    private var adapter: BigFileAdapter? = null
    private var selectedSizeText: TextView? = null
    private var selectAllIcon: ImageView? = null
    private var emptyLayout: FrameLayout? = null
    private var emptyImage: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var refreshCallback: RefreshCallback? = null
    private var selectedFiles: ArrayList<FileItem>? = null
    /**
     * Checked-item count from the last updateView. The select-all toggle reads it, so it must be
     * recomputed after any change to the check flags.
     */
    private var selectedCount = 0

    private fun resetState() {
        // Check flags are cleared before files is dropped, because after the null assignment there
        // would be nothing left to clear.
        unselectAll()
        files = null
        adapter = null
        selectedFiles = null
    }

    private fun initData() {
        intent?.let {
            // A missing extra yields 8, which selects no list, so files stays null.
            fileType = it.getIntExtra("file_type", 8)
            when (fileType) {
                0 -> files = BigFileCache.getScannedList()
                1 -> files = BigFileCache.getFileList()
                2 -> files = BigFileCache.getSelectedList()
            }
        }
        selectedFiles = ArrayList()
        // Given to BigFileAdapter in initView; invoking it reruns updateView.
        refreshCallback = RefreshCallback { updateView() }
    }

    private fun initViews() {
        val title = findViewById<TextView>(R.id.title)
        val back = findViewById<ImageView>(R.id.back)
        back.visibility = View.VISIBLE
        back.setOnClickListener { onBackPressed() }
        back.setImageResource(R.mipmap.ic_arrow_back)
        when (fileType) {
            0 -> title.setText(R.string.Video)
            1 -> title.setText(R.string.Audio)
            2 -> title.setText(R.string.Document)
        }
        selectedSizeText = findViewById(R.id.selected_size)
        selectAllIcon = findViewById(R.id.file_selected)
        findViewById<View>(R.id.layout_check_all).setOnClickListener(this)
        emptyLayout = findViewById(R.id.empty_layout)
        emptyImage = findViewById(R.id.empty_img)
        recyclerView = findViewById(R.id.recyclerView_2)
        findViewById<View>(R.id.button).setOnClickListener(this)
    }

    private fun unselectAll() {
        files?.let {
            if (it.size > 0) {
                for (item in it) {
                    item.isChecked = false
                }
            }
        }
    }

    private fun deleteSelectedFiles() {
        // selectedFiles is filled in onClick before the dialog opens; looping over it rather than
        // over files lets items be removed from files inside the loop. A file that cannot be
        // deleted stays in the list, and no success is shown.
        var allDeleted = true
        for (item in selectedFiles!!) {
            val path = item.path
            if (TextUtils.isEmpty(path)) {
                continue
            }

            val file = File(path)
            if (!file.exists()) {
                continue
            }
            // A failed delete clears allDeleted but keeps the item in files, so it stays listed
            // and checked. Empty paths and files that no longer exist are skipped above without
            // affecting the toast.
            if (!file.delete()) {
                allDeleted = false
                continue
            }
            files?.let {
                it.remove(item)
            }
            // The header and the list are refreshed after each removal, not once at the end.
            updateView()
            adapter?.let {
                it.notifyDataSetChanged()
            }
        }
        if (allDeleted) {
            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateView() {
        val s = files ?: return

        if (s.size == 0) {
            emptyLayout!!.visibility = View.VISIBLE
            var resId = R.mipmap.ic_launcher_main
            when (fileType) {
                0 -> resId = R.mipmap.icon_type_video_none
                1 -> resId = R.mipmap.icon_type_audio_none
                2 -> resId = R.mipmap.icon_type_document_none
            }
            emptyImage!!.setImageResource(resId)
        } else {
            selectedCount = 0
            var selectedSize: Long = 0
            // Example: three items, two of them checked at 20 MB and 30 MB, give selectedCount 2
            // and 50 MB passed to the formatter. The icon becomes the partial one because 2 is
            // neither 0 nor 3.
            for (item in s) {
                if (item.isChecked) {
                    selectedCount++
                    selectedSize += item.size
                }
            }
            val size = FileSizeFormatter.formatFileSize(selectedSize)
            selectedSizeText!!.text = getString(R.string.total_result, selectedCount, size)
            val icon = when {
                selectedCount == 0 -> R.mipmap.icon_check_off
                selectedCount == s.size -> R.mipmap.icon_check_on
                else -> R.mipmap.icon_check_part
            }
            selectAllIcon!!.setImageResource(icon)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_big_file_list
    }

    override fun initView() {
        // initData must run first: initViews picks the title from fileType, and the adapter needs
        // files and refreshCallback.
        initData()
        initViews()
        files?.let {
            adapter = BigFileAdapter(this, fileType, it, refreshCallback)
            recyclerView?.let {
                it.layoutManager = LinearLayoutManager(this)
            }
            recyclerView?.let {
                it.adapter = adapter
            }
        }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        // Both buttons do nothing when there is no list or it is empty.
        if (files == null || files?.size == 0) {
            return
        }
        when (v!!.id) {
            R.id.button -> {
                // Non-VIP users are sent to VipActivity and nothing is deleted.
                if (!UserManager.getInstance().isVip()) {
                    openActivity(VipActivity::class.java)
                    return
                }

                // Rebuilt on every press so that it holds only the items checked right now.
                selectedFiles?.let {
                    it.clear()
                } ?: run {
                    selectedFiles = ArrayList()
                }

                for (item in files!!) {
                    if (item.isChecked) {
                        selectedFiles!!.add(item)
                    }
                }

                if (selectedFiles!!.size == 0) {
                    Toast.makeText(this, R.string.select_empty_warn, Toast.LENGTH_SHORT).show()
                    return
                }

                // Deletion happens only from the positive button; cancelling leaves files and the
                // check flags untouched.
                AlertDialog.Builder(this, R.style.DetailDialog)
                    .setTitle(R.string.delete_warn_title)
                    .setMessage(R.string.delete_warn_content)
                    .setNegativeButton(R.string.cancel_btn, null)
                    .setPositiveButton(R.string.Delete) { _, _ -> deleteSelectedFiles() }
                    .create()
                    .show()
            }

            R.id.layout_check_all -> {
                // The toggle is driven by the count from the last updateView. With 5 files and 2
                // checked, all 5 become checked; only when all 5 are checked does a press clear
                // them all.
                if (selectedCount != files!!.size) {
                    for (item in files!!) {
                        item.isChecked = true
                    }
                } else {
                    for (item in files!!) {
                        item.isChecked = false
                    }
                }
                updateView()
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetState()
    }

    override fun onResume() {
        super.onResume()
        // Recounts the selection each time the activity returns to the foreground.
        updateView()
    }

    companion object
}
