/*
 * Preloads one splash ad and later shows it into a FrameLayout, tracking progress in
 * isLoadSuccess. showSplash starts a load and sets the state to 1; the load callbacks set it to 2
 * on success or back to 0. showAd shows the ad only when both the ad object and the state are
 * ready. Otherwise it calls onAdFailed right away. Show-time events arrive in the shared
 * adListener, which forwards them to whatever callback showAd stored last. Every show attempt
 * resets the state to 0, so the next showSplash starts a new load.
 */
package app.splash

import android.app.Activity
import android.widget.FrameLayout
import app.ads.AdCallback
import app.util.AdLoadInfoFormatter
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.syvafen.filecleaner.utils.LogUtils
import com.syvafen.filecleaner.utils.ScreenSizeUtils
import java.lang.ref.WeakReference

object AdManager {

    private val TAG: String = AdManager::class.java.simpleName
    private var mTTSplashAd: GMSplashAd? = null
    /**
     * 1 means a load is running and 2 that it succeeded and the ad has not been shown yet. 0 is set
     * on release, timeout, load failure and after every show attempt.
     */
    private var isLoadSuccess: Int = 0
    /**
     * Set true in onAdShow and reset to false at the start of showAd; it is not cleared on
     * dismiss, so isShowing means an ad has appeared since the last showAd.
     */
    private var hasShownAd = false
    private var callback: AdCallback? = null

    fun isShowing() = hasShownAd
    fun isReady() = isLoadSuccess == 2

    /**
     * 释放开屏广告资源
     */
    fun release() {
        mTTSplashAd?.destroy()
        // Dropping the ad and the callback lets the activity that held them go; a later show
        // calls onFail.
        mTTSplashAd = null
        callback = null
        isLoadSuccess = 0
    }

    /**
     * 预加载开屏广告
     * @param activity Activity 依赖的 Activity
     */
    fun showSplash(activity: Activity) {
        // Each get() happens inside this call while the activity parameter still holds a strong
        // reference, so every read returns the same activity.
        val currentActivityWeak = WeakReference(activity)
        LogUtils.logWithTag(TAG, "gromore应用内开屏广告-> 1、进入预加载")
        // While an ad is loading (1) or loaded (2), preload returns before a new ad object is
        // created.
        if (isLoadSuccess != 0) return
        mTTSplashAd = GMSplashAd(currentActivityWeak.get(), "YOUR_SPLASH_AD_UNIT_ID")
        // This one listener object is shared by every ad this object loads.
        mTTSplashAd!!.setAdSplashListener(adListener)

        // 以屏幕宽高作为图片尺寸，预加载、不静音、超时 5000 毫秒
        val gmAdSlotSplash = GMAdSlotSplash.Builder().setImageAdSize(
            ScreenSizeUtils.getScreenWidth(currentActivityWeak.get()),
            ScreenSizeUtils.getScreenHeight(currentActivityWeak.get())
        ).setSplashPreLoad(true).setMuted(false).setTimeOut(5000).build()

        // Setting this before loadAd makes a second showSplash during the load return early at the
        // check above.
        isLoadSuccess = 1
        mTTSplashAd?.loadAd(gmAdSlotSplash, SplashLoadCallback())
    }

    /**
     * 广告加载回调
     */
    class SplashLoadCallback : GMSplashAdLoadCallback {
        override fun onAdLoadTimeout() {
            LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 3、Gromore  onAdLoadTimeout  ")
            // Going back to 0 lets the next showSplash start a fresh load.
            isLoadSuccess = 0
        }

        override fun onSplashAdLoadFail(adError: AdError) {
            LogUtils.logWithTag(
                TAG,
                "gromore应用内开屏广告--> 3、Gromore  onSplashAdLoadFail  adErrorCode=${adError.code}  ${adError.message}" + "list ==>" + AdLoadInfoFormatter.format(
                    mTTSplashAd?.adLoadInfoList
                )
            )
            isLoadSuccess = 0

        }

        override fun onSplashAdLoadSuccess() {
            LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 3、Gromore  onSplashAdLoadSuccess  ")
            isLoadSuccess = 2
        }
    }


    private var adListener: GMSplashAdListener =
        object : GMSplashAdListener {
            /**
             * 广告展示
             */
            override fun onAdShow() {
                hasShownAd = true
                LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 6、onAdShow ")

            }

            /**
             * 展示失败
             */
            override fun onAdShowFail(adError: AdError) {
                LogUtils.logWithTag(
                    TAG,
                    "gromore应用内开屏广告--> 6、onAdShowFail " + "${adError.code}   ${adError.message}"
                )
                // If release has run, or showAd was given null, callback is null and the failure
                // is only logged.
                callback?.onAdFailed()
            }

            /**
             * 广告关闭
             */
            override fun onAdDismiss() {
                LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 7、onAdDismiss ")
                callback?.onAdClosed()
            }

            /**
             * 广告点击
             */
            override fun onAdClicked() {
                LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 7、onAdClicked ")
            }

            /**
             * 跳过广告
             */
            override fun onAdSkip() {
                LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 7、onAdSkip ")
                // A skip is reported to the callback the same way as a dismiss.
                callback?.onAdClosed()
            }
        }

    /**
     * 展示开屏广告
     */
    fun showAd(frameLayout: FrameLayout, callback: AdCallback?) {
        // Replaces any earlier callback, so later adListener events reach only this one.
        this.callback = callback
        hasShownAd = false
        mTTSplashAd?.let {
            if (it.isReady && (isLoadSuccess == 2)) {
                LogUtils.logWithTag(TAG, "gromore应用内开屏广告--> 准备调用show")
                // showAd returns Unit, so the run branch is taken only when mTTSplashAd is null at
                // this point; both branches reset the state to 0.
                mTTSplashAd?.showAd(frameLayout) ?: run {
                    isLoadSuccess = 0
                    return
                }
                // The reset comes right after show, so isReady turns false while the ad may still
                // be on screen.
                isLoadSuccess = 0
                return
            }
        }

        // Reached when there is no ad, the SDK is not ready, or the state is not 2. For example,
        // with isLoadSuccess 1 (still loading), this logs, calls onAdFailed and sets the state to
        // 0, which lets a new showSplash start another load.
        LogUtils.logWithTag(
            TAG,
            "gromore应用内开屏广告--> 准备调用show 失败 mTTSplashAd=${mTTSplashAd} isReady=${mTTSplashAd?.isReady}  isLoadSuccess=${isLoadSuccess}"
        )
        callback?.onAdFailed()
        isLoadSuccess = 0

    }

}
