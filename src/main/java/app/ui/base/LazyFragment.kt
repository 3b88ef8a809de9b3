package app.ui.base

import base.BaseFragment

/**
 * A fragment of a pager that loads when it is first shown: lazyLoad once, then onVisible and
 * onInvisible each time it is shown and left. isLoaded turns true after the first showing.
 */
abstract class LazyFragment : BaseFragment() {
    var isLoaded = false
        private set

    protected open fun lazyLoad() {}

    protected open fun onVisible() {}

    protected open fun onInvisible() {}

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            if (!isLoaded) {
                lazyLoad()
            }
            onVisible()
            isLoaded = true
        }
    }

    override fun onPause() {
        super.onPause()
        onInvisible()
    }
}
