/*
 * Drives the app's start-up screens under Robolectric against the test server that ServerTest
 * supplies as `server`. It covers the consent dialogs on the splash, the timed hop to the ad
 * screen, the guide, the main tabs and the home tiles. Each test builds activities with
 * Robolectric and advances the paused main looper by fixed amounts so that delayed work fires. It
 * then reads the next started intent from the shadow activity to follow the navigation.
 * Preferences in SpUtils, loan_permission_flag and first_splash, choose the splash path, and setUp
 * clears AppInitializer.application so a test can tell whether start-up ran within it.
 */
package com.syvafen.filecleaner.ui.activitys

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.testing.ServerTest
import com.syvafen.filecleaner.ui.widgets.PermessionDialog
import com.syvafen.filecleaner.ui.widgets.PhoneDialog
import com.syvafen.filecleaner.ui.widgets.PowerDialog
import com.syvafen.filecleaner.ui.widgets.PowerDialog2
import com.syvafen.filecleaner.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import startup.AppInitializer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartFlowTest : ServerTest() {
    @Before
    fun setUp() {
        // Cleared before each test, so a later match with the application shows that start-up ran
        // in this test and not in an earlier one.
        AppInitializer.application = null
    }

    /**
     * The main looper runs posted work only when told to. idleFor moves the clock by ms and runs
     * every task due by then, so delayed navigation is reached without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(dialog: android.app.Dialog, id: Int) {
        // A click can post work, and idling right after runs it, so started activities and dialog
        // changes are visible to the next assertion.
        dialog.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each read takes the intent off the shadow's queue, so a second read returns the following
     * start or null; the tests use that null to prove a screen was started only once.
     */
    private fun startedAfter(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun firstLaunchAcceptGoesThroughTheAdToTheGuideVipScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        // On a first launch the consent dialog is already showing once setup returns.
        assertTrue(consent is PowerDialog && consent.isShowing)

        click(consent, R.id.tv_dialogper_agreement)
        val page = startedAfter(splash)!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The web URL is built from the test server's base URL plus the page path.
        assertEquals(server.url() + "h5/agreement.html", page.getStringExtra("web_url"))

        click(consent, R.id.btn_dialogper_next)
        // The default passed is true, so the check fails unless a false was actually written on
        // agreeing.
        assertEquals(false, SpUtils.instance.getBoolean("loan_permission_flag", true))
        // InitManager.start() ran the start-up that consent unlocks.
        assertEquals(RuntimeEnvironment.getApplication(), AppInitializer.application)

        // 3500 ms is allowed on this first-launch path; the signed-in path below reaches the ad
        // after 2100 ms.
        idle(3500)
        val ad = startedAfter(splash)!!
        assertEquals(SplashAdActivity::class.java.name, ad.component!!.className)
        // The ad screen is built from the exact intent the splash sent, so its extras reach it.
        val adScreen = Robolectric.buildActivity(SplashAdActivity::class.java, ad).setup().get()
        idle(500)
        val container = adScreen.findViewById<FrameLayout>(R.id.fl_gromore_root)
        // After 500 ms the container holds exactly one view, and clicking that view acts as the
        // skip.
        assertEquals(1, container.childCount)

        // Skipping the ad goes on, once, to the VIP screen of a guest.
        container.getChildAt(0).performClick()
        // 4000 ms lets any remaining ad timer run out too, so the null check below shows the skip
        // and the timer together started only one screen.
        idle(4000)
        val next = startedAfter(adScreen)!!
        assertEquals(VipActivity::class.java.name, next.component!!.className)
        // IS_GUIDE set to true is what marks this as the guest's VIP screen.
        assertTrue(next.getBooleanExtra("IS_GUIDE", false))
        assertNull(startedAfter(adScreen))
    }

    @Test
    fun declineShowsTheSecondDialogWhoseDeclineLeaves() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Declining the first dialog brings up PowerDialog2 in its place.
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialogper_back)
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second is PowerDialog2 && second.isShowing)
        click(second, R.id.tv_dialogper_policy)
        assertEquals(server.url() + "h5/privacy.html", startedAfter(splash)!!.getStringExtra("web_url"))

        // Declining the second dialog finishes the splash.
        click(second, R.id.btn_dialogper_back)
        assertTrue(splash.isFinishing)
        // Reading true against a default of true shows that no false was stored, since consent was
        // never given.
        assertEquals(true, SpUtils.instance.getBoolean("loan_permission_flag", true))
    }

    @Test
    fun laterLaunchOfASignedInUserEndsOnMain() {
        // Stored consent, a non-first launch and a saved user with an id send the splash past both
        // dialogs.
        SpUtils.instance.putBoolean("loan_permission_flag", false)
        SpUtils.instance.putBoolean("first_splash", false)
        UserManager.getInstance().saveUser(UserBean().apply { pk_id = 3; mobile = "13800000000" })

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No dialog is shown at all when consent is already stored.
        assertNull(ShadowDialog.getLatestDialog())
        idle(2100)
        val ad = startedAfter(splash)!!
        assertEquals(SplashAdActivity::class.java.name, ad.component!!.className)
        val adScreen = Robolectric.buildActivity(SplashAdActivity::class.java, ad).setup().get()
        idle(500)
        adScreen.findViewById<FrameLayout>(R.id.fl_gromore_root).getChildAt(0).performClick()
        // A signed-in user goes from the ad to MainActivity instead of the VIP screen.
        assertEquals(MainActivity::class.java.name, startedAfter(adScreen)!!.component!!.className)
        // The Home page shows the junk figure that the splash drew.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The label reads a figure with an "MB" suffix. Stripping the suffix and parsing must give
        // a value in 50..400 inclusive, and the raw text is the failure message.
        val junk = home.findViewById<TextView>(R.id.tv_guide1_top).text.toString()
        assertTrue(junk, junk.removeSuffix("MB").toInt() in 50..400)
    }

    @Test
    fun theGuideShowsOneDotPerPageAndTheAdScreenLeftEarlyDoesNothingLater() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The indicator counts one dot for each of the guide's three pages.
        assertEquals(3, guide.findViewById<com.rd.PageIndicatorView>(R.id.pageIndicatorView).count)

        val ad = Robolectric.buildActivity(SplashAdActivity::class.java).setup()
        // The screen is destroyed before any time passes, so after 4000 ms its container must
        // still be empty and nothing may have been started.
        ad.pause().stop().destroy()
        idle(4000)
        assertEquals(0, ad.get().findViewById<FrameLayout>(R.id.fl_gromore_root).childCount)
        assertNull(startedAfter(ad.get()))
    }

    @Test
    fun mainSwitchesTabsDialsAndLeavesOnASecondBack() {
        // Consent was given on an earlier start, so the application's start-up has run.
        SpUtils.instance.putBoolean("loan_permission_flag", false)
        (RuntimeEnvironment.getApplication() as MintsApplication).initApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless exactly one fragment exists at start, which is the first tab's.
        val first = main.supportFragmentManager.fragments.single()
        main.findViewById<View>(R.id.tab_rl_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, config.AppStats.currentTab)
        // Switching tabs hides the earlier fragment rather than removing it.
        assertTrue(first.isHidden)
        main.findViewById<View>(R.id.ll_vip_agree).performClick()
        assertEquals(server.url() + "h5/member.html", startedAfter(main)!!.getStringExtra("web_url"))
        // Signed out, the account label says to log in, and a tap opens the login.
        assertEquals("点击登录账号", main.findViewById<TextView>(R.id.tv_my_account).text.toString())
        main.findViewById<View>(R.id.tv_my_account).performClick()
        assertEquals(MobileLoginActivity::class.java.name, startedAfter(main)!!.component!!.className)
        main.findViewById<View>(R.id.tab_rl_loan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, config.AppStats.currentTab)
        // Back on tab 0 there are two fragments, the first one plus the one added for tab 2,
        // because hidden fragments are kept.
        assertEquals(2, main.supportFragmentManager.fragments.size)

        main.findViewById<View>(R.id.tv_float).performClick()
        val phone = ShadowDialog.getLatestDialog()
        assertTrue(phone is PhoneDialog)
        click(phone, R.id.tv_phone_dialog_phone)
        assertEquals(Intent.ACTION_DIAL, startedAfter(main)!!.action)
        // A dialog still open when the screen goes is closed with it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().showPhoneDialog()
        val open = ShadowDialog.getLatestDialog()
        controller.pause().stop().destroy()
        assertTrue(!open.isShowing)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first back press alone does not finish the screen; a second press right after it
        // does.
        assertTrue(!main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aHomeTileOpensItsScreenOnceStorageIsGranted() {
        // Without storage permission, a tap on a tile shows PermessionDialog and starts nothing.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_main_bigfile).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PermessionDialog)
        assertNull(startedAfter(main))

        val app = RuntimeEnvironment.getApplication()
        // Storage access is granted three ways: the runtime permission, an external directory, and
        // the manage-storage app op set to allowed for this uid and package.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // Two seconds of idling let the posted work settle before another tile is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<View>(R.id.ll_main_virus).performClick()
        assertEquals(VirusCleanActivity::class.java.name, startedAfter(main)!!.component!!.className)
    }
}
