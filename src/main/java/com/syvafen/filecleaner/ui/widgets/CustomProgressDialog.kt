package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.syvafen.filecleaner.R

/**
 * A dialog with a progress bar and its percentage, for long work such as a compression.
 */
class CustomProgressDialog(context: Context) : Dialog(context, R.style.dialog) {
    private val progressBar: ProgressBar
    private val percentView: TextView

    init {
        setContentView(R.layout.progress_horizontal)
        // Neither back nor a tap outside closes it, so the caller must dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        progressBar = findViewById(R.id.progress1)
        percentView = findViewById(R.id.percentage)
    }

    /** Progress in percent, 0 to 100. */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
        // The bar keeps within its max, but the text prints the value as given.
        percentView.text = context.getString(R.string.storage_percent, progress)
    }
}
