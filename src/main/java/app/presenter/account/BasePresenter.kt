package app.presenter.account

import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.manager.ApiService

/**
 * A screen's presenter: it holds the view between attachView and detachView, and reaches the
 * server through apiService.
 */
abstract class BasePresenter<V> {
    /**
     * Null while no view is attached; reading view then throws NullPointerException.
     */
    private var attached: V? = null

    /** The attached view; read only while isDetached is false. */
    val view: V
        get() = attached!!

    val isDetached: Boolean
        get() = attached == null

    /**
     * The application context must be a MintsApplication, or this throws ClassCastException.
     */
    val application: MintsApplication
        get() = MintsApplication.getContext() as MintsApplication

    val apiService: ApiService
        get() = application.apiService

    fun attachView(view: V) {
        attached = view
    }

    fun detachView() {
        attached = null
    }
}
