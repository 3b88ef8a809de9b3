/*
 * Exercises the screens around cleaning against the test server that ServerTest exposes as server,
 * which records orders and refunds and can mark an order paid. The screens covered are VIP
 * purchase, the web page, picture preview, order records and their management, the refund form,
 * settings and about, phone login, and the multi-type file list. start builds a screen from an
 * intent with optional extras, and signInAsGuest runs the guide presenter until the user holds a
 * token. click idles the main looper after each click so that posted work has run before the
 * checks.
 */
package com.syvafen.filecleaner.ui.activitys

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.Image
import com.syvafen.filecleaner.mvp.model.OrderRecordBean
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.testing.ServerTest
import com.syvafen.filecleaner.testing.await
import com.syvafen.filecleaner.ui.activitys.clean.MultiCleanActivity
import com.syvafen.filecleaner.ui.widgets.CustomDialogAgreement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import presenter.GuidePresenter
import views.GuideView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OuterScreensTest : ServerTest() {
    private fun <T : Activity> start(cls: Class<T>, extras: Bundle? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras?.let { intent.putExtras(it) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun signInAsGuest() {
        val guide = GuidePresenter()
        // An empty GuideView is enough here: only the sign-in that start triggers matters, and the
        // wait ends once the token is non-empty.
        guide.attachView(object : GuideView {})
        guide.start()
        await("the sign-in") { UserManager.getInstance().token.isNotEmpty() }
    }

    /** ToastUtils shows its text in a view of its own, from another thread. */
    private fun lastToast(): String? {
        await("a toast") { ShadowToast.getLatestToast() != null }
        // Prefers the text of the toast's own view, and falls back to Robolectric's recorded toast
        // text when that view is not a TextView.
        return (ShadowToast.getLatestToast().view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun vipPurchaseNeedsTheAgreementEndsUnpaidAndAPaidOrderSendsAGuestToLogin() {
        signInAsGuest()
        val vip = start(VipActivity::class.java, Bundle().apply { putBoolean("IS_GUIDE", true) })
        // The plan list must hold three entries before the pay button is used.
        await("the plans") { vip.findViewById<RecyclerView>(R.id.rvVip).adapter?.itemCount == 3 }

        // The agreement is not ticked yet: paying asks for it first, and accepting pays.
        click(vip, R.id.tvVipPay)
        // With the agreement unticked, the first tap opens the agreement dialog and sends no order
        // to the server.
        assertTrue(server.orderIds().isEmpty())
        val agreement = ShadowDialog.getLatestDialog() as CustomDialogAgreement
        // Cleared so that the wait below sees only a request made after the agreement is accepted.
        y5.a_2.lastRequest = null
        agreement.findViewById<View>(R.id.dialog_btn_right).performClick()
        await("the first order") { y5.a_2.lastRequest != null }
        // Accepting ticks the agreement box and places an order, but the order stays unpaid: the
        // user is not VIP and no screen opens.
        assertTrue(vip.findViewById<CheckBox>(R.id.cbVipAgreement).isChecked)
        assertFalse(UserManager.getInstance().isVip)
        assertEquals(null, shadowOf(vip).nextStartedActivity)

        // With payNext set, the second tap creates a second order on the server, which the test
        // then marks paid by its id.
        y5.a_2.payNext = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        vip.findViewById<View>(R.id.tvVipPay).performClick()
        // Polls for about five seconds at most. If the second order never arrives, orderIds()[1]
        // below throws.
        repeat(500) { if (server.orderIds().size < 2) Thread.sleep(10) }
        server.markPaid(server.orderIds()[1])
        // Once the order is paid, the user becomes VIP, and a guest who paid is sent on to the
        // phone-login screen.
        await("the login screen") { shadowOf(vip).peekNextStartedActivity() != null }
        assertTrue(UserManager.getInstance().isVip)
        assertEquals(MobileLoginActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
    }

    @Test
    fun webPageShowsItsTitleGoesBackThroughHistoryThenCloses() {
        val web = start(WebActivity::class.java, Bundle().apply {
            putString("web_title", "用户协议")
            putString("web_url", server.url() + "h5/agreement.html")
        })
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_activity_title).text.toString())
        val page = web.findViewById<com.syvafen.library.widgets.BrowserLayout>(R.id.browser_layout).webView!!
        assertEquals(server.url() + "h5/agreement.html", shadowOf(page).lastLoadedUrl)

        // The user follows a link: the page history now holds two pages.
        shadowOf(page).pushEntryToHistory(server.url() + "h5/agreement.html")
        shadowOf(page).pushEntryToHistory(server.url() + "h5/privacy.html")
        // The first back tap steps back through the page history instead of closing, which leaves
        // no history behind.
        click(web, R.id.tv_activity_back)
        assertFalse(web.isFinishing)
        assertFalse(page.canGoBack())
        // With no history left, back closes the screen.
        click(web, R.id.tv_activity_back)
        assertTrue(web.isFinishing)

        // A pay link whose app is not installed leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities on, Robolectric finds no app for the weixin link, yet the client
        // still claims the URL by returning true.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"))
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        // Opened without web_title; the quit icon closes the page.
        val other = start(WebActivity::class.java, Bundle().apply { putString("web_url", server.url() + "h5/privacy.html") })
        click(other, R.id.iv_activity_quit)
        assertTrue(other.isFinishing)
    }

    @Test
    fun previewShowsOnePictureAndATapCloses() {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/a.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        val image = Image(file.path, 0, "a.png", "image/png", Uri.fromFile(file), 10)
        val preview = start(PreviewActivity::class.java, Bundle().apply { putParcelable("image", image) })
        val photo = preview.findViewById<PhotoView>(R.id.pv_preview)
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.scaleType)
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, form a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The close is not immediate: the screen finishes only after the looper clock has moved on
        // by a second.
        assertFalse(preview.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(preview.isFinishing)
    }

    @Test
    fun orderRecordsListTheOrdersCopyAnIdAndOpenTheRenewal() {
        signInAsGuest()
        val app = RuntimeEnvironment.getApplication() as com.syvafen.filecleaner.MintsApplication
        var tid: String? = null
        // An order is created directly through the API service with WEIXIN as its pay channel, and
        // its tid is kept once the response arrives.
        com.syvafen.filecleaner.manager.RequestManager.getInstance(app).call(
            app.apiService.wxPay(hashMapOf<String, Any>("payChannel" to "WEIXIN", "pid" to "month", "isInstallAlipay" to false)),
            object : app.net.ApiObserver<com.syvafen.filecleaner.mvp.model.BaseResponse<com.syvafen.filecleaner.mvp.model.WxPayParamBean>>() {
                override fun onNext(response: com.syvafen.filecleaner.mvp.model.BaseResponse<com.syvafen.filecleaner.mvp.model.WxPayParamBean>) { tid = response.data.tid }
            })
        await("an order") { tid != null }
        // Marking the order paid on the server lets it appear in the order records.
        server.markPaid(tid!!)

        val records = start(OrderRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recy_drawcash)
        // Waits for exactly one row and for its copy view to be bound.
        await("the order's row") { list.childCount == 1 && list.getChildAt(0).findViewById<View>(R.id.tv_orderrecord_copy) != null }
        list.getChildAt(0).findViewById<View>(R.id.tv_orderrecord_copy).performClick()
        val clipboard = records.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the order's tid on the clipboard as the first clip item.
        assertEquals(tid, clipboard.primaryClip!!.getItemAt(0).text.toString())

        click(records, R.id.tv_right)
        // The renewal button hands the order's agreement, whose pay channel is still WEIXIN, to
        // the manage screen.
        val next = shadowOf(records).nextStartedActivity
        assertEquals(ManageOrderActivity::class.java.name, next.component!!.className)
        assertEquals("WEIXIN", (next.getSerializableExtra("agreement") as OrderRecordBean.AgreementDTO).payChannel)
    }

    @Test
    fun manageOrderCancelsAutoRenewAfterItsConfirmation() {
        signInAsGuest()
        val agreement = OrderRecordBean.AgreementDTO().apply { nextDay = "2027-01-01"; payChannel = "WEIXIN"; topText = "月度会员自动续费"; balance = "18.0" }
        val manage = start(ManageOrderActivity::class.java, Bundle().apply { putSerializable("agreement", agreement) })
        assertEquals("2027-01-01", manage.findViewById<TextView>(R.id.tv_date).text.toString())

        click(manage, R.id.tv_cancel)
        // The confirmation dialog's own tv_cancel view confirms. The screen closes after the
        // request, which the test waits for.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        await("the cancellation") { manage.isFinishing }
    }

    @Test
    fun refundFormRefusesMissingFieldsAndSendsAValidOne() {
        signInAsGuest()
        val form = start(Backcash2Activity::class.java)
        // An empty form fails first on the contact field.
        click(form, R.id.btn_submit)
        assertEquals("联系方式不能为空", lastToast())
        form.findViewById<EditText>(R.id.et_order_mobile).setText("13800000000")
        // Reset so that lastToast waits for the toast from the next submit instead of returning
        // the old one.
        ShadowToast.reset()
        click(form, R.id.btn_submit)
        assertEquals("退款原因不能为空", lastToast())
        // No refund reaches the server while a field is still missing.
        assertTrue(server.refunds.isEmpty())

        // Choosing the second reason option fills the reason, and the server receives that
        // option's text.
        click(form, R.id.rb_2)
        click(form, R.id.btn_submit)
        await("the refund") { server.refunds.isNotEmpty() }
        assertEquals("误操作开通", server.refunds[0]["reason"])
        // Each try moves the looper clock on by 500 ms, letting a delayed close run.
        await("the form to close") { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); form.isFinishing }
    }

    @Test
    fun settingsAndAboutShowTheirRowsAndLogOut() {
        // A saved user with a mobile number makes the screen show the back row. The cache row
        // reads the 2048-byte file as 2.00 KB.
        UserManager.getInstance().saveUser(UserBean().apply { pk_id = 5; expireTime = 1; mobile = "13800000000" })
        File(RuntimeEnvironment.getApplication().cacheDir, "old.tmp").writeBytes(ByteArray(2048))
        val settings = start(SettingsActivity::class.java)
        val cache = settings.findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right)
        assertEquals("2.00 KB", cache.text.toString())
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.item_back).visibility)

        click(settings, R.id.item_cleanCache)
        // Confirming the clear empties the cache directory, and the row drops to 0KB.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        assertEquals("0KB", cache.text.toString())
        assertEquals(0, RuntimeEnvironment.getApplication().cacheDir.listFiles()!!.size)

        click(settings, R.id.item_userAgree)
        assertEquals(server.url() + "h5/agreement.html", shadowOf(settings).nextStartedActivity.getStringExtra("web_url"))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        click(settings, R.id.item_aboutUs)
        // The about screen is built from the intent that the settings screen started.
        val about = Robolectric.buildActivity(AboutusActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("文件清理 v1.0", about.findViewById<TextView>(R.id.tvAboutasVersion).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        click(settings, R.id.item_cancel)
        // The right dialog button confirms the account cancellation, and the screen answers with a
        // toast.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        assertEquals("注销账户申请已发起!", lastToast())

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        click(settings, R.id.btn_switch)
        // For logging out, the left dialog button confirms: the user id is cleared and the screen
        // closes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_left).performClick()
        assertEquals("", UserManager.getInstance().userId)
        assertTrue(settings.isFinishing)

        // After clear there is no user, so the back row is hidden and the phone row reads its
        // unbound text.
        UserManager.getInstance().clear()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val guest = controller.get()
        assertEquals(View.GONE, guest.findViewById<View>(R.id.item_back).visibility)
        // A number bound on the login screen shows on return.
        val phone = guest.findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right)
        assertEquals("未绑定", phone.text.toString())
        UserManager.getInstance().saveUser(UserBean().apply { pk_id = 6; mobile = "13900000000" })
        // Pausing and resuming refreshes the phone row from the saved user, as happens on return
        // from the login screen.
        controller.pause().resume()
        assertEquals("13900000000", phone.text.toString())
    }

    @Test
    fun phoneLoginRefusesABadNumberAndSavesTheUser() {
        val login = start(MobileLoginActivity::class.java)
        val mobile = login.findViewById<EditText>(R.id.etLoginMobile)
        // A 7-digit number is refused with a toast before any login.
        mobile.setText("1380013")
        login.findViewById<EditText>(R.id.etLoginCode).setText("1234")
        click(login, R.id.tvLoginNext)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        mobile.setText("13800138000")
        click(login, R.id.tvLoginNext)
        // An 11-digit number with a code logs in: the screen saves the mobile, marks the user
        // logged in and finishes with RESULT_OK.
        await("the login") { login.isFinishing }
        assertEquals("13800138000", UserManager.getInstance().mobile)
        assertTrue(UserManager.getInstance().isLogin)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun multiCleanListsItsTypeDeletesTheChosenAndOpensOne() {
        val root = Environment.getExternalStorageDirectory()
        // Two 100-byte APKs under Download and a text file at the root; only the APKs belong to
        // the chosen type, so the list shows two rows.
        val apks = listOf("a.apk", "b.apk").map { File(root, "Download/$it").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) } }
        File(root, "notes.txt").writeBytes(ByteArray(5))
        val screen = start(MultiCleanActivity::class.java, Bundle().apply { putString(MultiCleanActivity.INTENT_FILE_TYPE, MultiCleanActivity.INTENT_FILE_APK) })
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_multi)
        await("the list") { list.adapter!!.itemCount == 2 && list.childCount == 2 }

        val adapter = list.adapter as ui.adapter.MultiCleanAdapter
        list.getChildAt(0).findViewById<android.widget.CheckBox>(R.id.cb_item).performClick()
        // Select-all counts the file that is ticked already once.
        adapter.selectAll()
        assertEquals(2, adapter.getSelectedItems().size)
        // A folder with a file in it now stands at the second path, so that one is not deleted.
        val stuck = File(adapter.getSelectedItems()[1].path).apply { delete(); File(this, "x").apply { parentFile!!.mkdirs(); writeText("x") } }
        click(screen, R.id.btn_clean)
        // The row whose delete failed stays in the list, and its path is the only APK path that
        // still exists.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf(stuck), apks.filter { it.exists() })

        // Tapping the remaining row's icon opens it with the APK MIME type.
        list.getChildAt(0).findViewById<View>(R.id.iv_item_multi).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertNotNull(open)
        assertEquals("application/vnd.android.package-archive", open.type)
    }
}
