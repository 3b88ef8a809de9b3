package app.net

/**
 * What an HTTP method allows.
 */
object HttpMethodUtils {
    /**
     * The compare is case-sensitive; any other method, POST included, may carry a body.
     */
    fun permitsRequestBody(method: String): Boolean = !(method == "GET" || method == "HEAD")
}
