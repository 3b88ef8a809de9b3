/*
 * Builds a non-cancellable, centered dialog asking for storage permission. Its left and right
 * buttons both report to the one DialogListener given by the caller. Back presses are consumed and
 * outside touches ignored, so only that listener can act on it. On API level 30 and above the
 * title is replaced with text asking for storage plus all-files access; below that, the layout's
 * own title stays.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import com.syvafen.filecleaner.R

class PermessionDialog(private val context: Context,private val listener: DialogListener) : Dialog(context,R.style.dialog){

    private val tv_dialog_permession_title: TextView
    private val tv_dialog_per_left: TextView
    private val tv_dialog_per_right: TextView

    private val lp: WindowManager.LayoutParams
    init {

        setContentView(R.layout.dialog_permession)

        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Returning true for KEYCODE_BACK swallows it. Other keys return false and are handled
        // normally.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        tv_dialog_per_left = findViewById(R.id.tv_dialog_per_left)
        tv_dialog_per_right = findViewById(R.id.tv_dialog_per_right)
        tv_dialog_permession_title = findViewById(R.id.tv_dialog_permession_title)


        tv_dialog_per_left.setOnClickListener(listener)
        tv_dialog_per_right.setOnClickListener(listener)

        if (Build.VERSION.SDK_INT >= 30) {
            tv_dialog_permession_title.text="需授权存储空间权限及所有文件权限"
        }
    }
}
