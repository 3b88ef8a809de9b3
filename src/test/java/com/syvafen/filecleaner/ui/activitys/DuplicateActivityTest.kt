/*
 * Checks the duplicate-file screen. Files are written under external storage, the screen scans
 * them, and the test reads the resulting groups from dataModels as sets of file names. scan
 * applies the vip field to the user before building the screen. It then waits until the list has
 * an adapter, which marks the end of the scan. The tests cover grouping by content, the
 * confirmation dialog before deletion, and the VIP redirect.
 */
package com.syvafen.filecleaner.ui.activitys

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.testing.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DuplicateActivityTest {
    private val root: File = Environment.getExternalStorageDirectory()
    /**
     * Read by scan. JUnit builds a fresh instance for each test, so this stays false unless the
     * test sets it before scanning.
     */
    private var vip = false

    private fun write(name: String, bytes: ByteArray) = File(root, name).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    private fun scan(): DuplicateActivity {
        UserManager.getInstance().setVip(vip)
        val screen = Robolectric.buildActivity(DuplicateActivity::class.java).setup().get()
        await("the scan") { screen.findViewById<RecyclerView>(R.id.my_recycler_view).adapter != null }
        return screen
    }

    /**
     * Comparing sets of names makes the check ignore the order of groups and of rows within them.
     */
    private fun groups(screen: DuplicateActivity) =
        screen.dataModels.map { group -> group.listDuplicate.map { it.file.name }.toSet() }.toSet()

    @Test
    fun sameFilesAreGroupedAndAllButOneDeletedAfterTheConfirmation() {
        // 4000 bytes cycling through 0..250, copied exactly into big1.zip and big2.zip.
        val big = ByteArray(4000) { (it % 251).toByte() }
        val a = write("a.dat", "same text".toByteArray())
        val b = write("docs/b.dat", "same text".toByteArray())
        // Of the same size as a.dat and b.dat, with other content: a group of their own.
        val c = write("c.dat", "other txt".toByteArray())
        val d = write("d.dat", "other txt".toByteArray())
        val big1 = write("big1.zip", big)
        val big2 = write("docs/big2.zip", big)
        // Differs from the others only 10 bytes before its end, inside the last sample.
        write("big3.zip", big.copyOf().also { it[3990] = 7 })

        vip = true
        val screen = scan()
        // a.dat and b.dat share the same 9 bytes, as do c.dat and d.dat. big3.zip matches no other
        // file, so three groups of two come out.
        assertEquals(setOf(setOf("a.dat", "b.dat"), setOf("c.dat", "d.dat"), setOf("big1.zip", "big2.zip")), groups(screen))

        // A cancelled clean keeps every row, so a second tap asks again.
        screen.findViewById<View>(R.id.btnRestore).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(6, screen.dataModels.sumOf { it.listDuplicate.size })
        screen.findViewById<View>(R.id.btnRestore).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete finishes off the test thread, so the test waits for one file of the first
        // group to go before checking the others.
        await("the delete") { !a.exists() || !b.exists() }
        // One of each group stays, and the files that matched nothing are untouched.
        assertEquals(1, listOf(a, b).count { it.exists() })
        assertEquals(1, listOf(c, d).count { it.exists() })
        assertEquals(1, listOf(big1, big2).count { it.exists() })
        assertTrue(File(root, "big3.zip").exists())
        // Six rows less one deleted file from each of the three groups leaves three.
        await("the rows of the deleted files to leave") { screen.dataModels.sumOf { it.listDuplicate.size } == 3 }
    }

    @Test
    fun aUserWithoutVipIsSentToTheVipScreenAndNothingIsDeleted() {
        val a = write("a.dat", "same".toByteArray())
        val b = write("b.dat", "same".toByteArray())
        val screen = scan()
        // Without VIP, the clean button starts the VIP screen instead of showing a confirmation
        // dialog.
        screen.findViewById<View>(R.id.btnRestore).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(a.exists() && b.exists())
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
    }
}
