package presenter

import app.net.ApiObserver
import app.presenter.account.BasePresenter
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.UserBean
import contract.HomeView

/**
 * Fetches the signed-in user from the server, keeps it in UserManager and shows it; a signed-out
 * tab shows an empty user.
 */
open class HomePresenter : BasePresenter<HomeView>() {

    fun onLoggedIn() {
        RequestManager.getInstance(application).call(apiService.userInfo(), object :
            ApiObserver<BaseResponse<UserBean>>() {
            override fun onNext(response: BaseResponse<UserBean>) {
                val user = response.data
                // The reply can arrive after the view has gone. A detached presenter, a non-200
                // status or a missing user changes nothing, not even the stored user.
                if (isDetached || response.status != 200 || user == null) {
                    return
                }
                UserManager.getInstance().saveUser(user)
                view.onUserUpdated(user)
            }
        })
    }

    fun onLoggedOut() {
        if (!isDetached) {
            // A blank UserBean stands for "no user". The user stored in UserManager is not cleared
            // here.
            view.onUserUpdated(UserBean())
        }
    }
}
