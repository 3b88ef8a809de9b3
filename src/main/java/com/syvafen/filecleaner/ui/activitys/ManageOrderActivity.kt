/*
 * Shows the auto-renewal details of one order and lets the user cancel renewal. readArguments must
 * run before initView, since initView fills the date, balance, channel and top text from the
 * agreement it stores. The cancel button opens a confirmation dialog whose click dismisses it and
 * sends cancelAutoRenew through RequestManager; a 200 status shows a toast and closes the screen.
 */
package com.syvafen.filecleaner.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.OrderRecordBean
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CancelOrderDialog
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.utils.ToastUtils
import com.syvafen.library.net.neterror.Throwable
import app.net.ApiObserver

class ManageOrderActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null when the launching bundle has no "agreement" entry; the four detail fields then keep
     * their layout text.
     */
    private var agreement: OrderRecordBean.AgreementDTO? = null

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        if (bundle!=null){
            // The cast is to a nullable type, so a missing key gives null rather than an
            // exception.
            this.agreement = bundle.getSerializable("agreement") as OrderRecordBean.AgreementDTO?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manage_order
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "管理自动续费"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        // An empty or null mobile shows the not-authorized label instead of the number.
        findViewById<TextView>(R.id.tv_my_account).text = if (TextUtils.isEmpty(UserManager.getInstance().getMobile())) "手机号：未授权" else "手机号：${UserManager.getInstance().getMobile()}"
        findViewById<TextView>(R.id.tv_my_hint).text = "ID：${UserManager.getInstance().getUserId()}"

        agreement?.let {
            findViewById<TextView>(R.id.tv_date).text = it.nextDay
            findViewById<TextView>(R.id.tv_coin).text = it.balance
            findViewById<TextView>(R.id.tv_channel).text = it.payChannel
            findViewById<TextView>(R.id.tv_1).text = it.topText
        }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_cancel -> showCancelDialog()
        }
    }

    private fun showCancelDialog() {
        CancelOrderDialog(this, object : DialogListener() {
            // Any click reaching this listener dismisses the dialog and sends the cancel request;
            // which views fire it is decided by CancelOrderDialog.
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                dialog?.dismiss()
                callCancelAutoRenew()
            }
        }).show()
    }

    private fun callCancelAutoRenew() {
        RequestManager.getInstance(getApp()).call(getApp().getApiService().cancelAutoRenew(),
            object : ApiObserver<BaseResponse<JsonObject>>() {
                override fun onNext(entity: BaseResponse<JsonObject>) {
                    // Only status 200 gives feedback and finishes; any other status, and any error
                    // through onError, leaves the screen open with no message.
                    if (entity.status == 200) {
                        ToastUtils.showShortToast(MintsApplication.getContext(), "成功取消自动续费")
                        finish()
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    companion object
}
