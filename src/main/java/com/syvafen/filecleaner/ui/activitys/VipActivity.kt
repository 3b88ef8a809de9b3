/*
 * Shows the membership plans, lets the user pick a plan and a payment channel (Alipay or WeChat),
 * and runs the payment through the presenter. initView attaches the presenter and asks it for the
 * logged-in or guest plan list. The presenter answers through showVipData, which stores vipList
 * and builds the grid adapter, and later through onPayParams and onPayResult. The state shared by
 * every path is vipList, the adapter's selected position, payChannel and agreementChecked. A pay
 * tap passes through the agreement check and the optional cycle-tip dialogs, then requests server
 * pay params, launches the channel's payment, asks the presenter to check the result, and finally
 * marks the user VIP and navigates on.
 */
package com.syvafen.filecleaner.ui.activitys

import ui.adapter.VipAdapter
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.daimajia.androidanimations.library.YoYo.YoYoString
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.VipBean
import com.syvafen.filecleaner.mvp.model.VipBean.ListBean
import com.syvafen.filecleaner.mvp.model.WxPayParamBean
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CustomDialogAgreement
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.ui.widgets.PayAgreementDialog
import com.syvafen.filecleaner.ui.widgets.PayYesDialog
import com.syvafen.filecleaner.ui.widgets.RuleAgreementDialog
import config.UrlConfig
import kotlinx.android.synthetic.main.activity_vip.*
import app.presenter.account.VipPresenter
import fastclick.ClickUtils
import app.view.account.VipView

/**
 * @description: 支付中心
 */
