/*
 * Account tab screen. It shows the user ID or a login prompt, the membership expiry or a purchase
 * banner, and links to settings, orders, cashback, the membership agreement and a contact dialog.
 * MyPresenter is attached in initViews and detached in onDestroy. onResume asks it for logged-in
 * or logged-out loading only while AppStats.currentTab is 2, and onUserUpdated redraws the account
 * and VIP views from the UserBean it receives. Hide and show are forwarded to onPause and
 * onResume, as on the home tab.
 */
package com.syvafen.filecleaner.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.ui.activitys.Backcash2Activity
import com.syvafen.filecleaner.ui.activitys.MainActivity
import com.syvafen.filecleaner.ui.activitys.MobileLoginActivity
import com.syvafen.filecleaner.ui.activitys.OrderRecordActivity
import com.syvafen.filecleaner.ui.activitys.SettingsActivity
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.ui.activitys.WebActivity
import com.syvafen.filecleaner.utils.DateFormatUtils
import com.syvafen.filecleaner.utils.SpanUtils

import base.BaseFragment
import config.AppStats
import config.UrlConfig
import contract.MyView
import fastclick.ClickUtils
import kotlinx.android.synthetic.main.fragment_main_my.*
import presenter.MyPresenter

class MyFragment : BaseFragment(), MyView, View.OnClickListener {

    // 气泡动画句柄
    private var vipAnimator: YoYo.YoYoString? = null
    private val myPresenter by lazy { MyPresenter() }
    private val userManager: UserManager by lazy { UserManager.getInstance() }

    override fun getLayoutId() = R.layout.fragment_main_my

    override fun initViews() {
        myPresenter.attachView(this)
        // Built with SpanUtils so that parts of the contact hint carry the main_mints colour.
        tv_contact.text = SpanUtils()
            .append("如有问题，请直接联系")
            .append("在线客服\n").setForegroundColor(resources.getColor(R.color.main_mints))
            .append("处理速度更快，").append("无需联系支付宝")
            .setForegroundColor(resources.getColor(R.color.main_mints))
            .create()
        fl_my_vip.setOnClickListener(this)
        ll_my_vip.setOnClickListener(this)
        iv_my_set.setOnClickListener(this)
        civ_my.setOnClickListener(this)
        tv_my_account.setOnClickListener(this)
        iv_my_hint.setOnClickListener(this)
        ll_vip_agree.setOnClickListener(this)
        ll_contactus2.setOnClickListener(this)
        ll_contactus.setOnClickListener(this)
        ll_backcash.setOnClickListener(this)
        ll_record.setOnClickListener(this)
        ll_feedback.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // All three contact entries open the phone dialog on the host activity; the cast
            // throws if the host is not a MainActivity.
            R.id.ll_feedback, R.id.ll_contactus, R.id.ll_contactus2 -> {
                (requireActivity() as MainActivity).showPhoneDialog()
            }
            R.id.ll_vip_agree -> {
                val bundle = Bundle()
                // The title and address are passed under the web_title and web_url keys.
                bundle.putString("web_title", getString(R.string.members_name))
                bundle.putString("web_url", UrlConfig.getMemberAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.ll_my_vip, R.id.fl_my_vip, R.id.iv_my_hint -> {
                // For members the VIP entries do nothing, so only non-members reach the purchase
                // screen.
                if (userManager.isVip) return
                openActivity(VipActivity::class.java)
            }
            // Only the "点击登录账号" label, shown without a token, opens the login screen.
            R.id.civ_my, R.id.tv_my_account -> {
                if (TextUtils.isEmpty(userManager.token)) openActivity(MobileLoginActivity::class.java)
            }
            R.id.iv_my_set -> {
                openActivity(SettingsActivity::class.java)
            }
            R.id.ll_backcash -> {
                openActivity(Backcash2Activity::class.java)
            }
            R.id.ll_record -> {
                openActivity(OrderRecordActivity::class.java)
            }
        }
    }

    /**
     * Same show/hide forwarding as the home tab: returning to this tab reloads it, and hiding it
     * runs the pause clean-up.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // 仅当前标签为“我的”时加载
        if (AppStats.currentTab == 2) {
            // Throttled by ClickUtils keyed on ll_my_vip's id; when it reports a fast repeat, this
            // resume skips the load.
            if (ClickUtils.isFastClick(ll_my_vip?.id)) {
                return
            }
            // A non-empty token selects the logged-in load, and a null or empty token selects the
            // logged-out one.
            if (!TextUtils.isEmpty(userManager?.token)) {
                myPresenter.onLoggedIn()
            } else {
                myPresenter.onLoggedOut()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 当页面不可见时，关闭气泡动画
        if (fl_my_vip != null && fl_my_vip.visibility == View.VISIBLE) {
            vipAnimator?.stop()
        }
    }


    // 收到用户数据更新通知
    override fun onUserUpdated(data: UserBean) {
        updateUserInfo(data)
    }

    // 更新用户信息 UI
    private fun updateUserInfo(bean: UserBean) {
        // 账号与会员状态显示
        if (!TextUtils.isEmpty(userManager.token)) {
            // The token, not the bean, decides which label shows; with a token the label carries
            // bean.idcode.
            tv_my_account.text = "用户ID:" + bean.idcode
        } else {
            tv_my_account.text = "点击登录账号"
        }

        // A positive expireTime counts as an active membership and hides the purchase banner,
        // while zero or a negative value shows it. For members, isForever replaces the date with a
        // permanent label.
        if (bean.expireTime > 0) {
            fl_my_vip.visibility = View.GONE
            if (bean.isForever) {
                tv_my_status.text = ("有效期: 永久有效")
            } else {
                // Otherwise the expiry timestamp is formatted with DateFormatUtils' default
                // pattern.
                tv_my_status.text =
                    ("到期时间 " + DateFormatUtils.format(bean.expireTime, DateFormatUtils.defaultPattern()))
            }
        } else {
            // 设置会员按钮状态
            tv_my_status.text = ("开通会员 立享特权")
            fl_my_vip.visibility = View.VISIBLE
            // activiteFlag 1 switches the button to the ¥0.01 offer text; any other value shows
            // the plain open-now text.
            if (bean.activiteFlag == 1) {
                tv_my_btn.text = ("¥0.01元开通")
            } else {
                tv_my_btn.text = ("立即开通")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with attachView in initViews.
        myPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
