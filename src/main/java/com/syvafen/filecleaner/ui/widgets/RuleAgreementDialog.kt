/*
 * A bottom-anchored dialog that the user cannot cancel with a tap outside or the back key. It
 * shows two dated lines of trial terms and forces a short wait before its next button is ready.
 * The init block wires the quit and next views to the caller's listener and then schedules the
 * countdown. Each tick of the countdown rewrites the next button's label. When the countdown
 * finishes, the button is restyled, enabled and pulsed. dismiss stops the countdown, so callbacks
 * no longer fire on a closed dialog.
 */
package com.syvafen.filecleaner.ui.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.widgets.countdowntimer.CountDownTimerSupport
import com.syvafen.filecleaner.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.syvafen.filecleaner.utils.DateFormatUtils
import com.syvafen.filecleaner.utils.SpanUtils
import java.util.Date

/**
 * The caller's DialogListener receives clicks from both the quit icon and the next button, so it
 * must tell them apart by view.
 */
class RuleAgreementDialog(
    private val context: Context,
    private val listener: DialogListener,
) :
    Dialog(context, R.style.dialog) {

    private val tv_agreement_next: TextView
    private val iv_agreement_quit: ImageView

    private val layoutParams: WindowManager.LayoutParams
    private val tv_rule_date1: TextView
    private val tv_rule_date2: TextView
    /**
     * Holds the running countdown, or null. startTimer replaces it and dismiss stops and clears
     * it.
     */
    var timer: CountDownTimerSupport? = null

    init {
        setContentView(R.layout.dialog_agreement_rule)
        val dialogWindow = this.window!!
        layoutParams = dialogWindow.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.windowAnimations = R.style.DialogAnimBottom
        this.window!!.attributes = layoutParams
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes both its down and up events, so back does
        // nothing. Other keys fall through to default handling.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        tv_agreement_next = findViewById<TextView>(R.id.tv_agreement_next)
        iv_agreement_quit = findViewById<ImageView>(R.id.iv_agreement_quit)
        tv_rule_date1 = findViewById<TextView>(R.id.tv_rule_date1)
        tv_rule_date2 = findViewById<TextView>(R.id.tv_rule_date2)
        iv_agreement_quit.setOnClickListener(listener)
        tv_agreement_next.setOnClickListener(listener)
        // Starts the countdown 200 ms after construction on the constructing thread's looper,
        // whether or not show has been called yet.
        Handler().postDelayed({
            startTimer()
        }, 200)
    }

    /**
     * Stopping the timer here keeps onTick and onFinish from touching views after close. A later
     * startTimer call still creates a new one.
     */
    override fun dismiss() {
        super.dismiss()
        if (timer != null) {
            timer!!.stop()
            timer = null
        }
    }

    /**
     * The first line shows today's date followed by a money and title phrase in the main_mints
     * colour. The second line shows the date `days` ahead of today, then ':' and the remarks.
     */
    @SuppressLint("SetTextI18n")
    fun setText(
        remarks: String,
        days: Int,
        money: Double,
        title: String,
    ) {
        tv_rule_date2.text = DateFormatUtils.formatDateWithOffset(Date(), days) + ":" + remarks
        SpanUtils.with(tv_rule_date1).append(DateFormatUtils.formatDate(Date())).append(": ").append(
            "$money" + "元开启" + title + "体验"
        )
            .setForegroundColor(
                context.resources.getColor(R.color.main_mints)
            ).create()
    }

    /**
     * Any existing timer is stopped first, so repeated calls never leave two timers writing the
     * label.
     */
    fun startTimer() {
        if (timer != null) {
            timer!!.stop()
            timer = null
        }
        timer = CountDownTimerSupport(4000, 1000)
        timer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (this@RuleAgreementDialog.isShowing) {
                    // Integer division floors the seconds, so 3500 becomes 3 and 999 becomes 0.
                    tv_agreement_next.text = "请先阅读试用规则" + "(" + millisUntilFinished / 1000 + ")秒"
                }
            }

            override fun onFinish() {
                // The isShowing guard keeps a dialog that was never shown from being restyled or
                // animated.
                if (this@RuleAgreementDialog.isShowing) {
                    tv_agreement_next.text = "立即开通"
                    tv_agreement_next.setBackgroundResource(R.mipmap.bg_vip_btn)
                    tv_agreement_next.isEnabled = true
                    // The pulse repeats indefinitely, so it keeps running until the view or dialog
                    // goes away.
                    YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(YoYo.INFINITE)
                        .playOn(tv_agreement_next)
                }
            }
        })
        timer!!.start()
    }



}
