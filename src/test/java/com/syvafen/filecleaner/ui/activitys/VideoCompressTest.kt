/*
 * Exercises the video compression screens with real files on Robolectric's external storage,
 * registered in a TestMediaStore. Setup writes two videos, and open() sets the user's VIP state
 * before building VedioCompressActivity. rows() waits until a list shows exactly the expected
 * rows, and next() follows the started intent into a newly built activity. The tests go from the
 * list to VedioComingActivity, to an output file in Movies, to the compressed tab and the player,
 * and for a non-VIP user to VipActivity.
 */
package com.syvafen.filecleaner.ui.activitys

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.TestMediaStore
import com.syvafen.filecleaner.testing.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoCompressTest {
    /**
     * The compressed tab lists files in this public Movies directory, and compression writes its
     * output here.
     */
    private val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
    private lateinit var store: TestMediaStore
    private lateinit var clip: File
    private lateinit var compress: ActivityController<VedioCompressActivity>

    @Before
    fun putVideosInTheMediaStore() {
        store = TestMediaStore.install()
        // 3,300,000 bytes and 83,000 ms are later shown as "3.15 MB" (3,300,000 / 1,048,576 ≈
        // 3.147) and "01:23".
        clip = video("DCIM/Camera/clip.mp4", 3_300_000, 83_000)
        // Under 3 MB: the list leaves it out.
        video("DCIM/Camera/short.mp4", 1_000_000, 5_000)
    }

    private fun video(path: String, size: Int, durationMs: Long) =
        File(Environment.getExternalStorageDirectory(), path).also {
            it.parentFile!!.mkdirs()
            // Writes exactly `size` bytes so the file length matches the size given to the store.
            it.writeBytes(ByteArray(size) { i -> i.toByte() })
            store.add("video", it, durationMs, "video/mp4")
        }

    private fun open(vip: Boolean) {
        // VIP state is set before the build, so it is already in place when the screen opens.
        UserManager.getInstance().setVip(vip)
        compress = Robolectric.buildActivity(VedioCompressActivity::class.java).setup()
    }

    private fun rows(listId: Int, count: Int): List<View> {
        val list = compress.get().findViewById<RecyclerView>(listId)
        // Both the adapter count and the child count must match, because getChildAt below needs
        // bound rows; with count 0 it waits for an empty list.
        await("$count videos") { list.adapter?.itemCount == count && list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun <T : android.app.Activity> next(type: Class<T>): T {
        // Reading takes the intent off the queue, so each started screen is followed once.
        val intent: Intent? = shadowOf(compress.get()).nextStartedActivity
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Picks the clip and presses one of the compress buttons. */
    private fun compressClip(button: Int): VedioComingActivity {
        rows(R.id.recyclerview_vedioleft, 1)[0].performClick()
        val coming = next(VedioComingActivity::class.java)
        coming.findViewById<View>(button).performClick()
        return coming
    }

    private fun backToTheTabs(closing: android.app.Activity) {
        // Idles in 500 ms steps until the screen has finished.
        await("the screen to close") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            closing.isFinishing
        }
        // Pausing and resuming puts the tab screen through resume, as on returning to it.
        compress.pause().resume()
    }

    @Test
    fun theVideosAreListedWithTheirSizeAndDuration() {
        open(vip = false)
        val row = rows(R.id.recyclerview_vedioleft, 1)[0]
        assertEquals(clip.absolutePath, text(row, R.id.tv_item_multi_path))
        assertEquals("01:23", text(row, R.id.tv_item_multi_time))
        assertEquals("3.15 MB", text(row, R.id.tv_item_multi_size))

        // A compressed video whose length cannot be read is listed with none, and so is one that
        // the retriever cannot open.
        File(movies, "bare.mp4").also { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(10)) }
        val broken = File(movies, "broken.mp4").also { it.writeBytes(ByteArray(10)) }
        // The retriever throws for broken.mp4, while bare.mp4 simply has no duration metadata;
        // both must still be listed.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.absolutePath), IllegalArgumentException())
        compress.get().findViewById<ViewPager>(R.id.vp_vediocom).currentItem = 1
        // Calls refresh on every VideoCompressedFragment to start a new scan of Movies.
        compress.get().supportFragmentManager.fragments.filterIsInstance<com.syvafen.filecleaner.ui.fragment.VideoCompressedFragment>().forEach { it.refresh() }
        // Idles in 100 ms steps until the right-hand list holds both files.
        await("the scan") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compress.get().findViewById<RecyclerView>(R.id.recyclerview_vedioright).adapter?.itemCount == 2 }
        assertEquals(listOf("bare.mp4", "broken.mp4"), rows(R.id.recyclerview_vedioright, 2).map { File(text(it, R.id.tv_item_multi_path)).name }.sorted())
        // The screen comes back after a rotation.
        compress.recreate()
    }

    @Test
    fun aVipCompressionAppearsInTheCompressedTabAndThePlayerDeletesIt() {
        open(vip = true)
        val coming = compressClip(R.id.tv_vedio_coming_left)
        // Waits until Movies holds one file, which is the compressed output.
        await("the compression") { movies.listFiles()?.size == 1 }
        val output = movies.listFiles()!![0]
        // The shadow retriever knows only the metadata added to it, so the output's duration is
        // set to 83000 ms to show as "01:23".
        ShadowMediaMetadataRetriever.addMetadata(output.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "83000")
        backToTheTabs(coming)
        // The source video stays in place after compression.
        assertTrue(clip.exists())
        val row = rows(R.id.recyclerview_vedioright, 1)[0]
        assertEquals(output.absolutePath, text(row, R.id.tv_item_multi_path))
        assertEquals("01:23", text(row, R.id.tv_item_multi_time))

        row.performClick()
        val player = next(VedioActivity::class.java)
        // The player's right-hand action deletes the output file, and the compressed list is then
        // empty.
        player.findViewById<View>(R.id.tv_right).performClick()
        assertFalse(output.exists())
        backToTheTabs(player)
        rows(R.id.recyclerview_vedioright, 0)
    }

    @Test
    fun aFailedCompressionKeepsTheSource() {
        open(vip = true)
        // A folder stands at each name that the output can take in the next minute, so no output
        // can be written.
        val stamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss")
        for (second in 0..60) {
            // The names use yyyyMMdd_HHmmss. Sixty-one folders, from now to now+60 s, cover every
            // second in which the output name could be stamped, so the output path is always a
            // directory.
            File(movies, "VIDEOSIMMER_${stamp.format(java.util.Date(System.currentTimeMillis() + second * 1000L))}.mp4").mkdirs()
        }
        val coming = compressClip(R.id.tv_vedio_coming_right)
        backToTheTabs(coming)
        assertTrue(clip.exists())
        // The source keeps its original 3,300,000 bytes.
        assertEquals(3_300_000L, clip.length())
        // Movies holds only the blocking folders and no regular file.
        assertTrue(movies.listFiles()!!.none { it.isFile })
        assertEquals("压缩失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenToCompressOrToPlay() {
        // old.mp4 exists before the screen opens, with a duration of 1000 ms.
        val old = File(movies, "old.mp4").also { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(10)) }
        ShadowMediaMetadataRetriever.addMetadata(old.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        open(vip = false)
        val coming = compressClip(R.id.tv_vedio_coming_left)
        // Without VIP, the compress button starts VipActivity from the coming screen.
        assertEquals(VipActivity::class.java.name, shadowOf(coming).nextStartedActivity.component!!.className)
        compress.get().findViewById<ViewPager>(R.id.vp_vediocom).currentItem = 1
        rows(R.id.recyclerview_vedioright, 1)[0].performClick()
        next(VipActivity::class.java)
        // old.mp4 is still the only entry, so neither path wrote or deleted a file.
        assertEquals(listOf("old.mp4"), movies.list()!!.toList())
    }
}
