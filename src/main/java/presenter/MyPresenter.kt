package presenter

/**
 * The "My" tab's presenter: the same user and VIP state as Home's.
 */
class MyPresenter : HomePresenter()
