package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import com.syvafen.filecleaner.R

/**
 * Asks before auto-renew is cancelled: the confirm button goes to the listener, the other one
 * only closes the dialog.
 */
class CancelOrderDialog(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {

    init {
        setContentView(R.layout.dialog_cancel_order)
        window?.let {
            val lp = it.attributes
            // 80% of the screen width, e.g. 864 px on a 1080 px screen.
            lp.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        // Set before any click, so the listener's onClick gets this dialog.
        listener.setDialog(this)
        // tv_cancel only goes to the listener, and the dialog stays open unless the listener
        // dismisses it.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(listener)
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { dismiss() }
    }
}
