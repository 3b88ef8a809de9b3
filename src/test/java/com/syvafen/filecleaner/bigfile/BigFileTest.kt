package com.syvafen.filecleaner.bigfile

import android.Manifest
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.TestMediaStore
import com.syvafen.filecleaner.testing.await
import com.syvafen.filecleaner.ui.activitys.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BigFileTest {
    /**
     * One MB here is 1,048,576 bytes.
     */
    private val mb = 1024L * 1024
    private lateinit var store: TestMediaStore
    private lateinit var bigVideo: File

    @Before
    fun putFilesInTheMediaStore() {
        store = TestMediaStore.install()
        bigVideo = file("video", "Movies/big.mp4", 6 * mb)
        // Under the 5 MB floor for videos.
        file("video", "Movies/small.mp4", 4 * mb)
        file("audio", "Music/song.mp3", 4 * mb)
        file("file", "Documents/report.pdf", 6 * mb)
    }

    private fun file(table: String, path: String, length: Long) =
        File(Environment.getExternalStorageDirectory(), path).also {
            it.parentFile!!.mkdirs()
            // setLength gives the file its length without writing its bytes.
            RandomAccessFile(it, "rw").use { raf -> raf.setLength(length) }
            // Each row gets a duration of 1000 ms and an empty MIME type.
            store.add(table, it, 1000, "")
        }

    /** Scans, checks the bar's total, and opens the video list from its row. */
    private fun openTheVideoList(vip: Boolean): ActivityBigFileList {
        UserManager.getInstance().setVip(vip)
        // Granted before the screen is built; the refusal test below leaves it out and answers the
        // request itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val scan = Robolectric.buildActivity(ActivityBigFile::class.java).setup().get()
        val categories = scan.findViewById<RecyclerView>(R.id.recyclerView)
        await("the scan") {
            // Each try moves the clock 100 ms, so work posted with a delay also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The first row is the video row, and its total showing marks the end of the scan.
            categories.getChildAt(0)?.findViewById<View>(R.id.type_total)?.visibility == View.VISIBLE
        }
        // 16.00 is big.mp4 at 6 MB, song.mp3 at 4 MB and report.pdf at 6 MB; small.mp4 at 4 MB is
        // left out.
        assertEquals("16.00", scan.findViewById<TextView>(R.id.size_big).text.toString())
        assertEquals("MB", scan.findViewById<TextView>(R.id.size_unit).text.toString())
        categories.getChildAt(0).findViewById<View>(R.id.type_button).performClick()
        val intent = shadowOf(scan).nextStartedActivity
        // Robolectric only records a started activity, so the list screen is built here from its
        // intent.
        return Robolectric.buildActivity(ActivityBigFileList::class.java, intent).setup().get()
    }

    private fun rows(list: ActivityBigFileList): List<String> {
        val view = list.findViewById<RecyclerView>(R.id.recyclerView_2)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until view.childCount).map { view.getChildAt(it).findViewById<TextView>(R.id.file_name).text.toString() }
    }

    @Test
    fun theVideoListShowsOnlyVideosOverTheFloorAndAVipDeletesTheTickedOne() {
        val list = openTheVideoList(vip = true)
        // small.mp4 at 4 MB stays out of the video list.
        assertEquals(listOf("big.mp4"), rows(list))
        list.findViewById<RecyclerView>(R.id.recyclerView_2).getChildAt(0).findViewById<View>(R.id.layout_file_check).performClick()
        list.findViewById<View>(R.id.button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(bigVideo.exists())
        assertEquals(emptyList<String>(), rows(list))
    }

    @Test
    fun aTickedFileThatCannotBeDeletedStaysListedWithNoSuccess() {
        val list = openTheVideoList(vip = true)
        list.findViewById<RecyclerView>(R.id.recyclerView_2).getChildAt(0).findViewById<View>(R.id.layout_file_check).performClick()
        // A folder with a file in it now stands at the path, and File.delete() refuses it.
        bigVideo.delete()
        File(bigVideo, "inside").apply { parentFile!!.mkdirs(); writeText("x") }
        list.findViewById<View>(R.id.button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("big.mp4"), rows(list))
        // No toast at all also passes, since a null text differs from the success message.
        assertTrue(ShadowToast.getTextOfLatestToast() != "删除成功")
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenToDelete() {
        val list = openTheVideoList(vip = false)
        list.findViewById<View>(R.id.button).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The VIP screen opens before any confirm dialog, and the file stays.
        assertTrue(bigVideo.exists())
    }

    @Test
    fun aRefusedStoragePermissionGivesTheMessageAndNoScan() {
        val scan = Robolectric.buildActivity(ActivityBigFile::class.java).setup().get()
        val request = shadowOf(scan).lastRequestedPermission
        // Robolectric records the request but shows no dialog, so the denial is answered here by
        // hand.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        // Two seconds on the clock let any delayed work after the denial run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("未授予存储权限，无法使用该功能", ShadowToast.getTextOfLatestToast())
        // The total stays empty, so no scan result was written.
        assertEquals("", scan.findViewById<TextView>(R.id.size_big).text.toString())
    }
}
