/*
 * Builds a non-cancellable, centered VIP purchase dialog whose button text and background depend
 * on the plan's trial field. Both the quit icon and the next button send clicks to the single
 * DialogListener passed in, which receives the clicked View to tell them apart. Nothing in the
 * dialog dismisses itself; the back key is consumed and outside touches are ignored.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.VipBean

class PayYesDialog(private val context: Context,vipBean: VipBean.ListBean,private val listener: DialogListener) : Dialog(context,R.style.dialog )  {


    private val iv_dialog_vip_quit: ImageView
    private val tv_dialog_vip_next: TextView
    private val rl_dialog_vip_bg: RelativeLayout

    private val lp: WindowManager.LayoutParams
    init {

        setContentView(R.layout.dialog_payyes)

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

        iv_dialog_vip_quit = findViewById(R.id.iv_dialog_vip_quit)
        tv_dialog_vip_next = findViewById(R.id.tv_dialog_vip_next)
        rl_dialog_vip_bg = findViewById(R.id.rl_dialog_vip_bg)

        iv_dialog_vip_quit.setOnClickListener(listener)
        tv_dialog_vip_next.setOnClickListener(listener)

        // A trial of 0 shows the open-now text on the bg_vip_dialog_one background. Any other
        // value, for example 1, shows the 0.01-yuan trial text on bg_vip_dialog_zero.
        if (vipBean.trial==0){
            tv_dialog_vip_next.text = "立即开通"
            rl_dialog_vip_bg.setBackgroundResource(R.mipmap.bg_vip_dialog_one)
        }else{
            val s = "0.01元试用"
            tv_dialog_vip_next.text = s
            rl_dialog_vip_bg.setBackgroundResource(R.mipmap.bg_vip_dialog_zero)
        }

    }
}
