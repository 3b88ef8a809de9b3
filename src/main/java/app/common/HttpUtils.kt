package app.common

import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Shared HTTP values for app.net.
 */
object HttpUtils {
    /** The body of a response that has none, such as a 101 switching to a web socket. */
    @JvmField
    val EMPTY_RESPONSE_BODY: ResponseBody = ByteArray(0).toResponseBody()
}
