/*
 * Builds and shows CustomDialogAsApple confirmation dialogs for an Activity. There are two
 * two-button variants, one taking plain text and one a Spannable, plus a one-button variant that
 * wires only the right action. Each call wraps the activity in a WeakReference and creates the
 * dialog. It configures and shows the dialog only when the activity is not finishing. Listeners
 * are attached after show() and then handed the dialog through setDialog. By default every button
 * just dismisses the dialog.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.text.Spannable
import android.view.Gravity
import android.view.View
import java.lang.ref.WeakReference

object DialogUtils {

/**
 * @category 弹框视DialogAsApple样
 *
 */
    fun showDialog(activity: Activity,content: String?="", title: String = "提示", rightText: String? = "确定",
                   rightAction: DialogListener = object : DialogListener() {
            // Default handler: dismisses the dialog it receives, and does nothing when that dialog
            // is null.
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
            }
        }, leftText: String? = "取消",
                   leftAction: DialogListener  = object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
            }
        }, gravity: Int = Gravity.CENTER,){
        // The dialog is created before the finishing check. If the activity is finishing, or the
        // reference yields null, the comparison with false fails and the dialog is never
        // configured or shown.
        val activityWeexReference = WeakReference(activity)
        val dialogAsApple = CustomDialogAsApple(activityWeexReference.get())
        if(activityWeexReference.get()?.isFinishing == false) {
            dialogAsApple.setTitle(title)
            dialogAsApple.setContent(content)
            dialogAsApple.setContentGravity(gravity)
            dialogAsApple.setLeft(leftText)
            dialogAsApple.setRight(rightText)
            dialogAsApple.show()
            // Listeners are set after show(), and setDialog then gives each DialogListener this
            // dialog, which its onClick can dismiss.
            dialogAsApple.setLeftClickListener(leftAction)
            dialogAsApple.setRightClickListener(rightAction)
            leftAction.setDialog(dialogAsApple)
            rightAction.setDialog(dialogAsApple)
        }
    }

    /**
     * @category 弹框视DialogAsApple样
     *
     */
    fun showDialog(activity: Activity, content: Spannable, title: String = "提示", rightText: String? = "确定",
                   rightAction: DialogListener = object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    dialog?.dismiss()
                }
            }, leftText: String? = "取消",
                   leftAction: DialogListener  = object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    dialog?.dismiss()
                }
            }, gravity: Int = Gravity.CENTER,){
        val activityWeexReference = WeakReference(activity)
        val dialogAsApple = CustomDialogAsApple(activityWeexReference.get())
        if(activityWeexReference.get()?.isFinishing == false) {
            dialogAsApple.setTitle(title)
            // Same flow as the String overload. Only the content type differs, so callers can pass
            // styled text.
            dialogAsApple.setContent(content)
            dialogAsApple.setContentGravity(gravity)
            dialogAsApple.setLeft(leftText)
            dialogAsApple.setRight(rightText)
            dialogAsApple.show()
            dialogAsApple.setLeftClickListener(leftAction)
            dialogAsApple.setRightClickListener(rightAction)
            leftAction.setDialog(dialogAsApple)
            rightAction.setDialog(dialogAsApple)
        }
    }

    /**
     * One-button variant: no left text or listener is set, so only the right action is wired.
     * Content gravity still defaults to CENTER.
     */
    fun showLeftDialog(activity: Activity, content: Spannable, title: String = "提示", rightText: String? = "确定",
                   rightAction: DialogListener = object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    dialog?.dismiss()
                }
            }, gravity: Int = Gravity.CENTER,){
        val activityWeexReference = WeakReference(activity)
        val dialogAsApple = CustomDialogAsApple(activityWeexReference.get())
        if(activityWeexReference.get()?.isFinishing == false) {
            dialogAsApple.setTitle(title)
            dialogAsApple.setContent(content)
            dialogAsApple.setContentGravity(gravity)
            dialogAsApple.setRight(rightText)
            dialogAsApple.show()
            dialogAsApple.setRightClickListener(rightAction)
            rightAction.setDialog(dialogAsApple)
        }
    }
}
