package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.syvafen.filecleaner.R

/**
 * The auto-renew agreement sheet before a subscription: its close icon and its next button go to
 * the listener.
 */
class PayAgreementDialog(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {

    init {
        setContentView(R.layout.dialog_agreement)
        window?.let {
            val lp = it.attributes
            // It sits at the bottom at full width and slides in with DialogAnimBottom.
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.windowAnimations = R.style.DialogAnimBottom
            it.attributes = lp
        }
        listener.setDialog(this)
        // Both views reach the same listener, which tells them apart by v.getId() and must dismiss
        // the dialog itself.
        findViewById<View>(R.id.iv_agreement_quit).setOnClickListener(listener)
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener(listener)
    }
}
