package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.syvafen.filecleaner.R

/**
 * The consent dialog of the first launch: accept, decline, and the agreement and privacy links all
 * go to the listener. Back does not close it.
 */
open class PowerDialog(context: Context, listener: DialogListener, layoutId: Int = R.layout.dialog_power) :
    Dialog(context, R.style.dialog) {

    init {
        setContentView(layoutId)
        window?.let {
            val lp = it.attributes
            lp.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // True swallows back on every key action. Other keys pass through.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        listener.setDialog(this)
        // All four ids must exist in layoutId. A missing one gives null, and the call throws.
        for (id in intArrayOf(R.id.btn_dialogper_back, R.id.btn_dialogper_next, R.id.tv_dialogper_agreement, R.id.tv_dialogper_policy)) {
            findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
