/*
 * Settings screen listing account info and actions as reusable row views, each with a left label
 * and icon and either a right-hand value or an arrow. initView fills every row once and registers
 * this activity as the click handler for all of them. onClick drops rapid repeat taps, then routes
 * each row to a web page, another screen or a confirmation dialog. onResume re-reads the mobile
 * number and VIP flag each time the screen is shown, so changes made in screens opened from here
 * appear on return.
 */
package com.syvafen.filecleaner.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import fastclick.ClickUtils
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CustomDialogAsApple
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.ui.widgets.DialogUtils
import com.syvafen.filecleaner.utils.CacheHelper
import com.syvafen.filecleaner.utils.SpanUtils
import com.syvafen.filecleaner.utils.ToastUtils
import config.UrlConfig

/**
 * 1. 设置界面
 */
class SettingsActivity : BaseActivity(), View.OnClickListener {

    override fun hasTitleBar(): Boolean =
            false

    override fun getLayoutId(): Int =
            R.layout.activity_settings

    override fun initView() {
        initSettingsItems()
    }

    /**
     * Created on first use, so the singleton is looked up only when a row or dialog first needs
     * user data.
     */
    private val userManager by lazy {
        UserManager.getInstance()
    }

    /**
     * 显示登出对话框
     */
    private fun showLogoutDialog() {
        // In this dialog the left button is the confirming "确定", the opposite of the cache dialog
        // below, where the right button confirms. The dialog is dismissed before the id is
        // checked, so either button closes it.
        val d = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(t: Dialog?, v: View?) {
                t?.dismiss()
                when (v?.id) {
                    // Settings closes right after the stored user data is cleared.
                    R.id.dialog_btn_left -> {
                        // 退出登录
                        userManager.clear()
                        finish()
                    }
                }
            }
        })
        d.setContent("确定要退出登录吗？")
        d.setLeft("确定")
        d.setRight("取消")
        d.show()
    }

    /**
     * 点击注销账户
     */
    private fun showCancelAccountDialog() {
        // The prompt text is drawn in color_FF9837 through a spannable built by SpanUtils.
        val builder = SpanUtils()
                .append("确认注销账户？")
                .setForegroundColor(ContextCompat.getColor(this, R.color.color_FF9837))
                .create()
        // Confirming only dismisses the dialog, shows the toast and closes the screen; this method
        // makes no account call.
        DialogUtils.showDialog(this, builder, "提示", "确定", object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                ToastUtils.showShortToast(this@SettingsActivity, "注销账户申请已发起!")
                // finish runs 200 ms after the tap, not immediately. A no-argument Handler binds
                // to the calling thread's looper, which is the main thread inside a click
                // callback.
                Handler().postDelayed({
                    finish()
                }, 200)
            }
        })
    }

    /**
     * 清理缓存
     */
    private fun showClearCacheDialog() {
        val apple = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(t: Dialog?, v: View?) {
                t?.dismiss()

                when (v?.id) {
                    // Cancel needs no action beyond the dismissal above.
                    R.id.dialog_btn_left -> {

                    }
                    // After clearing, the size label is set to "0KB" directly instead of being
                    // recomputed with CacheHelper.getCacheSize.
                    R.id.dialog_btn_right -> {
                        // 点击确认
                        CacheHelper.clearCache()
                        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text = "0KB"
                    }
                }
            }
        })
        apple.setTitle("提示")
        apple.setContent("确定清除缓存吗?")
        apple.setLeft("取消")
        apple.setRight("确定")
        apple.show()
    }

    /**
     * The same ids (tv_left, tv_right, iv_right) are looked up under different row containers,
     * which the suppression covers. Each lookup is scoped to its own row, so setting one row never
     * touches another.
     */
    @SuppressLint("CutPasteId")
    private fun initSettingsItems() {
        findViewById<TextView>(R.id.tv_title).text = "设置"

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        findViewById<View>(R.id.item_cleanCache).setOnClickListener(this)
        findViewById<View>(R.id.item_userAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_privacyAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        findViewById<View>(R.id.item_cancel).setOnClickListener(this)
        // One click handler serves all rows and the logout button; onClick tells them apart by
        // view id.
        findViewById<Button>(R.id.btn_switch).setOnClickListener(this)
        findViewById<View>(R.id.item_back).setOnClickListener(this)
        findViewById<View>(R.id.item_phone).setOnClickListener(this)
        // Info rows (ID, phone, cache size) show a value on the right and hide the arrow; link
        // rows do the opposite.
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_left).text = "文件清理专家ID"
        val dra1 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_invite)
        if (dra1 != null) {
            // setCompoundDrawables draws with whatever bounds are already set, so without this
            // call the icon would have no size. Icons here are drawn 56 by 56 pixels.
            dra1.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra1, null, null, null)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_invitedCode).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).text = userManager.getCodeId()



        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_left).text = "手机号"
        val dra2 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_tel)
        if (dra2 != null) {
            dra2.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra2, null, null, null)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_phone).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // An empty or null mobile number shows "未绑定"; onResume repeats this same choice.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right)
                .text = if (TextUtils.isEmpty(userManager.getMobile())) {
            "未绑定"
        } else {
            userManager.getMobile()
        }


        // 清理缓存
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_left).text = "清理缓存"
        val dra3 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_clean)
        if (dra3 != null) {
            dra3.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra3, null, null, null)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_cleanCache).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // Filled once here from CacheHelper.getCacheSize. Only the clear-cache confirmation
        // changes it afterwards.
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text = CacheHelper.getCacheSize(this)

        // 用户协议
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_left).text = "服务协议"
        val dra4 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_user)
        if (dra4 != null) {
            dra4.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra4, null, null, null)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_userAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        // 隐私协议
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_left).text = "隐私协议"
        val dra5 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_privacy)
        if (dra5 != null) {
            dra5.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra5, null, null, null)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_privacyAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        // 关于我们
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_left).text = "关于我们"
        val dra6 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        if (dra6 != null) {
            dra6.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra6, null, null, null)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_aboutUs).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        // 注销账号
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_left).text = "注销账号"
        val dra7 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_cancel)
        if (dra7 != null) {
            // This icon's bounds run from 1 to 55, so it is drawn 54 by 54 pixels inset by one
            // pixel, slightly smaller than the other 56 by 56 icons.
            dra7.setBounds(1, 1, 55, 55)
        }
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra7, null, null, null)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_cancel).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        // 申请退款
        findViewById<View>(R.id.item_back).findViewById<TextView>(R.id.tv_left).text = "申请退款"
        // The refund row reuses the about-us icon.
        val dra8 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        if (dra8 != null) {
            dra8.setBounds(0, 0, 56, 56)
        }
        findViewById<View>(R.id.item_back).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(dra8, null, null, null)
        findViewById<View>(R.id.item_back).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        // Whether this row is shown at all is left to onResume, which shows it only for VIP users.
        findViewById<View>(R.id.item_back).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }


    override fun onClick(v: View?) {
        // Repeated taps on the same view id within the window decided by ClickUtils.isFastClick
        // are dropped before any routing.
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }

        when (v?.id) {
            R.id.iv_left_icon -> {
                // 返回
                onBackPressed()
            }
            // Both agreement rows open WebActivity with a title and a url under the keys
            // "web_title" and "web_url"; only the strings and the UrlConfig source differ.
            R.id.item_userAgree -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", UrlConfig.registerUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_privacyAgree -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", UrlConfig.privacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_aboutUs -> {
                openActivity(AboutusActivity::class.java)
            }
            R.id.item_cleanCache -> {
                // 清理缓存
                showClearCacheDialog()
            }
            R.id.item_cancel -> {
                // 注销账号
                showCancelAccountDialog()
            }
            // Tapping a bound number does nothing. Only an empty number opens the login screen,
            // and onResume updates the label after the user returns.
            R.id.item_phone -> {
                // 表示未绑定, 跳转绑定界面
                if (TextUtils.isEmpty(userManager.getMobile())) {
                    openActivity(MobileLoginActivity::class.java)
                }
            }
            R.id.item_back -> {
                // 申请退款
                openActivity(Backcash2Activity::class.java)
            }
            R.id.btn_switch -> {
                // 退出登录
                showLogoutDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A number bound on the login screen shows on return.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text =
            if (TextUtils.isEmpty(userManager.getMobile())) "未绑定" else userManager.getMobile()
        // Example: a non-VIP user sees no refund row. If the flag turns true while another screen
        // is open, the row appears when this screen resumes.
        if (userManager.isVip()) {
            findViewById<View>(R.id.item_back).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.item_back).visibility = View.GONE
        }
    }
}
