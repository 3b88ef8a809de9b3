package views

/**
 * The refund form.
 */
interface BackCashView {
    fun showToast(msg: String)

    fun onRefundSuccess()
}
