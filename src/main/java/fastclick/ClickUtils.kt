package fastclick

/**
 * Refuses a second click on the same view within a second of the first.
 */
object ClickUtils {
    private const val WINDOW_MS = 1000L
    private var lastId: Int? = null
    private var lastTime = 0L

    /** True for a click that comes too soon after the last one on the same view id. */
    @JvmStatic
    fun isFastClick(id: Int?): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        // A different id always passes. A null id counts as the same view as a previous null.
        val fast = id == lastId && now - lastTime < WINDOW_MS
        if (!fast) {
            // Only accepted clicks move the window, so repeated taps stay refused until a second
            // after the last accepted one.
            lastId = id
            lastTime = now
        }
        return fast
    }
}
