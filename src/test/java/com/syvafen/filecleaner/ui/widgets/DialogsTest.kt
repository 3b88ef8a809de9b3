/*
 * Checks several dialog widgets and the countdown timer, moving time with the paused main looper.
 * Clicks records which view ids reached a DialogListener and the dialog that sent them. The rule
 * dialog, the countdown and the download dialog are driven by time and clicks. The share dialog is
 * checked for its drawn QR image and for handing the share to ShareSDK.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.downloader.Progress
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.widgets.countdowntimer.CountDownTimerSupport
import com.syvafen.filecleaner.ui.widgets.countdowntimer.OnCountDownTimerListener
import download.DownloadCanceller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Records which views reached it, and with which dialog. */
    class Clicks : DialogListener() {
        val ids = mutableListOf<Int>()
        var clicked: Dialog? = null
        override fun onClick(dialog: Dialog?, v: View?) {
            ids.add(v!!.id)
            clicked = dialog
        }
    }

    @Test
    fun ruleDialogStaysLockedUntilItsCountdownEnds() {
        val clicks = Clicks()
        val dialog = RuleAgreementDialog(activity, clicks)
        dialog.show()
        // With a 3-second count, the button is still off at 2300 ms and shows 2; by 4300 ms it is
        // enabled with its final text.
        dialog.setText("到期自动续费", 3, 0.01, "月度会员")
        val next = dialog.findViewById<TextView>(R.id.tv_agreement_next)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300))
        assertFalse(next.isEnabled)
        assertEquals("请先阅读试用规则(2)秒", next.text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(next.isEnabled)
        assertEquals("立即开通", next.text.toString())
        next.performClick()
        // Only the agreement button's click reached the listener.
        assertEquals(listOf(R.id.tv_agreement_next), clicks.ids)
    }

    @Test
    fun countdownTicksFinishesAndStops() {
        val events = mutableListOf<String>()
        val listener = object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) { events.add("tick $millisUntilFinished") }
            override fun onFinish() { events.add("finish") }
        }
        // 3000 ms in 1000 ms steps gives ticks at 3000, 2000 and 1000 (the first at start with the
        // full time) and then finish.
        val timer = CountDownTimerSupport(3000, 1000)
        timer.setOnCountDownTimerListener(listener)
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("tick 3000", "tick 2000", "tick 1000", "finish"), events)

        events.clear()
        // Starting again after finish begins from the full 3000 ms.
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Stopping at 1500 ms leaves only the ticks at 0 ms and 1000 ms, and nothing fires
        // afterwards.
        timer.stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("tick 3000", "tick 2000"), events)
    }

    @Test
    fun downloadDialogShowsProgressAndCancelReachesTheDownloader() {
        val dialog = DownloadProgressDialog(activity)
        dialog.show()
        // 1536 bytes is 1.50 KB, and 3 × 1024 × 1024 bytes is 3.00 MB.
        dialog.setProgress(Progress(1536, 3L * 1024 * 1024))
        assertEquals("正在下载  1.50 KB/3.00 MB", dialog.findViewById<TextView>(R.id.tv_download_progress).text.toString())

        // The counter is compared with its prior value, since it is static and other tests may
        // change it.
        val before = DownloadCanceller.cancelAllCount
        dialog.findViewById<ImageView>(R.id.iv_download_quit).performClick()
        // The quit icon calls cancel-all exactly once and dismisses the dialog.
        assertEquals(before + 1, DownloadCanceller.cancelAllCount)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun shareDialogShowsAQrCodeAndHandsTheShareOn() {
        // The package is installed before the dialog is built, so the share path finds it present.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val dialog = ShareSingleDialog(activity, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), false)
        var completed = false
        dialog.setOnShareCompleteListener(object : ShareSingleDialog.OnShareCompleteListener {
            override fun onShareComplete() { completed = true }
        })
        dialog.show()
        // Idling lets the dialog draw its QR image, which must be 50 pixels wide.
        shadowOf(Looper.getMainLooper()).idle()
        val qr = (dialog.findViewById<ImageView>(R.id.item_iv_qrcode).drawable as BitmapDrawable).bitmap
        assertEquals(50, qr.width)

        dialog.findViewById<View>(R.id.llDialogShareWx).performClick()

        // The share click completes without idling, and the platform records shared image data.
        assertTrue(completed)
        assertNotNull(ShareSDK.getPlatform(Wechat.NAME).lastShared!!.imageData)
    }
}
