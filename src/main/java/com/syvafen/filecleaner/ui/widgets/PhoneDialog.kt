/*
 * Builds a non-cancellable, full-width dialog anchored to the bottom of the screen, with a quit
 * icon and two text entries from dialog_phone. All three views report clicks to the same
 * DialogListener, which receives the clicked View to tell them apart. The dialog never dismisses
 * itself.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.syvafen.filecleaner.R

class PhoneDialog(private val context: Context,private val listener: DialogListener) : Dialog(context,R.style.dialog ) {
    private val iv_phone_dialog_quit: ImageView
    private val tv_phone_dialog_phone: TextView
    private val tv_phone_dialog_phone2: TextView

    private val lp: WindowManager.LayoutParams
    init {

        setContentView(R.layout.dialog_phone)

        lp = window!!.attributes
        // Gravity.BOTTOM places this dialog at the screen's bottom edge, whereas the other dialogs
        // in this package are centered.
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Returning true for KEYCODE_BACK swallows it, so the back key cannot close the dialog.
        // Other keys return false.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        iv_phone_dialog_quit = findViewById(R.id.iv_phone_dialog_quit)
        tv_phone_dialog_phone = findViewById(R.id.tv_phone_dialog_phone)
        tv_phone_dialog_phone2 = findViewById(R.id.tv_phone_dialog_phone2)


        iv_phone_dialog_quit.setOnClickListener(listener)
        tv_phone_dialog_phone.setOnClickListener(listener)
        tv_phone_dialog_phone2.setOnClickListener(listener)
    }
}
