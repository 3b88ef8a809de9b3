package app.ui.base

import base.BaseFragment

/**
 * A fragment of a pager that loads when it is first shown: lazyLoad once, then onVisible and
 * onInvisible each time the pager shows and leaves its page. A pause of the screen, such as the
 * system's uninstall dialog, is neither. isLoaded turns true after the first showing.
 */
abstract class LazyFragment : BaseFragment() {
    var isLoaded = false
        private set

    protected open fun lazyLoad() {}

    protected open fun onVisible() {}

    protected open fun onInvisible() {}

    private fun show() {
        if (!isLoaded) {
            lazyLoad()
        }
        onVisible()
        // Set after onVisible, so lazyLoad runs only once however often show is called.
        isLoaded = true
    }

    override fun onResume() {
        super.onResume()
        // userVisibleHint and isHidden keep an off-screen page from loading on resume.
        if (!isLoaded && userVisibleHint && !isHidden) {
            show()
        }
    }

    @Deprecated("The pager's adapter reports its page's showing through this call.")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume the hint is only stored; onResume then loads the shown page.
        if (isResumed) {
            if (isVisibleToUser) show() else if (isLoaded) onInvisible()
        }
    }
}
