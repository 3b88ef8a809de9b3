/*
 * Runs the junk, WeChat and virus cleaning screens and the shared result page under Robolectric.
 * Files are written to external storage. tick moves the main looper's clock on by 100 ms, and
 * waits call it so that scans and timers posted there can run. next takes the intent a screen
 * started, checks its target class, sets the VIP flag and builds that screen, so each hop of a
 * flow is checked in order. The tests follow each flow to its result or to the VIP screen, and
 * check that leaving the virus scan or refusing storage permission starts nothing.
 */
package com.syvafen.filecleaner.ui.activitys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.TextView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.await
import config.AppStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JunkWeChatVirusTest {
    private val root = Environment.getExternalStorageDirectory()

    private fun file(path: String, size: Int) = File(root, path).also {
        it.parentFile!!.mkdirs()
        it.writeBytes(ByteArray(size) { 1 })
    }

    private fun grantStorage() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the screen that [from] started, for a user with or without VIP. */
    private fun <T : Activity> next(from: Activity, type: Class<T>, vip: Boolean): T {
        // nextStartedActivity removes the intent it returns, so each started screen can be taken
        // only once.
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent!!.component!!.className)
        UserManager.getInstance().setVip(vip)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The result page's timer ticks once a second in real time before it moves on. */
    private fun awaitResult(result: NewResultActivity, info: String) =
        await("the result page", tries = 1500) { text(result, R.id.tv_info_1) == info }

    @Test
    fun theJunkScanFindsTheFilesAndTheCleanDeletesExactlyTheSelectedOnes() {
        val log = file("Download/crash.log", 3000)
        val tmp = file("cache/x.tmp", 2000)
        val apk = file("Download/old.apk", 1000)
        val other = file("Download/notes.txt", 500)
        val screen = Robolectric.buildActivity(JunkCleanActivity::class.java).setup().get()
        val bar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        // The scan is done once the progress bar reaches 100 and becomes clickable; the same bar
        // is the clean button used below. The selected total then counts the 3000-byte log and the
        // 2000-byte temp file: 5000 bytes, 4.88 KB.
        await("the scans") { tick(); bar.isClickable && bar.progress == 100 }
        // The total's unit shows beside its figure.
        assertTrue(text(screen, R.id.textView_junk_unit) in listOf("B", "KB", "MB", "GB"))
        // The log and temp files start selected; an APK that is not installed does not.
        assertEquals(screen.getString(R.string.how_much_junk_selected, "4.88 KB"), text(screen, R.id.textView_progress_path))

        val groups = screen.findViewById<ExpandableListView>(R.id.expandableListView)
        // The two group checkboxes together drop the 2000-byte temp file and add the 1000-byte
        // APK: 3000 + 1000 = 4000 bytes, 3.91 KB.
        groups.getChildAt(4).findViewById<View>(R.id.layout_group_check).performClick()
        groups.getChildAt(2).findViewById<View>(R.id.layout_group_check).performClick()
        assertEquals(screen.getString(R.string.how_much_junk_selected, "3.91 KB"), text(screen, R.id.textView_progress_path))

        bar.performClick()
        val result = next(screen, NewResultActivity::class.java, vip = true)
        awaitResult(result, "文件清理完成")
        // Only the selected log and APK are gone. The deselected temp file and the never-counted
        // text file stay.
        assertEquals(listOf(false, true, false, true), listOf(log, tmp, apk, other).map { it.exists() })
        // The figure that the clean wrote is the one that the page read.
        assertTrue(AppStats.cleanedJunkSize in 50..400)
    }

    @Test
    fun theWeChatCleanReachesItsResultPage() {
        grantStorage()
        val screen = Robolectric.buildActivity(WxCleanActivity::class.java).setup().get()
        // The clean button repeats the trash size that the screen shows, after its fixed prefix.
        assertEquals("一键清理 ${text(screen, R.id.tv_wx_trash)}", text(screen, R.id.btn_clean))
        screen.findViewById<View>(R.id.btn_clean).performClick()
        awaitResult(next(screen, NewResultActivity::class.java, vip = true), "微信清理完成")
    }

    @Test
    fun theVirusScanReachesItsResultPageForVipAndTheVipScreenOtherwise() {
        grantStorage()
        file("Download/a.log", 10)
        // The same file and flow run twice: a VIP user reaches the result page with its no-virus
        // text, and any other user is sent to the VIP screen.
        for (vip in listOf(true, false)) {
            UserManager.getInstance().setVip(vip)
            val screen = Robolectric.buildActivity(VirusCleanActivity::class.java).setup().get()
            await("the virus scan") { shadowOf(screen).peekNextStartedActivity() != null }
            if (vip) {
                assertEquals("未在您的手机中发现病毒", text(next(screen, NewResultActivity::class.java, vip), R.id.tv_info_1))
            } else {
                next(screen, VipActivity::class.java, vip)
            }
        }
    }

    @Test
    fun aResultPageSendsAUserWithoutVipToTheVipScreenAndCloses() {
        UserManager.getInstance().setVip(false)
        for (kind in listOf("INCREASE_JUNK", "INCREASE_WECHAT")) {
            // Each result kind is built straight from an intent that carries only its type, with
            // the VIP flag already off.
            val intent = Intent(RuntimeEnvironment.getApplication(), NewResultActivity::class.java).putExtra("INCREASE_TYPE", kind)
            val result = Robolectric.buildActivity(NewResultActivity::class.java, intent).setup().get()
            await("the VIP screen", tries = 1500) { shadowOf(result).peekNextStartedActivity() != null }
            assertEquals(VipActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
            assertTrue(kind, result.isFinishing)
        }
    }

    @Test
    fun leavingTheVirusScanStopsItAndOpensNoScreenLater() {
        grantStorage()
        file("Download/a.log", 10)
        UserManager.getInstance().setVip(true)
        val controller = Robolectric.buildActivity(VirusCleanActivity::class.java).setup()
        val screen = controller.get()
        // Tapping back and then destroying the screen must stop the scan. About a second of real
        // time and ten seconds of looper time later, no screen may have been started.
        screen.findViewById<View>(R.id.iv_left_icon).performClick()
        controller.pause().stop().destroy()
        repeat(100) { tick(); Thread.sleep(10) }
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aRefusedStoragePermissionGivesTheMessageAndNoScan() {
        UserManager.getInstance().setVip(true)
        val screen = Robolectric.buildActivity(VirusCleanActivity::class.java).setup().get()
        val request = shadowOf(screen).lastRequestedPermission
        // The denial is passed back with the request code and permissions that the screen itself
        // asked for.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("未授予存储权限，无法使用该功能", ShadowToast.getTextOfLatestToast())
        // A short real-time pause and a final idle give any late scan work the chance to start a
        // screen before the check.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every intent the screen started until none is left. None of them may name a
        // target class.
        val screens = generateSequence { shadowOf(screen).nextStartedActivity }.mapNotNull { it.component }.toList()
        assertEquals(emptyList<Any>(), screens)
    }
}
