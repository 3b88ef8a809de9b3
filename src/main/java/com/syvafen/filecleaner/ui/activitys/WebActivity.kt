/*
 * Displays one web page in a BrowserLayout, with the title and address taken from the launch
 * Bundle. readArguments fills url and title and initView reads them, so they must be set first.
 * initView then stops, hands the address to an app that handles ACTION_VIEW, or installs a
 * WebViewClient and loads the page. That client screens every later link. The header back button
 * and the hardware back key both walk back through page history before closing.
 */
package com.syvafen.filecleaner.ui.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.CacheHelper
import com.syvafen.library.widgets.BrowserLayout

class WebActivity : BaseActivity(),View.OnClickListener {

    private var url: String? = null

    private var title: String? = null

    companion object{

    }
    /**
     * With a null bundle both fields stay null. Missing keys give the default title and an empty
     * url, which initView treats like null.
     */
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        if(null != bundle){
            title = bundle.getString("web_title","推荐")
            url = bundle.getString("web_url","")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        //控制进度条
        val progressBar = findViewById<ProgressBar>(R.id.pb_web)
        progressBar.progress = 0

        val tvTitle = findViewById<TextView>(R.id.tv_activity_title)
        if(TextUtils.isEmpty(title)){
            tvTitle.text = "推荐"
        }else{
            tvTitle.text = title
        }

        // An address containing ".apk" ends initView here, so no page loads.
        if(!TextUtils.isEmpty(url)){
            url?.let {
                if(it.contains(".apk")){
                    return
                }
            }
        }

        // A "pgyer" address is opened by another app and this screen closes at once.
        if(!TextUtils.isEmpty(url)){
            url?.let {
                if(it.contains("pgyer")){
                    val openUrl = Uri.parse(it)
                    val goNewPage = Intent(Intent.ACTION_VIEW,openUrl)
                    startActivity(goNewPage)
                    finish()
                    return
                }
            }
        }

        if(!TextUtils.isEmpty(url)){
            val browserLayout = this.findViewById<BrowserLayout>(R.id.browser_layout)
            browserLayout.webView?.webViewClient = object : WebViewClient(){
                /**
                 * 接管webview的页面跳转
                 */
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Here url is the link being followed, not the field. Returning true keeps the
                    // WebView from loading it, so ".apk" links are dropped.
                    if(url.contains(".apk")){
                        return true
                    }

                    // These links go to an external app. True is returned even when no app is
                    // found, so the WebView never loads them itself.
                    if(url.contains("pgyer") ||
                        url.contains("weixin://wap/pay") ||
                        url.contains("alipays://platformapi/startApp")
                    ){
                        val openUrl = Uri.parse(url)
                        val goNewPage = Intent(Intent.ACTION_VIEW,openUrl)
                        try {
                            startActivity(goNewPage);
                        } catch (e: ActivityNotFoundException) {
                            // No app handles the link; the page stays.
                        }
                        return true
                    }

                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            browserLayout!!.loadUrl(url!!)
        }else{
            // A null or empty address shows a failure toast and closes the screen.
            showToast("获取URL地址失败")
            finish()
        }

        findViewById<ImageView>(R.id.tv_activity_back).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_activity_quit).setOnClickListener(this)
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    /**
     * Back pops one page of history while any remains and only then closes the activity; quit
     * always closes it.
     */
    override fun onClick(v: View) {
        when (v.id){
            R.id.tv_activity_back -> {
                val browserLayout = this.findViewById<BrowserLayout>(R.id.browser_layout)
                if(null != browserLayout && browserLayout.canGoBack()){
                    browserLayout.goBack()
                    return
                }
                finish()
            }

            R.id.iv_activity_quit -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CacheHelper.clearCache();
        val browserLayout = this.findViewById<BrowserLayout>(R.id.browser_layout)
        if(null != browserLayout){
            browserLayout.destroyDrawingCache()
            browserLayout.destroy()
        }
    }

    /**
     * Returning true consumes the back key, so the activity stays open while the page steps back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            val browserLayout = this.findViewById<BrowserLayout>(R.id.browser_layout)
            if (browserLayout.canGoBack()) {
                browserLayout.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

}
