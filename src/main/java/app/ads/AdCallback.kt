package app.ads

/**
 * What a splash ad tells the screen that shows it: closed (or skipped), or failed to show.
 */
interface AdCallback {
    /**
     * Also called when the user skips the ad.
     */
    fun onAdClosed()

    fun onAdFailed()
}
