/*
 * Copies text to the system clipboard through the application context, so callers need no context
 * of their own.
 */
package com.syvafen.filecleaner.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.syvafen.filecleaner.MintsApplication

/**
 * Puts text on the system clipboard.
 */
object ClipboardUtils {

    @JvmStatic
    fun copy(text: String) {
        val clipboard = MintsApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is fixed, and the clip replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
