/*
 * Checks the phone number and code typed in, sends them to the login API and, on success, saves
 * the returned user and closes with RESULT_OK; otherwise the server's message or the error is
 * shown as a toast. BaseActivity calls initView once the layout is set, and initView wires the
 * next button.
 */
package com.syvafen.filecleaner.ui.activitys

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.net.ApiObserver
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.PhoneNumberFormatter
import com.syvafen.library.net.neterror.Throwable

/**
 * Signs in with a phone number and its code, keeps the user in UserManager and goes back to the
 * screen that opened it.
 */
class MobileLoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "手机号登录"
        val mobileView = findViewById<EditText>(R.id.etLoginMobile)
        val codeView = findViewById<EditText>(R.id.etLoginCode)
        PhoneNumberFormatter.attachPhoneFormatter(mobileView)
        findViewById<TextView>(R.id.tvLoginNext).setOnClickListener {
            // Spaces are stripped before checking, so "123 4567 8901" becomes "12345678901", which
            // passes the pattern below.
            val mobile = mobileView.text.toString().replace(" ", "")
            val code = codeView.text.toString().trim()
            when {
                // Only eleven digits starting with 1 pass; the phone is checked first, so with
                // both fields wrong only the phone message shows.
                !mobile.matches(Regex("1\\d{10}")) -> showToast("请输入正确的手机号")
                code.isEmpty() -> showToast("请输入验证码")
                else -> login(mobile, code)
            }
        }
    }

    private fun login(mobile: String, code: String) {
        val params = HashMap<String, Any?>()
        params["mobile"] = mobile
        params["code"] = code
        showLoading("登录中...")
        RequestManager.getInstance(getApp()).call(getApp().apiService.mobileLogin(params), object :
            ApiObserver<BaseResponse<UserBean>>() {
            override fun onNext(response: BaseResponse<UserBean>) {
                hideLoading()
                val user = response.data
                // Success needs status 200 and a non-null user; a 200 with no data goes to the
                // else branch, where showError shows nothing for a null or empty message.
                if (response.status == 200 && user != null) {
                    UserManager.getInstance().saveUser(user)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showError(response.message)
                }
            }

            override fun onError(e: Throwable) {
                hideLoading()
                showError(e.message)
            }
        })
    }

    companion object {
        /** The Bundle key that names the screen the login was asked from. */
        @JvmStatic
        fun getSourceKey(): String = "source"
    }
}
