package com.syvafen.filecleaner.renrivex

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SimilarPhotosTest {
    private lateinit var store: TestMediaStore
    private lateinit var sharp: File
    private lateinit var soft: File
    private lateinit var other: File
    private lateinit var screen: PicSimilarActivity

    @Before
    fun takePictures() {
        store = TestMediaStore.install()
        // The same scene twice, once with fine detail, and a different scene.
        sharp = picture("sharp.png", detail = 25, inverted = false)
        soft = picture("soft.png", detail = 0, inverted = false)
        other = picture("other.png", detail = 0, inverted = true)
    }

    /** A 96-pixel square of 24-pixel grey blocks, with a pixel-wide pattern of [detail] over it. */
    private fun picture(name: String, detail: Int, inverted: Boolean): File {
        // The 96 by 96 picture holds 4 by 4 blocks of 24 pixels, alternating grey 40 and 210.
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        for (x in 0 until 96) for (y in 0 until 96) {
            var v = if ((x / 24 + y / 24) % 2 == 0) 40 else 210
            // Inverting turns the blocks into 215 and 45, a different scene.
            if (inverted) v = 255 - v
            // The pattern alternates +detail and -detail from pixel to pixel; with 25 the values
            // run from 15 to 240, inside 0 to 255.
            v += if ((x + y) % 2 == 0) detail else -detail
            bitmap.setPixel(x, y, Color.rgb(v, v, v))
        }
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The pictures are listed in the images table under DCIM/Camera.
        store.add("images", file, 0, "image/png")
        return file
    }

    private fun scan(vip: Boolean) {
        UserManager.getInstance().setVip(vip)
        screen = Robolectric.buildActivity(PicSimilarActivity::class.java).setup().get()
        // The photo container showing marks the end of the grouping.
        await("the grouping") { screen.findViewById<View>(R.id.contain_photo).visibility == View.VISIBLE }
    }

    private fun confirmDelete() {
        screen.findViewById<View>(R.id.del).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTwoShotsOfOneSceneAreGroupedAndAVipDeletesAllButTheSharpest() {
        scan(vip = true)
        val manager = RenriVexManager.getInstance()
        // other.png falls in no group; only the two shots of one scene are grouped.
        assertEquals(listOf(setOf("sharp.png", "soft.png")), manager.imageGroups.map { g -> g.images.map { it.name }.toSet() })
        // The sharp shot is the best one, as its pixel-wide pattern adds fine detail.
        assertEquals(listOf("sharp.png"), manager.bestImages.map { it.name })
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid is set up again when the scan ends, and its spacing is still added once.
        assertEquals(1, list.itemDecorationCount)
        assertEquals(1, (0 until list.childCount).count { list.getChildAt(it).findViewById<View>(R.id.besttag)?.visibility == View.VISIBLE })
        // Every picture but the best starts ticked, here soft.png alone.
        assertEquals("1", screen.findViewById<TextView>(R.id.pic_select_num).text.toString())

        confirmDelete()
        // The delete ends off the main thread, so the test waits for the file to go.
        await("the delete") { !soft.exists() }
        assertTrue(sharp.exists() && other.exists())
        assertEquals("0", screen.findViewById<TextView>(R.id.pic_select_num).text.toString())
        // The deleted shot leaves the grid.
        assertEquals(listOf(setOf("sharp.png")), manager.imageGroups.map { g -> g.images.map { it.name }.toSet() })
    }

    @Test
    fun withTheBestShotIncludedBothAreDeletedAndLeaveTheManagersLists() {
        scan(vip = true)
        val slide = screen.findViewById<View>(R.id.slide)
        val now = SystemClock.uptimeMillis()
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // A tap on the slide ticks the best shot too, taking the count from 1 to 2.
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("2", screen.findViewById<TextView>(R.id.pic_select_num).text.toString())

        confirmDelete()
        await("the delete") { !sharp.exists() && !soft.exists() }
        val manager = RenriVexManager.getInstance()
        // Deleted pictures leave both the best list and the other list.
        assertEquals(emptyList<String>(), (manager.bestImages + manager.otherImages).map { it.name })
    }

    @Test
    fun withNoCameraFolderTheLoadingEnds() {
        // A fresh store with no rows replaces the one from the set-up, so the scan finds no
        // pictures and the loading must still end.
        TestMediaStore.install()
        screen = Robolectric.buildActivity(PicSimilarActivity::class.java).setup().get()
        await("the loading to end") { screen.findViewById<View>(R.id.svga_loading_view).visibility == View.GONE }
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenAndKeepsThePictures() {
        scan(vip = false)
        confirmDelete()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Both pictures stay on disk.
        assertTrue(sharp.exists() && soft.exists())
    }

    @Test
    fun thePreviewPagesOverTheGroupAndDeletesThePictureShown() {
        scan(vip = true)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val thumbs = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.iv_thumb) }
        // The second thumbnail opens the preview at index 1 of the group's two pictures.
        thumbs[1].performClick()
        val preview = Robolectric.buildActivity(PicPreviewActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals(2, preview.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(1, preview.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // The picture shown is images[1], matching the pager's current item 1.
        val shown = File(RenriVexManager.getInstance().images[1].path)
        val kept = File(RenriVexManager.getInstance().images[0].path)

        preview.findViewById<View>(R.id.del).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shown.exists())
        assertTrue(kept.exists())
        // The preview closes after its delete.
        assertTrue(preview.isFinishing)
    }
}
