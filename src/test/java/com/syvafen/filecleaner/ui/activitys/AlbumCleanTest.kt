/*
 * Drives the album-cleaning screen under Robolectric. Before each test, three 2048-byte JPEGs are
 * written to external storage and registered in a test media store. open sets the user's VIP flag,
 * starts the screen and waits until all three rows are laid out, and tick and text then work on
 * those rows and labels. The tests check the size on the delete button, select-all, deletion for a
 * VIP user, opening a preview, and the redirect for other users.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.TestMediaStore
import com.syvafen.filecleaner.testing.await
import com.syvafen.filecleaner.ui.activitys.clean.AlbumCleanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumCleanTest {
    private lateinit var pictures: List<File>
    private lateinit var screen: AlbumCleanActivity

    @Before
    fun takePictures() {
        val store = TestMediaStore.install()
        // Each file is 2048 bytes, so one ticked picture reads as 2.00 KB and all three as 6144
        // bytes, 6.00 KB.
        pictures = listOf("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.jpg").map { path ->
            File(Environment.getExternalStorageDirectory(), path).also {
                it.parentFile!!.mkdirs()
                it.writeBytes(ByteArray(2048))
                store.add("images", it, 0, "image/jpeg")
            }
        }
    }

    private fun open(vip: Boolean): RecyclerView {
        UserManager.getInstance().setVip(vip)
        screen = Robolectric.buildActivity(AlbumCleanActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_album)
        // The helpers below reach rows through getChildAt, so every row must be laid out before a
        // test touches one.
        await("the pictures") { list.childCount == 3 }
        return list
    }

    private fun tick(list: RecyclerView, row: Int) = list.getChildAt(row).findViewById<CheckBox>(R.id.cb_item).performClick()

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun selectAllCountsEachPictureOnceAndAVipDeletesExactlyTheTickedOnes() {
        val list = open(vip = true)
        tick(list, 0)
        assertEquals("删除(2.00 KB)", text(R.id.btn_clean))
        // Select-all after one tick counts the ticked picture once, giving three items and 6.00 KB
        // rather than four items.
        screen.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("已选中3项", text(R.id.tv_title))
        assertEquals("删除(6.00 KB)", text(R.id.btn_clean))
        screen.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("删除(0KB)", text(R.id.btn_clean))

        // Rows 0 and 2 hold a.jpg and c.jpg here, so only b.jpg should survive the clean and stay
        // as the one remaining row.
        tick(list, 0)
        tick(list, 2)
        screen.findViewById<View>(R.id.btn_clean).performClick()
        assertEquals(listOf(false, true, false), pictures.map { it.exists() })
        await("the list to follow") { list.childCount == 1 }
    }

    @Test
    fun aPictureOpensInThePreview() {
        val list = open(vip = false)
        list.getChildAt(1).findViewById<View>(R.id.iv_item_album).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        assertFalse(preview.isFinishing)
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenAndKeepsThePictures() {
        val list = open(vip = false)
        tick(list, 0)
        screen.findViewById<View>(R.id.btn_clean).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(pictures.all { it.exists() })
    }
}
