/*
 * Builds a dialog from dialog_main at 80% of the screen width, finds its title, text, two buttons
 * and the divider line, and wires both buttons to the listener when one is given. Callers then set
 * the texts; each click goes through DialogListener with this dialog attached.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.syvafen.filecleaner.R

/**
 * A confirm dialog with a title, a text and up to two buttons; a button shows once its text is
 * set. Given a listener, both buttons go to it with this dialog.
 */
open class CustomDialogAsApple(context: Context?, listener: DialogListener?) : Dialog(context!!, R.style.dialog) {
    private val titleView: TextView
    private val contentView: TextView
    protected val leftButton: TextView
    protected val rightButton: TextView
    private val line: View

    /**
     * A null activity fails at context!! in the primary constructor; with no listener, no click
     * handlers exist until a setter adds them.
     */
    constructor(activity: Activity?) : this(activity, null)

    init {
        setContentView(R.layout.dialog_main)
        window?.let {
            val lp = it.attributes
            // For example, a 1080-pixel-wide screen gives 864 pixels; the height wraps the
            // content.
            lp.width = (getContext().resources.displayMetrics.widthPixels * 0.8).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        titleView = findViewById(R.id.dialog_tv_title)
        contentView = findViewById(R.id.dialog_tv_content)
        leftButton = findViewById(R.id.dialog_btn_left)
        rightButton = findViewById(R.id.dialog_btn_right)
        line = findViewById(R.id.dialog_v_line)
        if (listener != null) {
            setLeftClickListener(listener)
            setRightClickListener(listener)
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setContent(content: String?) {
        contentView.text = content
    }

    fun setContent(content: Spannable) {
        contentView.text = content
    }

    fun setContentGravity(gravity: Int) {
        contentView.gravity = gravity
    }

    fun setLeft(text: String?) {
        leftButton.text = text
        // A null text hides the button and, through the copied visibility, the divider; an empty
        // string keeps both shown.
        leftButton.visibility = if (text == null) View.GONE else View.VISIBLE
        line.visibility = leftButton.visibility
    }

    fun setRight(text: String?) {
        rightButton.text = text
        rightButton.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    fun setLeftClickListener(listener: DialogListener) {
        // setDialog runs on each call, so a listener shared across dialogs reports the dialog it
        // was last attached to.
        listener.setDialog(this)
        leftButton.setOnClickListener(listener)
    }

    fun setRightClickListener(listener: DialogListener) {
        listener.setDialog(this)
        rightButton.setOnClickListener(listener)
    }
}
