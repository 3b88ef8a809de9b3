/*
 * Collects a refund request and hands it to BackCashPresenter: a nickname, a required contact, one
 * of four reasons and an optional suggestion. The presenter is attached in initView and reports
 * back through the BackCashView callbacks showToast and onRefundSuccess. The chosen reason lives
 * in selectedReason, which the radio clicks set. Submit reads it together with the text fields.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.R
import presenter.BackCashPresenter
import views.BackCashView
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.SpanUtils
import com.syvafen.filecleaner.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_backcash2.*

class Backcash2Activity : BaseActivity(),BackCashView,View.OnClickListener {

    // Created on first use, which is the attachView call in initView.
    private val backCashPresenter by lazy { BackCashPresenter() }

    // Holds the visible text of the tapped radio button, not an index; empty means no reason has
    // been picked yet, and submit rejects that case.
    private var selectedReason = ""//选中的退款原因

    protected override fun getLayoutId(): Int = R.layout.activity_backcash2

    protected override fun hasTitleBar(): Boolean = false

    protected override fun initView() {
        backCashPresenter.attachView(this)
        tv_title.text = "申请退款"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        tv_order_nickname.text = SpanUtils()
                .append("1.您的称呼").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()

        // The red asterisk marks the two fields that submit validates, contact and reason.
        // Nickname and suggestion get no asterisk and may be left blank.
        tv_order_mobile.text = SpanUtils()
                .append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
                .append("2.您的联系方式").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()

        tv_order_cause.text = SpanUtils()
                .append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
                .append("3.退款原因").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()

        tv_order_suggest.text = SpanUtils()
                .append("4.建议").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()

        // Each radio button goes through onClick, which stores its text and then calls
        // checkReasonRadio to clear the other three, so only one reason shows as checked.
        rb_1.setOnClickListener(this)
        rb_2.setOnClickListener(this)
        rb_3.setOnClickListener(this)
        rb_4.setOnClickListener(this)

        btn_submit.setOnClickListener(this)

    }

    // Returns without a toast once the activity is finishing; otherwise the toast uses the
    // application context.
    override fun showToast(msg: String) {
        if(isFinishing) return
        ToastUtils.showLongToast(MintsApplication.getContext(), msg)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rb_1 -> {
                selectedReason = rb_1.text.toString()
                checkReasonRadio(1)
            }
            R.id.rb_2 -> {
                selectedReason = rb_2.text.toString()
                checkReasonRadio(2)
            }
            R.id.rb_3 -> {
                selectedReason = rb_3.text.toString()
                checkReasonRadio(3)
            }
            R.id.rb_4 -> {
                selectedReason = rb_4.text.toString()
                checkReasonRadio(4)
            }
            R.id.btn_submit -> {

                // hasError starts true and is set false when a check fails, so false here means
                // the form is invalid. Contact is checked first, so when both contact and reason
                // are empty only the contact message appears.
                var hasError = true
                var errmsg = ""

                if (TextUtils.isEmpty(et_order_mobile.text)) {
                    errmsg = "联系方式不能为空"
                    hasError = false
                } else if (TextUtils.isEmpty(selectedReason)) {
                    errmsg = "退款原因不能为空"
                    hasError = false
                }
                if (!hasError) {
                    showToast(errmsg)
                    return
                }
                // Arguments go in the order contact, reason, suggestion, nickname, which differs
                // from the on-screen order.
                backCashPresenter.submitRefund(et_order_mobile.text.toString(), selectedReason,
                        et_order_suggest.text.toString(),et_order_nickname.text.toString())
            }
        }
    }

    // Positions 1 to 4 match rb_1 to rb_4; any other value leaves all four buttons unchanged.
    private fun checkReasonRadio(checkPosition: Int) {
        when {
            checkPosition == 1 -> {
                rb_1.isChecked = true
                rb_2.isChecked = false
                rb_3.isChecked = false
                rb_4.isChecked = false
            }
            checkPosition == 2 -> {
                rb_1.isChecked = false
                rb_2.isChecked = true
                rb_3.isChecked = false
                rb_4.isChecked = false
            }
            checkPosition == 3 -> {
                rb_1.isChecked = false
                rb_2.isChecked = false
                rb_3.isChecked = true
                rb_4.isChecked = false
            }
            checkPosition == 4 -> {
                rb_1.isChecked = false
                rb_2.isChecked = false
                rb_3.isChecked = false
                rb_4.isChecked = true
            }
        }
    }

    override fun onRefundSuccess() {
        if (isFinishing) return
        ToastUtils.showLongToast(MintsApplication.getContext(), "退款发起成功!")
        // Finishes 400 ms after the success toast. The delayed block checks isFinishing again,
        // since the activity may already be finishing by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isFinishing) return@postDelayed
            finish()
        }, 400)
    }

}
