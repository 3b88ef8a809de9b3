package contract

import com.syvafen.filecleaner.mvp.model.UserBean

/**
 * A tab that shows the signed-in user.
 */
interface HomeView {
    /**
     * Called with the user data each time it arrives.
     */
    fun onUserUpdated(data: UserBean)
}
