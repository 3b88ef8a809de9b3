/*
 * start sends a single login request whose only parameter is the device UUID as a string, through
 * RequestManager. On a 200 status with a user body, it hands that user to UserManager. No other
 * response changes anything, and the view is never called.
 */
package presenter

import app.net.ApiObserver
import app.presenter.account.BasePresenter
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.utils.DeviceUuidFactory
import views.GuideView

/**
 * Signs the device in as a guest while the guide shows, so that its last page knows the user.
 */
class GuidePresenter : BasePresenter<GuideView>() {

    fun start() {
        val params = HashMap<String, Any?>()
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        RequestManager.getInstance(application).call(apiService.login(params), object :
            ApiObserver<BaseResponse<UserBean>>() {
            override fun onNext(response: BaseResponse<UserBean>) {
                val user = response.data
                // Both checks are needed: a 200 status with no data saves nothing.
                if (response.status == 200 && user != null) {
                    UserManager.getInstance().saveUser(user)
                }
            }
        })
    }
}
