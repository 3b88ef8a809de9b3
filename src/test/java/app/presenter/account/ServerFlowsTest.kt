package app.presenter.account

import app.net.ApiObserver
import app.view.account.VipView
import com.google.gson.JsonObject
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.OrderRecordBean
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.mvp.model.VipBean
import com.syvafen.filecleaner.mvp.model.WxPayParamBean
import com.syvafen.filecleaner.testing.ServerTest
import com.syvafen.filecleaner.testing.await
import contract.MyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import presenter.BackCashPresenter
import presenter.MyPresenter
import views.BackCashView

@RunWith(RobolectricTestRunner::class)
class ServerFlowsTest : ServerTest() {
    /** Records what the VIP screen is shown, as VipActivity would. */
    class Screen : VipView {
        var plans: VipBean? = null
        val payParams = mutableListOf<Pair<String, WxPayParamBean>>()
        var paid: Boolean? = null
        var error: String? = null
        override fun showLoading(msg: String) {}
        override fun hideLoading() {}
        override fun showError(msg: String?) { error = msg }
        override fun showVipData(data: VipBean) { plans = data }
        override fun onPayParams(payChannel: String, paramsBean: WxPayParamBean) { payParams.add(payChannel to paramsBean) }
        override fun onPayResult(z: Boolean) { paid = z }
    }

    private fun signInAsGuest(screen: Screen): VipPresenter {
        val presenter = VipPresenter()
        presenter.attachView(screen)
        presenter.loadGuestVipList(false)
        await("the plans") { screen.plans != null }
        return presenter
    }

    /** Pays as VipActivity does: the pay stand-in answers, then the order is checked. */
    private fun pay(presenter: VipPresenter, params: WxPayParamBean, channel: String) {
        val api: Any = if (channel == "WEIXIN") b6.b_2.c() else x5.a_2()
        val request: Any = if (channel == "WEIXIN") b6.c_2() else x5.c_2().apply { b(params.params.params) }
        y5.a_2.a(api, null, request, object : a6.a_2 {
            override fun success() = presenter.checkPayResult(params.tid, true)
            override fun cancel() = presenter.checkPayResult(params.tid, false)
            override fun a(code: Int, message: String?) = presenter.reportPayError(code)
        })
    }

    @Test
    fun deviceLoginSavesAGuestRegistersTheDeviceAndLoadsThePlans() {
        val screen = Screen()
        signInAsGuest(screen)

        assertTrue(UserManager.getInstance().token.isNotEmpty())
        assertFalse(UserManager.getInstance().isVip)
        assertFalse(UserManager.getInstance().isLogin)
        assertEquals(1, server.devices.size)
        assertEquals(listOf("month", "quarter", "year"), screen.plans!!.list.map { it.pid })
        assertFalse(screen.plans!!.list[0].isAlipay)
    }

    @Test
    fun purchasesEndUnpaidUntilTheOrderIsPaid() {
        val screen = Screen()
        val presenter = signInAsGuest(screen)

        presenter.requestPayParams("WEIXIN", "month", false)
        presenter.requestPayParams("ALIPAY", "year", true)
        await("two orders") { screen.payParams.size == 2 }
        for ((channel, params) in screen.payParams) {
            pay(presenter, params, channel)
        }
        val records = mutableListOf<OrderRecordBean.RecordsBean>()
        RequestManager.getInstance(MintsApplication.getContext() as MintsApplication).call(
            (MintsApplication.getContext() as MintsApplication).apiService.orderRecords,
            object : ApiObserver<BaseResponse<OrderRecordBean>>() {
                override fun onNext(response: BaseResponse<OrderRecordBean>) { records.addAll(response.data.records) }
            })
        await("the order records") { records.size == 2 }
        assertNull(screen.paid)
        assertFalse(UserManager.getInstance().isVip)

        val (channel, params) = screen.payParams[0]
        server.markPaid(params.tid)
        y5.a_2.payNext = true
        pay(presenter, params, channel)
        await("the paid confirmation") { screen.paid == true }

        // The user's membership now comes back from the server.
        val my = MyPresenter()
        var user: UserBean? = null
        my.attachView(object : MyView {
            override fun onUserUpdated(data: UserBean) { user = data }
        })
        my.onLoggedIn()
        await("the user") { user != null }
        assertTrue(user!!.expireTime > System.currentTimeMillis())
        assertTrue(UserManager.getInstance().isVip)
    }

    @Test
    fun autoRenewCancelAndRefundReachTheServer() {
        val screen = Screen()
        val presenter = signInAsGuest(screen)
        presenter.requestPayParams("WEIXIN", "month", false)
        await("an order") { screen.payParams.size == 1 }
        server.markPaid(screen.payParams[0].second.tid)
        val app = MintsApplication.getContext() as MintsApplication

        var agreement: OrderRecordBean.AgreementDTO? = null
        RequestManager.getInstance(app).call(app.apiService.orderRecords, object : ApiObserver<BaseResponse<OrderRecordBean>>() {
            override fun onNext(response: BaseResponse<OrderRecordBean>) { agreement = response.data.agreement }
        })
        await("the agreement") { agreement != null }
        assertEquals("WEIXIN", agreement!!.payChannel)

        var cancelled = 0
        RequestManager.getInstance(app).call(app.apiService.cancelAutoRenew(), object : ApiObserver<BaseResponse<JsonObject>>() {
            override fun onNext(response: BaseResponse<JsonObject>) { cancelled = response.status }
        })
        await("the cancellation") { cancelled == 200 }

        var refunded = false
        val refund = BackCashPresenter()
        refund.attachView(object : BackCashView {
            override fun showToast(msg: String) {}
            override fun onRefundSuccess() { refunded = true }
        })
        refund.submitRefund("13800000000", "不想用了", "", "小明")
        await("the refund") { refunded }
        assertEquals("不想用了", server.refunds[0]["reason"])
    }

    @Test
    fun aRefusedCallAndAnUnreachableServerReachTheView() {
        var toast: String? = null
        val refund = BackCashPresenter()
        refund.attachView(object : BackCashView {
            override fun showToast(msg: String) { toast = msg }
            override fun onRefundSuccess() {}
        })
        refund.submitRefund("13800000000", "不想用了", "", "")
        await("the refusal") { toast != null }
        assertEquals("请先登录", toast)

        server.stop()
        val screen = Screen()
        val presenter = VipPresenter()
        presenter.attachView(screen)
        presenter.loadVipList(false)
        await("the error") { screen.error != null }
        assertNull(screen.plans)
    }
}
