/*
 * Shows the about screen: the app name with its version, a title bar with a back arrow, and links
 * to the service agreement and privacy policy. initView fills in the texts and wires the
 * listeners. Two long-press handlers show diagnostic toasts. onClick either finishes the screen or
 * opens WebActivity with a title and URL in the extras.
 */
package com.syvafen.filecleaner.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.bytedance.hume.readapk.HumeSDK
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.R
import config.UrlConfig
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import utils.AppUtils
import com.syvafen.filecleaner.utils.ChannelUtils
import com.syvafen.filecleaner.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_aboutus.*

/**
 * @description 关于我们
 */
@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {

    protected override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    protected override fun initView() {

        val context = this

        // Builds a label such as "AppName v1.2.3" from the app name string and the version name
        // that AppUtils returns.
        tvAboutasVersion.text = "${getString(R.string.app_name)} v${AppUtils.getVersionName(this.context)}"

        tv_title.text = "关于我们"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        // Long-pressing the icon shows two channel values: the CHANNEL_NAME meta-data read through
        // ChannelUtils and the channel HumeSDK reports. Returning true consumes the long press, so
        // no normal click follows.
        ivAboutasIcon.setOnLongClickListener {
            ToastUtils.showLongToast(context, "自有渠道：${ChannelUtils.getMetaData(MintsApplication.getContext(), "CHANNEL_NAME")}\n 头条渠道：${HumeSDK.getChannel(this.context)}")
            true
        }

        tvAboutasVersion.setOnLongClickListener {
            ToastUtils.showLongToast(context, "包名：com.syvafen.filecleaner")
            true
        }

        iv_left_icon.setOnClickListener(this)
        tvAboutasService.setOnClickListener(this)
        tvAboutasPolicy.setOnClickListener(this)
    }

    protected override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            // Both web links pass the extras web_title and web_url to WebActivity; only the title
            // resource and the UrlConfig URL differ.
            R.id.tvAboutasService -> {
                //服务协议
                val args = Bundle()
                args.putString("web_title", getString(R.string.register_name))
                args.putString("web_url", UrlConfig.registerUrl())
                openActivity(WebActivity::class.java, args)
            }
            R.id.tvAboutasPolicy -> {
                //隐私政策
                val args = Bundle()
                args.putString("web_title", getString(R.string.privacy_name))
                args.putString("web_url", UrlConfig.privacyUrl())
                openActivity(WebActivity::class.java, args)
            }
        }
    }
}
