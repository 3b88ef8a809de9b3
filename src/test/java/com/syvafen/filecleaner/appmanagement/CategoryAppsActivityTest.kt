package com.syvafen.filecleaner.appmanagement

import android.os.Looper
import android.view.View
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryAppsActivityTest {
    @Test
    fun theScreenOpensAndAUserWithoutVipIsSentToTheVipScreenToUninstall() {
        UserManager.getInstance().setVip(false)
        val screen = Robolectric.buildActivity(CategoryAppsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.btn_apps_uninstall).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
