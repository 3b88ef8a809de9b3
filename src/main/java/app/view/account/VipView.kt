package app.view.account

import com.syvafen.filecleaner.mvp.model.VipBean
import com.syvafen.filecleaner.mvp.model.WxPayParamBean

/**
 * What VipPresenter shows on the VIP screen.
 */
interface VipView {
    fun showLoading(msg: String)

    fun hideLoading()

    /**
     * msg may be null.
     */
    fun showError(msg: String?)

    fun showVipData(data: VipBean)

    /** The pay parameters of a new order, for the channel that they were asked for. */
    fun onPayParams(payChannel: String, paramsBean: WxPayParamBean)

    /** The server confirmed the order as paid; z is what the pay SDK said. */
    fun onPayResult(z: Boolean)
}
