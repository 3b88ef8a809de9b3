package views

/**
 * The guide screen, which GuidePresenter signs in as a guest.
 */
interface GuideView
