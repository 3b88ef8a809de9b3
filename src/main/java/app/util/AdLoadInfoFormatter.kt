package app.util

/**
 * An ad SDK's load attempts as one log line.
 */
object AdLoadInfoFormatter {
    /**
     * Null gives an empty string; items join by their toString.
     */
    @JvmStatic
    fun format(list: List<*>?): String = list?.joinToString("; ") ?: ""
}
