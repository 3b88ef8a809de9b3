package com.syvafen.filecleaner.ui.activitys.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.R

/**
 * The base of the app's screens: it shows getLayoutId()'s layout, hands the opening extras to
 * readArguments and then calls initView. It opens other screens and shows toasts, a loading
 * dialog and permission messages for them.
 */
abstract class BaseActivity : AppCompatActivity() {
    /** The state the screen was created with, or null on a fresh start. */
    var savedInstanceState: Bundle? = null
        /**
         * Only onCreate sets this.
         */
        private set
    private var loadingDialog: Dialog? = null

    val context: Context
        get() = this

    protected abstract fun getLayoutId(): Int

    /** Reads the Bundle that the screen was opened with; called before initView. */
    protected open fun readArguments(bundle: Bundle?) {}

    /** Sets the screen up once its layout is shown. */
    protected open fun initView() {}

    /** Whether the layout's title bar back icon (iv_left_icon) closes the screen. */
    protected open fun hasTitleBar(): Boolean = true

    /** Screens override this to say that they close on a swipe back; none does. */
    protected open fun isSwipeBackEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // It is stored before readArguments and initView, so both can read it.
        this.savedInstanceState = savedInstanceState
        setContentView(getLayoutId())
        if (hasTitleBar()) {
            // A layout without iv_left_icon gets a null here and is left alone.
            findViewById<View?>(R.id.iv_left_icon)?.setOnClickListener { onBackPressed() }
        }
        // extras is null when the screen was opened without any, and readArguments gets that null.
        readArguments(intent.extras)
        initView()
    }

    fun getApp(): MintsApplication = application as MintsApplication

    fun openActivity(cls: Class<*>) {
        openActivity(cls, null)
    }

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /** Opens a screen and closes this one. */
    fun startActivityAndFinish(cls: Class<*>) {
        openActivity(cls)
        // This screen is not kept on the back stack behind the new one.
        finish()
    }

    open fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showError(msg: String?) {
        if (!msg.isNullOrEmpty()) showToast(msg)
    }

    /** A permission was refused: the same notice as BaseFragment's, for the permission named. */
    fun showPermissionDeniedTip(permission: String) {
        showToast("未授予${permission}权限，无法使用该功能")
    }

    fun showLoading(msg: String) {
        // One dialog is built and then reused. Later calls only change its text.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, R.style.dialog).apply {
                setContentView(R.layout.loadingdialog)
                // Back can't close it, so every path that shows it must call hideLoading.
                setCancelable(false)
            }
        }
        loadingDialog?.findViewById<TextView>(R.id.tv_loading_progress)?.text = msg
        // Showing a dialog over a finishing screen can throw a BadTokenException.
        if (!isFinishing) loadingDialog?.show()
    }

    open fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        // It is dismissed before super, so the window doesn't leak when the screen closes while
        // loading.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    fun dialogHelper(): DialogHelper = DialogHelper()

    /** The end of a consent dialog: confirm goes on, cancel leaves the app. */
    inner class DialogHelper {
        fun confirm() {}

        fun cancel() {
            getApp().exitApp()
            finish()
        }
    }
}
