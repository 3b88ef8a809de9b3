/*
 * Tests the one-tap clean screen and the speed-up screen, which shows either each task's animation
 * or its result. open builds an intent whose extras are Ints or Strings. started ticks the main
 * looper until the screen has launched another screen, then takes that intent. row searches only
 * the list's laid-out children. Together they check scan totals, selection, deletion for a VIP
 * user, the VIP redirect, the animation flags in AppStats, and the next-task cards.
 */
package com.syvafen.filecleaner.ui.activitys

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OneCleanAndSpeedTest {
    private val root = Environment.getExternalStorageDirectory()

    private fun file(path: String, size: Int) = File(root, path).also {
        it.parentFile!!.mkdirs()
        it.writeBytes(ByteArray(size))
    }

    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        for ((key, value) in extras) {
            // Any extra that is not an Int is cast to String, so any other value type fails here
            // with a ClassCastException.
            if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun started(from: Activity): Intent {
        var intent: Intent? = null
        // Each try ticks 100 ms of looper time. nextStartedActivity consumes the intent, so the
        // one found is returned and not seen again.
        await("the next screen", tries = 1500) { tick(); intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The list's row whose name or title reads [name]. */
    private fun row(list: ExpandableListView, name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { row -> listOf(R.id.tvChildName, R.id.tvGroupTitle).any { row.findViewById<TextView>(it)?.text?.toString() == name } }

    /** A phone tall enough for every row, as the clean's row animation needs. */
    @Test
    @Config(qualifiers = "h800dp")
    fun theScanFillsTheListSelectionSetsTheTotalsAndAVipCleanDeletesTheSelectedFiles() {
        UserManager.getInstance().setVip(true)
        val temp = file("Download/a.tmp", 3000)
        val log = file("Download/b.log", 1000)
        val ad = file("ads/banner.jpg", 2000)
        val screen = open(OneCleanActivity::class.java, "SCAN_TYPE" to 4)
        // The clean button shows its ready label once the scan has finished.
        await("the scan", tries = 1500) { tick(); text(screen, R.id.btnClean) == "开始清理" }
        val list = screen.findViewById<ExpandableListView>(R.id.elv_clean)
        // Ticks first so the adapter's update lands, then reads the size on the group row that
        // holds a.tmp and b.log.
        fun total() = tick().let { row(list, "临时文件") }.findViewById<TextView>(R.id.tvGroupSize).text.toString()
        // 3000 + 1000 bytes = 4000 bytes, 3.91 KB. Unticking b.log leaves 3000 bytes, 2.93 KB, and
        // ticking it again restores the total.
        assertEquals("3.91 KB", total())
        row(list, "b.log").findViewById<CheckBox>(R.id.cbChild).performClick()
        assertEquals("2.93 KB", total())
        row(list, "b.log").findViewById<CheckBox>(R.id.cbChild).performClick()
        assertEquals("3.91 KB", total())
        // The third click leaves b.log unticked, so it must survive the clean while the other two
        // files are deleted.
        row(list, "b.log").findViewById<CheckBox>(R.id.cbChild).performClick()

        screen.findViewById<View>(R.id.btnClean).performClick()
        val next = started(screen)
        assertEquals(IncreasespeedActivity::class.java.name, next.component!!.className)
        assertEquals("CLEAN", next.getStringExtra("INCREASE_TYPE"))
        assertEquals(listOf(false, true, false), listOf(temp, log, ad).map { it.exists() })
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenToClean() {
        UserManager.getInstance().setVip(false)
        val screen = open(OneCleanActivity::class.java, "SCAN_TYPE" to 1)
        await("the scan", tries = 1500) { tick(); text(screen, R.id.btnClean) == "开始清理" }
        screen.findViewById<View>(R.id.btnClean).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aKindWhoseFlagIsOffShowsItsResultAtOnce() {
        // These flags are shared AppStats values that other tests also set, so this test sets each
        // one itself before opening the screens. SPEED_TEST has no flag set here.
        AppStats.showBoostAnim = false
        AppStats.showCleanAnim = false
        AppStats.showCoolAnim = false
        AppStats.showSaveElectricityAnim = false
        val results = mapOf(
            "BOOST" to "运行速度已提升", "CLEAN" to "已经清理后台软件", "COOL" to "电池成功降温",
            "SAVE_ELECTRICITY" to "延长待机时间", "SPEED_TEST" to "您的网速达到了\n10Mbps"
        )
        for ((kind, result) in results) {
            val screen = open(IncreasespeedActivity::class.java, "INCREASE_TYPE" to kind)
            // With its flag off, each kind hides the animation container, and its title begins
            // with that kind's result text.
            assertEquals(View.GONE, screen.findViewById<View>(R.id.containerAnim).visibility)
            assertTrue(kind, text(screen, R.id.tv_title_1).startsWith(result))
        }
    }

    @Test
    fun aBoostRunsTheOneTapScanFirst() {
        // With the boost animation on, the screen shows the animation and then starts the one-tap
        // scan with SCAN_TYPE 1.
        AppStats.showBoostAnim = true
        val screen = open(IncreasespeedActivity::class.java, "INCREASE_TYPE" to "BOOST")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.containerAnim).visibility)
        val next = started(screen)
        assertEquals(OneCleanActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("SCAN_TYPE", 0))
        // The one-tap screen opens the result itself; nobody comes back to the frozen animation.
        assertTrue(screen.isFinishing)
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun eachNextTaskCardShowsAndOpensItsOwnTaskAndARandomOneIsLeftOut() {
        AppStats.showCoolAnim = false
        val kinds = mapOf("立即清理" to "CLEAN", "立即加速" to "BOOST", "立即省电" to "SAVE_ELECTRICITY")
        val shown = HashSet<List<String>>()
        // The three task time stamps go back to 0 every round, so each opening starts from the
        // same stored state.
        repeat(20) { round ->
            AppStats.boostTime = 0
            AppStats.cleanTime = 0
            AppStats.saveElectricityTime = 0
            val screen = open(IncreasespeedActivity::class.java, "INCREASE_TYPE" to "COOL")
            val cards = screen.findViewById<RecyclerView>(R.id.recy_clean)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, cards.adapter!!.itemCount)
            // Reads the labels of the two shown cards; kinds maps each label to the INCREASE_TYPE
            // its card should start.
            val labels = (0..1).map { cards.getChildAt(it).findViewById<TextView>(R.id.item_task_click).text.toString() }
            shown += labels
            if (round == 0) {
                // Only the first round clicks, checking that the second card starts the speed-up
                // screen for its own kind.
                cards.getChildAt(1).performClick()
                val next = shadowOf(screen).nextStartedActivity
                assertEquals(IncreasespeedActivity::class.java.name, next.component!!.className)
                assertEquals(kinds[labels[1]], next.getStringExtra("INCREASE_TYPE"))
            }
        }
        // Which of the three tasks is left out changes from one opening to the next.
        assertTrue(shown.toString(), shown.size > 1)
    }
}