class VipActivity : BaseActivity(), VipView, View.OnClickListener, VipAdapter.OnVipSelectedListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Handles to the two infinite pulse animations, kept so onDestroy can stop them.
     */
    private var shimmerTextAnimator: YoYoString? = null
    private var shimmerBottomAnimator: YoYoString? = null
    private lateinit var vipAdapter: VipAdapter
    /**
     * Stays null until showVipData gets a non-empty list. vipAdapter is created in that same step,
     * so every path that reads vipAdapter first checks that this list is non-empty.
     */
    private var vipList: MutableList<ListBean>? = null
    /**
     * Read from the IS_GUIDE argument; decides whether leaving opens MainActivity or only finishes
     * this screen.
     */
    private var isGuide: Boolean = false
    private val vipPresenter by lazy { VipPresenter() }
    /**
     * Mirrors the agreement checkbox through onCheckedChanged; it starts true and is overwritten
     * once the plans arrive and set the box from data.isNeedClick.
     */
    private var agreementChecked = true
    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun hasTitleBar(): Boolean = false

    /**
     * A null bundle leaves isGuide false.
     */
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            isGuide = it.getBoolean("IS_GUIDE", false)
        }
    }

    override fun initView() {
        tv_title.text = "支付中心"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        // Attached before either load call so the presenter has a view to answer to.
        vipPresenter.attachView(this)

        // A non-empty token selects the member plan list, otherwise the guest list; both requests
        // carry whether the Alipay app can be resolved.
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            vipPresenter.loadVipList(isAlipayInstalled())
        } else {
            vipPresenter.loadGuestVipList(isAlipayInstalled())
        }
        initListeners()
    }

    /**
     * Internal channel value, either "ALIPAY" or "WEIXIN_PAY"; it is mapped to "ALIPAY" or
     * "WEIXIN" when pay params are requested. When a plan supports both channels, updatePayOptions
     * leaves this value unchanged, so the earlier choice persists.
     */
    private var payChannel = "ALIPAY"

    private fun initListeners() {
        // Posted on the views with a 200 ms delay so the animations start after layout; the safe
        // calls skip this when a view is absent.
        shimmer_text?.postDelayed({ startTextShimmer() }, 200)
        shimmer_bottom?.postDelayed({ startBottomShimmer() }, 200)

        iv_left_icon.setOnClickListener(this)
        tvVipPay.setOnClickListener(this)
        tvVipBottom.setOnClickListener(this)
        tvVipAgreement.setOnClickListener(this)
        ll_vip_alipay.setOnClickListener(this)
        ll_vip_wx.setOnClickListener(this)
        cbVipAgreement.setOnCheckedChangeListener(this)
    }

    /**
     * Starts the view's own shimmer plus a 700 ms pulse that repeats forever, keeping the handle
     * for onDestroy.
     */
    private fun startTextShimmer() {
        shimmer_text?.startShimmerAnimation()
        shimmerTextAnimator =
            YoYo.with(Techniques.Pulse)
                .duration(700)
                .repeat(YoYo.INFINITE)
                .playOn(shimmer_text)
    }


    private fun startBottomShimmer() {
        shimmer_bottom?.startShimmerAnimation()
        shimmerBottomAnimator =
            YoYo.with(Techniques.Pulse)
                .duration(700)
                .repeat(YoYo.INFINITE)
                .playOn(shimmer_bottom)
    }

    /**
     * The position is used directly as an index into vipList, which works because the adapter was
     * built from that same list.
     */
    override fun onVipSelected(position: Int) {
        vipAdapter.setSelectedPosition(position)
        vipAdapter.notifyDataSetChanged()
        vipList?.let { safeVipList ->
            if (safeVipList.size > 0) {
                updatePayOptions(safeVipList[position])
            }
        }
    }

    // 更新支付选项显示
    private fun updatePayOptions(listBean: ListBean) {
        // 更新支付方式UI
        if (listBean.isAlipay && listBean.isWeixin) {
            // With both channels allowed, both rows show and the current payChannel and icons are
            // kept. For a plan with isAlipay true and isWeixin false, only the Alipay row shows
            // and the channel is forced to ALIPAY.
            ll_vip_alipay.visibility = View.VISIBLE
            ll_vip_wx.visibility = View.VISIBLE
        } else if (listBean.isAlipay && !listBean.isWeixin) {
            ll_vip_alipay.visibility = View.VISIBLE
            ll_vip_wx.visibility = View.GONE
            // 默认选中支付宝
            payChannel = "ALIPAY"
            iv_vip_alipay.setImageResource(R.mipmap.ic_vip_enable_blue)
            iv_vip_wx.setImageResource(R.mipmap.ic_vip_none)
        } else if (!listBean.isAlipay && listBean.isWeixin) {
            ll_vip_alipay.visibility = View.GONE
            ll_vip_wx.visibility = View.VISIBLE
            // 默认选中微信
            payChannel = "WEIXIN_PAY"
            iv_vip_wx.setImageResource(R.mipmap.ic_vip_enable)
            iv_vip_alipay.setImageResource(R.mipmap.ic_vip_none)
        }

        // 更新提示文本
        tv_vip_hint.apply {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
            // between plans.
            if (!TextUtils.isEmpty(listBean.remarks)) {
                text = listBean.remarks
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }

        // 更新按钮文本和协议文本
        if (!TextUtils.isEmpty(listBean.buttonText)) {
            // A non-empty buttonText switches both buttons to that text and names the auto-renewal
            // agreement; otherwise the default label and the member payment agreement are used.
            tvVipPay.text = listBean.buttonText
            tvVipBottom.text = listBean.buttonText
            tvVipAgreement.text = "点击购买即表示您同意《自动续费协议》"
        } else {
            tvVipPay.text = "立即开通"
            tvVipBottom.text = "立即开通"
            tvVipAgreement.text = "点击购买即表示您同意《会员付费协议》"
        }
    }

    /**
     * Taps on the same view id that come too quickly are dropped before any action runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.iv_left_icon -> {
                // A non-VIP user with loaded plans is not let out. The selection resets to the
                // first plan, a trial plan (trial == 1) is limited to Alipay, and the retention
                // dialog is shown instead of leaving.
                if (!UserManager.getInstance().isVip()) {
                    vipList?.let { safeVipList ->
                        if (safeVipList.size > 0) {
                            vipAdapter.setSelectedPosition(0)
                            vipAdapter.notifyDataSetChanged()
                            val listBean = safeVipList[0]
                            if (listBean.trial == 1) {
                                ll_vip_alipay.visibility = View.VISIBLE
                                ll_vip_wx.visibility = View.GONE
                                payChannel = "ALIPAY"
                                iv_vip_alipay.setImageResource(R.mipmap.ic_vip_enable_blue)
                                iv_vip_wx.setImageResource(R.mipmap.ic_vip_none)
                            }
                            showPayYesDialog(listBean)
                            return
                        }
                    }
                }
                // Reached for VIP users, or when no plans loaded: a guided entry continues to
                // MainActivity, otherwise the screen just closes.
                if (isGuide) {
                    startActivityAndFinish(MainActivity::class.java)
                } else {
                    finish()
                }
            }

            // Alipay uses the blue enabled icon and WeChat a different enabled icon, so each
            // toggle sets both images.
            R.id.ll_vip_alipay -> {
                payChannel = "ALIPAY"
                iv_vip_alipay.setImageResource(R.mipmap.ic_vip_enable_blue)
                iv_vip_wx.setImageResource(R.mipmap.ic_vip_none)
            }

            R.id.ll_vip_wx -> {
                payChannel = "WEIXIN_PAY"
                iv_vip_wx.setImageResource(R.mipmap.ic_vip_enable)
                iv_vip_alipay.setImageResource(R.mipmap.ic_vip_none)
            }

            // Checks run in a fixed order: agreement box, then cycle tips, then the pay request.
            // For example, with the box unchecked and isShowCycTips true, the agreement dialog
            // shows first, and agreeing leads on to the pay agreement dialog.
            R.id.tvVipPay, R.id.tvVipBottom -> {
                vipList?.let { safeVipList ->
                    if (safeVipList.size > 0) {
                        val listBean = safeVipList[vipAdapter.getSelectedPosition()]
                        if (!agreementChecked) {
                            showAgreementDialog(listBean)
                            return
                        }
                        if (listBean.isShowCycTips) {
                            showPayAgreementDialog()
                            return
                        }

                        // Maps the internal channel name to the one the presenter expects;
                        // WEIXIN_PAY becomes WEIXIN.
                        if (payChannel == "WEIXIN_PAY") {
                            vipPresenter.requestPayParams("WEIXIN", listBean.pid, isAlipayInstalled())
                        } else if (payChannel == "ALIPAY") {
                            vipPresenter.requestPayParams("ALIPAY", listBean.pid, isAlipayInstalled())
                        }
                        return
                    }
                }
                // Shown when vipList is null or empty, so no plan can be paid for.
                showToast("产品未配置")
            }

            // Opens the member agreement page in WebActivity, with the title and URL passed as
            // extras.
            R.id.tvVipAgreement -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.members_name))
                bundle.putString("web_url", UrlConfig.getMemberAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }

    private fun showAgreementDialog(listBean: ListBean) {
        // The title and the content both name the agreement, chosen by isShowCycTips.
        var dialogTop = if (listBean.isShowCycTips) "自动续费协议" else "会员付费协议"
        var dialogContent = if (listBean.isShowCycTips) {
            "自动续费协议"
        } else {
            "会员付费协议"
        }
        // Only the right button ("同意", agree) acts beyond dismissing. Checking the box also sets
        // agreementChecked through the listener. The selected plan is then read again, and the pay
        // sequence continues without the agreement step.
        val dialog = CustomDialogAgreement(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_right -> {
                        cbVipAgreement.isChecked = true
                        vipList?.let { safeVipList ->
                            if (safeVipList.size > 0) {
                                val listBean = safeVipList[vipAdapter.getSelectedPosition()]
                                if (listBean.isShowCycTips) {
                                    showPayAgreementDialog()
                                    return
                                }
                                if (payChannel == "WEIXIN_PAY") {
                                    vipPresenter.requestPayParams("WEIXIN", listBean.pid, isAlipayInstalled())
                                } else if (payChannel == "ALIPAY") {
                                    vipPresenter.requestPayParams("ALIPAY", listBean.pid, isAlipayInstalled())
                                }
                                return
                            }
                        }
                        showToast("产品未配置")
                    }
                }
            }
        })
        dialog.setTitle(dialogTop)
        dialog.setContent(dialogContent)
        dialog.setLeft("不同意")
        dialog.setLeftColor(R.color.gray)
        dialog.setRight("同意")
        dialog.setRightColor(R.color.main_mints)
        dialog.show()
    }

    /**
     * True when an activity resolves the alipays scheme intent; any exception while checking
     * counts as not installed.
     */
    fun isAlipayInstalled(): Boolean {
        return try {
            val uri: Uri = Uri.parse("alipays://platformapi/startApp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.resolveActivity(context.packageManager) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Stops the endless pulses and detaches the presenter when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        shimmerTextAnimator?.stop()
        shimmerBottomAnimator?.stop()
        vipPresenter.detachView()
    }

    /**
     * Results that arrive while the screen is finishing are ignored. A null or empty list leaves
     * vipList null, so the pay buttons later show the not-configured toast.
     */
    override fun showVipData(data: VipBean) {
        if (isFinishing) {
            return
        }
        if (data.list != null && data.list.size > 0) {
            vipList = data.list
            vipList?.let { safeVipList ->
                if (safeVipList.size > 0) {
                    updatePayOptions(safeVipList[0])
                    // Setting the box here fires onCheckedChanged, so agreementChecked follows the
                    // server's isNeedClick.
                    cbVipAgreement.isChecked = data.isNeedClick
                }
            }
            setupVipList()
        }
    }

    /**
     * Builds a three-column grid with a new adapter over vipList and registers this activity for
     * selection callbacks.
     */
    private fun setupVipList() {
        vipList?.let { safeVipList ->
            if (safeVipList.size > 0) {
                val gridLayoutManager = GridLayoutManager(this, 3)
                rvVip.layoutManager = gridLayoutManager
                vipAdapter = VipAdapter(safeVipList)
                rvVip.adapter = vipAdapter
                vipAdapter.setOnVipSelectedListener(this)
            }
        }
    }

    private var ruleAgreementDialog: RuleAgreementDialog? = null
    /**
     * Final step of the cycle-tip flow. The selected plan is captured when the dialog opens, and
     * its remarks, trialFirstDay, price and title are shown.
     */
    private fun showRuleAgreementDialog() {
        vipList?.let {
            if (it.size > 0) {
                val listBean: ListBean = it[vipAdapter.getSelectedPosition()]
                ruleAgreementDialog = RuleAgreementDialog(context, object : DialogListener() {
                    override fun onClick(v: View) {
                        // Dismisses only while the screen is alive and the dialog is still
                        // showing.
                        if (!isFinishing && ruleAgreementDialog != null && ruleAgreementDialog!!.isShowing) {
                            ruleAgreementDialog!!.dismiss()
                        }
                        // Any button other than tv_agreement_next only closes the dialog; the next
                        // button goes on to request pay params.
                        if (v.id != R.id.tv_agreement_next) {
                            return
                        }
                        if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                            vipPresenter.requestPayParams("WEIXIN", listBean.pid, isAlipayInstalled())
                        } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                            vipPresenter.requestPayParams("ALIPAY", listBean.pid, isAlipayInstalled())
                        }
                    }
                })
                ruleAgreementDialog!!.setText(
                    listBean.remarks, listBean.trialFirstDay, listBean.price, listBean.title
                )
                ruleAgreementDialog!!.show()
                return
            }
        }
        showToast("产品未配置")
    }

    private var payAgreementDialog: PayAgreementDialog? = null
    /**
     * The full cycle-tip chain is: pay tap, then this dialog, then tv_agreement_next, then
     * RuleAgreementDialog, then tv_agreement_next again, then requestPayParams.
     */
    private fun showPayAgreementDialog() {
        payAgreementDialog = PayAgreementDialog(context, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payAgreementDialog != null && payAgreementDialog!!.isShowing) {
                    payAgreementDialog!!.dismiss()
                }
                when (v.id) {
                    R.id.tv_agreement_next -> {
                        showRuleAgreementDialog()
                    }
                }
            }
        })
        payAgreementDialog!!.show()
    }

    /**
     * Used by the Alipay path to open the server's signed parameter string as a view intent.
     */
    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The back key repeats the back-icon logic, including the retention dialog for non-VIP users.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!UserManager.getInstance().isVip()) {
                vipList?.let { safeVipList ->
                    if (safeVipList.size > 0) {
                        vipAdapter.setSelectedPosition(0)
                        vipAdapter.notifyDataSetChanged()
                        val listBean = safeVipList[0]
                        if (listBean.trial == 1) {
                            ll_vip_alipay.visibility = View.VISIBLE
                            ll_vip_wx.visibility = View.GONE
                            payChannel = "ALIPAY"
                            iv_vip_alipay.setImageResource(R.mipmap.ic_vip_enable_blue)
                            iv_vip_wx.setImageResource(R.mipmap.ic_vip_none)
                        }
                        showPayYesDialog(listBean)
                        return true
                    }
                }
            }

            if (isGuide) {
                startActivityAndFinish(MainActivity::class.java)
            } else {
                finish()
            }
        }
        return true
    }

    /**
     * Retention dialog. The quit icon leaves the same way as back. The next button checks the
     * agreement box and requests pay params for the selected plan directly, without the cycle-tip
     * dialogs.
     */
    private var payYesDialog: PayYesDialog? = null
    private fun showPayYesDialog(listBean: ListBean) {
        payYesDialog = PayYesDialog(
            context, listBean,
            object : DialogListener() {
                override fun onClick(v: View) {
                    if (!isFinishing && payYesDialog != null && payYesDialog!!.isShowing) {
                        payYesDialog!!.dismiss()
                    }
                    when (v.id) {
                        R.id.iv_dialog_vip_quit -> {
                            if (isGuide) {
                                startActivityAndFinish(MainActivity::class.java)
                            } else {
                                finish()
                            }
                        }

                        R.id.tv_dialog_vip_next -> {
                            //勾选协议
                            cbVipAgreement.isChecked = true
                            vipList?.let { safeVipList ->
                                if (safeVipList.size > 0) {
                                    val listBean = safeVipList[vipAdapter.getSelectedPosition()]
                                    if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                        vipPresenter.requestPayParams("WEIXIN", listBean.pid, isAlipayInstalled())
                                    } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                        vipPresenter.requestPayParams("ALIPAY", listBean.pid, isAlipayInstalled())
                                    }
                                    return
                                }
                            }
                            showToast("产品未配置")
                        }
                    }
                }
            })
        payYesDialog!!.show()
    }

    /**
     * Keeps agreementChecked in step with the checkbox, including the changes made in code by the
     * dialogs.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        agreementChecked = isChecked
    }


    /**
     * The payChannel parameter shadows the field and holds the value sent to the presenter.
     * Anything other than "WEIXIN" takes the Alipay path, and a null params value shows that
     * channel's maintenance toast instead of paying.
     */
    override fun onPayParams(payChannel: String, paramsBean: WxPayParamBean) {
        if (isFinishing) {
            return
        }
        if (TextUtils.equals(payChannel, "WEIXIN")) {
            if (paramsBean.params == null) {
                showToast("微信支付维护中")
            } else {
                payWithWeixin(paramsBean)
            }
        } else {
            if (paramsBean.params == null) {
                showToast("支付宝支付维护中")
            } else {
                payWithAlipay(paramsBean)
            }
        }
    }

    /**
     * Builds a WeChat request from the server params and starts it with a callback keyed to the
     * order's tid.
     */
    fun payWithWeixin(b: WxPayParamBean) {
        val params = b.params
        val api = b6.b_2.c()
        val request = b6.c_2()
        request.n(params.timestamp)
        request.m(params.sign)
        request.l(params.prepayid)
        request.k(params.partnerid)
        request.h("YOUR_WECHAT_APP_ID")
        request.i(params.noncestr)
        request.j(params.packageX)

        // Success asks the presenter to confirm the order as paid; cancel and the error callback
        // both report it unpaid.
        y5.a_2.a(api, this, request, object : a6.a_2 {
            override fun success() {
                vipPresenter?.checkPayResult(b.tid.toString(), true)
            }

            override fun cancel() {
                vipPresenter?.checkPayResult(b.tid.toString(), false)
            }

            override fun a(i: Int, s: String?) {
                vipPresenter?.checkPayResult(b.tid.toString(), false)
            }
        })
    }

    /**
     * When the server marks the params as signed, the params string is opened as a URL and the
     * method returns. If reading it throws, the error is printed and the SDK path below runs
     * instead.
     */
    fun payWithAlipay(b: WxPayParamBean) {
        try {
            if (b.params.isSign) {
                val params = b.params.params
                openUrl(params)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val api = x5.a_2()
        val request = x5.c_2()
        request.b(b.params.params)

        // Unlike the WeChat path, the error callback reports the error code and shows any
        // non-empty message, without calling checkPayResult.
        y5.a_2.a(api, this, request, object : a6.a_2 {
            override fun success() {
                vipPresenter?.checkPayResult(b.tid.toString(), true)
            }

            override fun cancel() {
                vipPresenter?.checkPayResult(b.tid.toString(), false)
            }

            override fun a(i: Int, s: String?) {
                vipPresenter?.reportPayError(i)
                if (!TextUtils.isEmpty(s)) {
                    showToast(s!!)
                }
            }
        })
    }


    /**
     * Only a successful result acts. The user is marked VIP locally and shown a toast. A user who
     * is not logged in goes to MobileLoginActivity with the source "vip"; a logged-in user goes to
     * MainActivity and this screen finishes.
     */
    override fun onPayResult(z: Boolean) {
        if (isFinishing) {
            return
        }
        if (z) {
            UserManager.getInstance().setVip(true)
            showToast("支付成功")
            if (!UserManager.getInstance().isLogin()) {
                val bundle = Bundle()
                bundle.putString(MobileLoginActivity.getSourceKey(), "vip")
                openActivity(MobileLoginActivity::class.java, bundle)
            } else {
                startActivityAndFinish(MainActivity::class.java)
            }
        }
    }


    companion object {

    }
}
