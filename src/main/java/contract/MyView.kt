package contract

/**
 * The "My" tab, which shows the user and the VIP state.
 */
interface MyView : HomeView
