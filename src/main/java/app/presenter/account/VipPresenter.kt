/*
 * Drives the VIP purchase screen: each method builds a parameter map, sends one request through
 * RequestManager and passes the result to the attached VipView. Every callback first checks
 * isDetached and returns, so a reply arriving after the view is gone touches nothing. A status of
 * 200 counts as success, and most other statuses surface response.message through showError. Guest
 * entry runs as a chain: loadGuestVipList logs in with the device UUID and saves the user, then
 * registerDevice runs, and a successful registration calls loadVipList, which shows the loading
 * indicator and delivers the VIP data.
 */
package app.presenter.account

import app.net.ApiObserver
import app.util.device.DeviceInfo
import app.view.account.VipView
import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.manager.RequestManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.BaseResponse
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.mvp.model.VipBean
import com.syvafen.filecleaner.mvp.model.WxPayParamBean
import com.syvafen.filecleaner.utils.DeviceUuidFactory
import com.syvafen.library.net.neterror.Throwable

class VipPresenter : BasePresenter<VipView>() {
    /**
     * 微信支付
     */
    fun requestPayParams(payChannel: String, pid: String, isInstallAlipay: Boolean) {
        // Unlike loadVipList, this does not show a loading indicator itself, but its error and
        // completion callbacks still hide one.
        val params = HashMap<String, Any?>()
        params["payChannel"] = payChannel
        params["pid"] = pid
        params["isInstallAlipay"] = isInstallAlipay
        RequestManager.getInstance(application).call(apiService.wxPay(params), object :
            ApiObserver<BaseResponse<WxPayParamBean>>() {
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
                view.hideLoading()
                view.showError(e.message)
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(response: BaseResponse<WxPayParamBean>) {
                if (isDetached) {
                    return
                }
                if (response.status == 200) {
                    // payChannel is handed back with the data, so the view knows which channel
                    // these parameters were requested for.
                    view.onPayParams(payChannel, response.data)
                } else {
                    view.showError(response.message)
                }
            }
        })
    }

    fun loadVipList(isInstallAlipay: Boolean) {
        val params = HashMap<String, Any?>()
        params["isInstallAlipay"] = isInstallAlipay
        // Shown before the call and hidden again in onError or onComplete.
        view.showLoading("加载中...")
        RequestManager.getInstance(application).call(apiService.vipInfo(params), object :
            ApiObserver<BaseResponse<VipBean>>() {
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
                view.hideLoading()
                view.showError(e.message)
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(response: BaseResponse<VipBean>) {
                if (isDetached) {
                    return
                }
                if (response.status == 200) {
                    view.showVipData(response.data)
                } else {
                    view.showError(response.message)
                }
            }
        })
    }

    /**
     * Reports a payment error code. The only visible effect is hideLoading in onError and
     * onComplete, and no message is shown either way.
     */
    fun reportPayError(code: Int) {
        val params = HashMap<String, Any?>()
        params["code"] = code
        RequestManager.getInstance(application).call(apiService.reportCode(params), object :
            ApiObserver<BaseResponse<Any>>() {
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(response: BaseResponse<Any>) {
                if (isDetached) {
                    return
                }
                response.status
            }
        })
    }


    /**
     * `refresh` is passed unchanged to onPayResult. A non-200 status or an error produces
     * no message.
     */
    fun checkPayResult(tid: String, refresh: Boolean) {
        val params = HashMap<String, Any?>()
        params["tid"] = tid
        RequestManager.getInstance(application).call(apiService.confirmOrder(params), object :
            ApiObserver<BaseResponse<Any>>() {
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(response: BaseResponse<Any>) {
                if (isDetached) {
                    return
                }
                if (response.status == 200) {
                    view.onPayResult(refresh)
                }
            }
        })
    }

    /**
     * Sends device identifiers to the server. Errors and completion run only the detach check, and
     * a 200 reply moves on to loadVipList with the same isInstallAlipay.
     */
    fun registerDevice(isInstallAlipay: Boolean) {
        val params = HashMap<String, Any?>()
        val deviceInfo = DeviceInfo.getInstance()
        val macAddress = deviceInfo.macAddress
        // mac carries the address with colons stripped and mac1 carries it as read:
        // AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF and AA:BB:CC:DD:EE:FF.
        params["mac"] = macAddress.replace(":", "")
        params["mac1"] = macAddress
        params["androidid"] = deviceInfo.getAndroidId(null)
        params["imei"] = deviceInfo.imei
        params["oaid"] = MintsApplication.OAID
        // HarmonyOS devices are reported as android-HarmonyOS and all others as android.
        params["os"] = if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        params["model"] = deviceInfo.model
        params["uuid"] = DeviceUuidFactory().deviceUuid
        params["osversion"] = deviceInfo.osVersion
        params["appversion"] = deviceInfo.appVersion
        RequestManager.getInstance(application).call(apiService.registerDevice(params), object :
            ApiObserver<BaseResponse<Any>>() {
            // No view calls are made here, so a failed registration leaves the screen as it is and
            // loadVipList is never reached.
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
            }

            override fun onNext(response: BaseResponse<Any>) {
                if (isDetached) {
                    return
                }
                if (response.status == 200) {
                    // The chain continues only on success, and loadVipList shows its own loading
                    // indicator.
                    loadVipList(isInstallAlipay)
                }
            }
        })
    }

    fun loadGuestVipList(isInstallAlipay: Boolean) {
        val params = HashMap<String, Any?>()
        // The UUID is converted with toString here, whereas registerDevice puts the deviceUuid
        // value into its map unchanged.
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        RequestManager.getInstance(application).call(apiService.login(params), object :
            ApiObserver<BaseResponse<UserBean>>() {
            override fun onError(e: Throwable) {
                if (isDetached) {
                    return
                }
            }

            override fun onComplete() {
                if (isDetached) {
                    return
                }
            }

            override fun onNext(response: BaseResponse<UserBean>) {
                if (isDetached) {
                    return
                }
                // hideLoading runs here for every reply that reaches the attached view, because
                // onError and onComplete in this observer do nothing besides the detach check.
                view.hideLoading()
                val status: Int = response.status
                val message: String? = response.message
                val userData: UserBean? = response.data
                if (status == 200) {
                    // A 200 reply without user data stops the chain quietly: nothing is saved,
                    // nothing is registered and nothing is shown.
                    if (userData != null) {
                        // The user is saved before registerDevice starts, so it stays stored even
                        // if registration later fails.
                        UserManager.getInstance().saveUser(userData)
                        registerDevice(isInstallAlipay)
                    }
                } else {
                    view.showError(message)
                }
            }
        })
    }
}
