/*
 * Shows a non-cancellable, full-width, centered dialog that reports download progress. Back
 * presses are consumed and outside touches ignored, so the quit icon is the only way to close it.
 * Quitting cancels all downloads through DownloadCanceller, clears CacheHelper's cache, then
 * dismisses. Callers push updates by calling setProgress.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.downloader.Progress
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.utils.CacheHelper
import app.filemanager.FileUtils
import fastclick.ClickUtils
import download.DownloadCanceller

class DownloadProgressDialog(context: Context) : Dialog(context,R.style.dialog),View.OnClickListener{

    private var tvDownloadProgress: TextView? = null

    init {

        setContentView(R.layout.dialog_download_progress)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT

        layoutParams.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = layoutParams
        setCancelable(false)
        setCanceledOnTouchOutside(false)


        // Returning true consumes KEYCODE_BACK, which backs up setCancelable(false). Any other key
        // returns false and gets default handling.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })

        findViewById<ImageView>(R.id.iv_download_quit).setOnClickListener(this)
        tvDownloadProgress = findViewById(R.id.tv_download_progress)

    }

    override fun onClick(v: View) {
        // A click that ClickUtils reports as too fast for this view id is dropped, so a quick
        // double tap cannot run the cancel-and-clear steps twice.
        if (ClickUtils.isFastClick(v.id) ) {
            return
        }

        when (v.id) {
            R.id.iv_download_quit -> {
                DownloadCanceller.cancelAll()
                CacheHelper.clearCache()
                dismiss()
            }
        }
    }

    /**
     * Replaces the label with a prefix plus the current and total bytes formatted by
     * FileUtils.formatProgress. It skips the update while the field is null.
     */
    fun setProgress(progress: Progress){
        if (tvDownloadProgress != null){
            tvDownloadProgress!!.text="正在下载  "+ FileUtils.formatProgress(progress.currentBytes,progress.totalBytes)
        }
    }
}
