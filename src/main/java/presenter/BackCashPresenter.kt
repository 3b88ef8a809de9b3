/*
 * Posts the refund form to the server through RequestManager, then tells the attached view that
 * the refund went through or shows a message.
 */
package presenter

import app.net.ApiObserver
import app.presenter.account.BasePresenter
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.library.net.neterror.Throwable
import views.BackCashView

/**
 * Sends the refund form to the server.
 */
class BackCashPresenter : BasePresenter<BackCashView>() {

    fun submitRefund(mobile: String, reason: String, suggestion: String, nickname: String) {
        val params = HashMap<String, Any?>()
        params["mobile"] = mobile
        params["reason"] = reason
        params["suggestion"] = suggestion
        params["nickname"] = nickname
        RequestManager.getInstance(application).call(apiService.submitRefund(params), object :
            ApiObserver<BaseResponse<Any>>() {
            override fun onNext(response: BaseResponse<Any>) {
                // The reply can arrive after the view has gone, so both callbacks check isDetached
                // before they touch the view.
                if (isDetached) {
                    return
                }
                // Only status 200 counts as success; any other status shows the server's message,
                // or an empty toast when there is none.
                if (response.status == 200) {
                    view.onRefundSuccess()
                } else {
                    view.showToast(response.message ?: "")
                }
            }

            // Throwable here is the app's network error type, not java.lang.Throwable.
            override fun onError(e: Throwable) {
                if (!isDetached) {
                    view.showToast(e.message ?: "")
                }
            }
        })
    }
}
