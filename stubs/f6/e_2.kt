package f6

import android.view.View

/**
 * Replacement for EasyFloat's float animator (EasyFloat is not served; the name is kept as
 * MainActivity hands it over): a float fades in when it shows.
 */
class e_2 {
    fun enterAnim(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(300).start()
    }
}
