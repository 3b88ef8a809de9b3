package com.syvafen.filecleaner.appmanagement

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.TestMediaStore
import com.syvafen.filecleaner.testing.await
import com.syvafen.filecleaner.ui.activitys.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CategoryAppsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: TestMediaStore
    private lateinit var controller: ActivityController<CategoryAppsActivity>
    private lateinit var screen: CategoryAppsActivity

    @Before
    fun installAppsAndApks() {
        for (label in listOf("notes", "maps", "chat")) {
            // Every test expects these three rows, and no others, in the installed list.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "org.example.$label"
                versionName = "1.2"
                // The installed rows are keyed by this name in the tests below.
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.$label"; name = packageName }
            })
        }
        // The store comes first, since apk() adds its rows to it.
        store = TestMediaStore.install()
        apk("one.apk")
        apk("two.apk")
    }

    /** A real package archive: the one aapt built for this app. */
    private fun apk(name: String) = File(Environment.getExternalStorageDirectory(), "Download/$name").also {
        // Overwriting lets apk() bring back a file that a test deleted.
        File("target/resources.ap_").copyTo(it, overwrite = true)
        // A second call for the same path adds no second row, so a restored file is not listed
        // twice.
        if (!store.has(it.absolutePath)) store.add("file", it, 0, "application/vnd.android.package-archive")
    }

    private fun open(vip: Boolean) {
        UserManager.getInstance().setVip(vip)
        controller = Robolectric.buildActivity(CategoryAppsActivity::class.java).setup()
        screen = controller.get()
    }

    private fun list(id: Int) = screen.findViewById<RecyclerView>(id)

    /** The rows' names once the list holds [count] of them. */
    private fun rows(listId: Int, nameId: Int, count: Int): Map<String, View> {
        val list = list(listId)
        // Rows are read from the laid-out children, so the child count must match as well as the
        // adapter count.
        await("$count rows") { list.adapter?.itemCount == count && list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(nameId).text.toString() }
    }

    /** The installed apps' rows, once the last scan has handed its list over. */
    private fun installed(count: Int): Map<String, View> {
        // Rows alone could come from an earlier scan; the loading view going away marks the last
        // one's end.
        await("the scan") { screen.findViewById<View>(R.id.svga_loading_view).visibility == View.GONE }
        return rows(R.id.rcv_category_apps_install, R.id.tv_app_name, count)
    }

    /** The APK page loads when the pager shows it. */
    private fun apks(count: Int): Map<String, View> {
        screen.findViewById<ViewPager>(R.id.vp_category_download).currentItem = 1
        return rows(R.id.rcv_category_apps_uninstall, R.id.tv_apk_name, count)
    }

    private fun started(): Intent? = shadowOf(screen).nextStartedActivity

    private fun deleteApk(name: String) {
        // Both files must be listed at this point, including one restored after an earlier delete.
        apks(2)[name]!!.findViewById<View>(R.id.file_selected).performClick()
        screen.findViewById<View>(R.id.btn_apps_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.del_ok).performClick()
        // One row left means the delete finished, which holds only if two were listed before it.
        await("the delete of $name") { list(R.id.rcv_category_apps_uninstall).adapter!!.itemCount == 1 }
    }

    @Test
    fun theInstalledAppsAndTheApkFilesFillTheTwoListsAndATapShowsARowsDetails() {
        open(vip = true)
        // This local hides the application field for the rest of the test.
        val app = installed(3)
        assertEquals(setOf("org.example.notes", "org.example.maps", "org.example.chat"), app.keys)
        app["org.example.notes"]!!.performClick()
        assertEquals(View.VISIBLE, app["org.example.notes"]!!.findViewById<View>(R.id.ll_app_item_extension).visibility)
        val apk = apks(2)
        assertEquals(setOf("one.apk", "two.apk"), apk.keys)
        apk["one.apk"]!!.performClick()
        assertEquals(View.VISIBLE, apk["one.apk"]!!.findViewById<View>(R.id.ll_apk_item_extension).visibility)
        // The screen comes back after a rotation.
        controller.recreate()
    }

    @Test
    fun aVipBatchUninstallAsksTheSystemForExactlyTheSelectedPackagesOneAfterAnother() {
        open(vip = true)
        val rows = installed(3)
        rows["org.example.notes"]!!.findViewById<View>(R.id.file_selected).performClick()
        rows["org.example.maps"]!!.findViewById<View>(R.id.file_selected).performClick()
        // Drains the activities started so far, so the next one is the uninstall request.
        while (started() != null) Unit
        screen.findViewById<View>(R.id.btn_apps_uninstall).performClick()
        val asked = mutableListOf<String>()
        repeat(2) {
            val intent = started()!!
            assertEquals(Intent.ACTION_DELETE, intent.action)
            asked += intent.data!!.schemeSpecificPart
            // The system's dialog covers the screen while it asks.
            controller.pause().resume()
            // After each removal broadcast the list shrinks by one: 2 rows after the first round,
            // 1 after the second.
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:${asked.last()}")))
            installed(2 - it)
        }
        // The order of the requests is not pinned; sorting checks only that each selected package
        // was asked for once.
        assertEquals(listOf("org.example.notes", "org.example.maps"), asked.sorted().reversed())
        // No request follows for the package that was not selected.
        assertNull(started())
        assertEquals(setOf("org.example.chat"), installed(1).keys)
    }

    @Test
    fun aSecondApkDeleteRemovesOnlyTheFileSelectedThen() {
        open(vip = true)
        deleteApk("one.apk")
        assertFalse(File(Environment.getExternalStorageDirectory(), "Download/one.apk").exists())
        assertEquals(setOf("two.apk"), apks(1).keys)
        // The file comes back, and a package event makes the list scan again.
        val one = apk("one.apk")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")))
        deleteApk("two.apk")
        // The restored file was not ticked again, so the second delete must leave it on disk.
        assertTrue(one.exists())
        assertFalse(File(Environment.getExternalStorageDirectory(), "Download/two.apk").exists())
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenToUninstallOrDelete() {
        open(vip = false)
        installed(3)["org.example.notes"]!!.findViewById<View>(R.id.file_selected).performClick()
        // Drains the activities started so far, so the next one is what the uninstall button
        // starts.
        while (started() != null) Unit
        screen.findViewById<View>(R.id.btn_apps_uninstall).performClick()
        assertEquals(VipActivity::class.java.name, started()!!.component!!.className)
        apks(2)["one.apk"]!!.findViewById<View>(R.id.file_selected).performClick()
        screen.findViewById<View>(R.id.btn_apps_delete).performClick()
        assertEquals(VipActivity::class.java.name, started()!!.component!!.className)
        // The VIP screen opens instead of the delete, so the file stays.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Download/one.apk").exists())
    }
}
