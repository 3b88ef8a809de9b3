/*
 * Runs the app's launch screen. On first start it asks for consent through one of two dialogs;
 * once consent is stored, it starts the progress animation and a three-second countdown. The
 * countdown hands off to SplashAdActivity as soon as AdManager reports an ad ready. If the
 * countdown ends with no ad, it moves on to MainActivity for a logged-in user and to VipActivity
 * otherwise. Flags kept through SpUtils, "loan_permission_flag" and "first_splash", carry state
 * between launches, and the adShown field lets only one of the two exits run per countdown.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import app.splash.AdManager
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.InitManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CycleProgress
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.ui.widgets.PowerDialog
import com.syvafen.filecleaner.ui.widgets.PowerDialog2
import com.syvafen.filecleaner.ui.widgets.countdowntimer.CountDownTimerSupport
import com.syvafen.filecleaner.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.syvafen.filecleaner.utils.LogUtils
import com.syvafen.filecleaner.utils.SpUtils
import config.AppStats
import config.UrlConfig
import java.util.Random

class SplashActivity : BaseActivity() {

    /**
     * Readable from outside the class but assigned only here, so that finish() can dismiss a
     * dialog that is still open.
     */
    var permissionDialog: PowerDialog? = null
        private set
    var agreementDialog: PowerDialog2? = null
        private set

    private var cycleProgress: CycleProgress? = null

    private var countDownTimer: CountDownTimerSupport? = null

    /**
     * Set once the countdown has opened SplashAdActivity; both timer callbacks then return early,
     * so navigateNext() does not also run.
     */
    private var adShown = false

    /**
     * Countdown length in milliseconds. onTick compares against splashDuration - 2000, so changing
     * this value also moves the tick at which the first-run ad is requested.
     */
    private val splashDuration = 3000

    /**
     * Shown when the user presses back on the permission dialog. Confirming here does the same as
     * confirming the permission dialog: it clears the consent flag, starts InitManager and runs
     * the splash. Pressing back again only cancels through dialogHelper(), so the splash never
     * starts.
     */
    private fun showAgreementDialog() {
        // One bundle shared by both link handlers; each click overwrites web_title and web_url
        // before opening WebActivity.
        val bundle = Bundle()
        agreementDialog = PowerDialog2(this, object : DialogListener() {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.btn_dialogper_back -> {
                        agreementDialog?.takeIf { it.isShowing }?.dismiss()
                        dialogHelper().cancel()
                    }
                    R.id.btn_dialogper_next -> {
                        agreementDialog?.takeIf { it.isShowing }?.dismiss()
                        SpUtils.instance.putBoolean("loan_permission_flag", false)
                        dialogHelper().confirm()
                        InitManager.getInstance().start()
                        startSplash()
                    }
                    R.id.tv_dialogper_agreement -> {
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", UrlConfig.registerUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    R.id.tv_dialogper_policy -> {
                        bundle.putString("web_title", getString(R.string.privacy_name))
                        bundle.putString("web_url", UrlConfig.privacyUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    else -> {
                    }
                }
            }
        })
        agreementDialog?.show()
    }

    /**
     * The flag defaults to true, so a fresh install, or cleared storage, shows the permission
     * dialog; it is written false only when one of the dialogs is confirmed.
     */
    private fun checkConsent() {
        if (SpUtils.instance.getBoolean("loan_permission_flag", true)) {
            showPermissionDialog()
        } else {
            startSplash()
        }
    }

    private fun showPermissionDialog() {
        val bundle = Bundle()
        permissionDialog = PowerDialog(this, object : DialogListener() {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.btn_dialogper_back -> {
                        permissionDialog?.takeIf { it.isShowing }?.dismiss()
                        showAgreementDialog()
                    }
                    R.id.btn_dialogper_next -> {
                        permissionDialog?.takeIf { it.isShowing }?.dismiss()
                        SpUtils.instance.putBoolean("loan_permission_flag", false)
                        dialogHelper().confirm()
                        InitManager.getInstance().start()
                        startSplash()
                    }
                    R.id.tv_dialogper_agreement -> {
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", UrlConfig.registerUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    R.id.tv_dialogper_policy -> {
                        bundle.putString("web_title", getString(R.string.privacy_name))
                        bundle.putString("web_url", UrlConfig.privacyUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }
                    else -> {
                    }
                }
            }
        })
        permissionDialog?.show()
    }

    /**
     * Shared exit for the timer's end and for the error path in startSplash(); a user who is not
     * logged in gets VipActivity with IS_GUIDE set to true.
     */
    private fun navigateNext() {
        if (UserManager.getInstance().isLogin()) {
            openActivity(MainActivity::class.java)
        } else {
            val bundle: Bundle = Bundle()
            bundle.putBoolean("IS_GUIDE", true)
            openActivity(VipActivity::class.java, bundle)
        }
    }

    private  fun startSplash() {
        // "first_splash" stays true until the first countdown's tick at 1000 ms left requests the
        // ad; on every later launch the ad is requested here, before the countdown starts.
        if (SpUtils.instance.getBoolean("first_splash", true).not()){
            AdManager.showSplash(this)
        }
        // The non-null assertion relies on initView() assigning cycleProgress before
        // checkConsent() can lead here.
        cycleProgress!!.startOneAnim()
        try {
            startCountDown()
        } catch (e: Exception) {
            // If the timer cannot be created or started, the user goes straight on instead of
            // waiting on the splash.
            navigateNext()
        }
    }

    fun startCountDown() {
        // Range is 50..400 inclusive: nextInt(351) yields 0..350, then 50 is added, e.g. 0 gives
        // 50 and 350 gives 400. The result goes to AppStats.junkSize and is not read again in this
        // class.
        val randomDelay = Random().nextInt((400) - 50 + 1) + 50
        AppStats.junkSize = randomDelay
        // A timer left from an earlier call is stopped first, so two countdowns never tick at
        // once.
        countDownTimer?.apply {
            stop()
            countDownTimer = null
        }
        countDownTimer = CountDownTimerSupport(splashDuration.toLong(), 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // Matches only a tick that reports exactly 1000 ms left (3000 - 2000), and only
                // while "first_splash" is still true; the flag is then cleared, so this branch
                // fires at most once per install.
                if (SpUtils.instance.getBoolean("first_splash", true) &&
                    millisUntilFinished == (splashDuration - 2000).toLong()) {
                    AdManager.showSplash(this@SplashActivity)
                    SpUtils.instance.putBoolean("first_splash", false)
                }
                if (isFinishing) return
                if (adShown) return
                // Checked on every tick; the first tick that finds an ad ready completes the
                // progress bar and opens SplashAdActivity.
                if (AdManager.isReady()) {
                    LogUtils.d("SplashNewActivity-->", "SplashNewActivity--> ad show")
                    adShown = true
                    cycleProgress?.setCompleteNoAnim()
                    openActivity(SplashAdActivity::class.java)
                }
            }

            override fun onFinish() {
                // When no ad became ready during the three seconds, the end of the countdown is
                // the fallback exit to navigateNext().
                if (adShown) return
                LogUtils.d("SplashNewActivity-->", "SplashNewActivity-->onFinish =")
                if (isFinishing) return
                cycleProgress?.setCompleteNoAnim()
                navigateNext()
            }
        })
        countDownTimer?.start()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // When the activity is not the root of its task, the splash closes at once and shows no
        // dialog or countdown.
        if (!isTaskRoot) {
            finish()
            return
        }
        cycleProgress = findViewById<CycleProgress>(R.id.progressBar)
        checkConsent()
    }

    override fun finish() {
        // A dialog still showing is dismissed before the window goes; a dialog already closed
        // keeps its reference.
        permissionDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            permissionDialog = null
        }

        agreementDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            agreementDialog = null
        }

        super.finish()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that neither callback can open another activity after the screen
        // is destroyed.
        countDownTimer?.stop()
        countDownTimer = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed, so the user cannot leave the splash with the back key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

}
