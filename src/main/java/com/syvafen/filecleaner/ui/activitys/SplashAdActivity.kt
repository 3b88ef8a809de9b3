/*
 * Displays the ad that SplashActivity found ready, then moves on to MainActivity or VipActivity.
 * initView() waits 400 ms on the first run and 200 ms afterwards before asking AdManager to show
 * the ad in the fl_gromore_root container. Any of four events leads to navigateNext(): the ad
 * closing, the ad failing, a three-second fallback timer ending, or a return to the screen after a
 * pause.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import app.splash.AdManager
import app.ads.AdCallback
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.countdowntimer.CountDownTimerSupport
import com.syvafen.filecleaner.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.syvafen.filecleaner.utils.LogUtils
import com.syvafen.filecleaner.utils.SpUtils

class SplashAdActivity : BaseActivity() {

    private var wasPaused = false
    private var countDownTimer: CountDownTimerSupport? = null
    private val handler = Handler(Looper.getMainLooper())

    private fun navigateNext() {
        if (UserManager.getInstance().isLogin()) {
            openActivity(MainActivity::class.java)
        } else {
            val bundle = Bundle()
            bundle.putBoolean("IS_GUIDE", true)
            openActivity(VipActivity::class.java, bundle)
        }
    }

    private fun stopCountDown() {
        countDownTimer?.stop()
        countDownTimer = null
    }

    /**
     * Both ad callbacks go to navigateNext(). The timer started afterwards covers the case where
     * neither callback arrives.
     */
    private fun showAdView(activity: SplashAdActivity) {
        val flGroomeContainer = findViewById<FrameLayout>(R.id.fl_gromore_root)
        AdManager.showAd(flGroomeContainer, object : AdCallback {
            override fun onAdClosed() {
                activity.navigateNext()
            }
            override fun onAdFailed() {
                activity.navigateNext()
            }
        })
        startCountDown()
    }

    private fun startCountDown() {
        // Clears any earlier timer, so only one fallback runs.
        stopCountDown()
        countDownTimer = CountDownTimerSupport(3000, 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                LogUtils.d("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111  onTick millisUntilFinished=$millisUntilFinished ")
            }

            override fun onFinish() {
                if (isFinishing) return
                // While AdManager reports the ad still showing, the timer's end is ignored, and
                // leaving is left to the ad callbacks or to onResume().
                if (AdManager.isShowing()) return
                stopCountDown()
                navigateNext()
            }
        })
        countDownTimer?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gromore
    }

    override fun initView() {
        val delay: Long
        // The flag is false only on the first run, which gets the longer 400 ms delay; it is then
        // set to true.
        if (!SpUtils.instance.getBoolean("is_first_agree_btn", false)) {
            SpUtils.instance.putBoolean("is_first_agree_btn", true)
            delay = 400
        } else {
            delay = 200
        }
        LogUtils.d("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111" + "initViewsAndEvents ")
        handler.postDelayed({ showAdView(this) }, delay)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending showAdView post, so a quick exit cannot show the ad on a destroyed
        // activity; it then stops the timer and releases AdManager.
        handler.removeCallbacksAndMessages(null)
        stopCountDown()
        AdManager.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed, so the ad screen cannot be left with the back key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    /**
     * After any pause, such as the user leaving the screen while the ad shows, the next resume
     * moves on.
     */
    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            navigateNext()
        }
    }
}
