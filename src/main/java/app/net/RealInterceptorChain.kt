/*
 * Runs a list of OkHttp interceptors in order over a single Exchange. Each chain object is
 * immutable and holds an index into the list. proceed builds the next chain and hands it to the
 * interceptor at the current index. The with*Timeout calls return copies that keep the same index.
 * connection() and call() are not backed by anything.
 */
package app.net

import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * An OkHttp interceptor chain over one Exchange: each proceed() hands the request to the next
 * interceptor, the last of which (RequestBridgeInterceptor) talks to the server.
 */
class RealInterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: Request,
    private val exchange: Exchange?,
    private val connectTimeout: Int = 10_000,
    private val readTimeout: Int = 10_000,
    private val writeTimeout: Int = 10_000
) : Interceptor.Chain {

    /** The exchange that carries this chain's request. */
    fun e(): Exchange? = exchange

    /** The request of this chain. */
    fun g(): Request = request

    override fun request(): Request = request

    override fun proceed(request: Request): Response {
        // An interceptor at the end of the list that still calls proceed throws
        // IllegalStateException here.
        check(index < interceptors.size) { "no interceptor left to proceed to" }
        // The next chain carries the request it was given, which may differ from this chain's own,
        // and keeps the exchange and all three timeouts.
        val next = RealInterceptorChain(interceptors, index + 1, request, exchange, connectTimeout, readTimeout, writeTimeout)
        // With three interceptors, proceed on the index-0 chain runs interceptors[0] with an
        // index-1 chain. That interceptor's proceed then runs interceptors[1], and so on.
        return interceptors[index].intercept(next)
    }

    /**
     * No Connection object is exposed; callers must handle null.
     */
    override fun connection(): Connection? = null

    override fun call(): Call = throw UnsupportedOperationException("this chain has no Call")

    override fun connectTimeoutMillis(): Int = connectTimeout

    /**
     * Returns a copy at the same index, with the timeout converted to milliseconds. For example, 5
     * SECONDS becomes 5000.
     */
    override fun withConnectTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        RealInterceptorChain(interceptors, index, request, exchange, unit.toMillis(timeout.toLong()).toInt(), readTimeout, writeTimeout)

    override fun readTimeoutMillis(): Int = readTimeout

    override fun withReadTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        RealInterceptorChain(interceptors, index, request, exchange, connectTimeout, unit.toMillis(timeout.toLong()).toInt(), writeTimeout)

    override fun writeTimeoutMillis(): Int = writeTimeout

    override fun withWriteTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        RealInterceptorChain(interceptors, index, request, exchange, connectTimeout, readTimeout, unit.toMillis(timeout.toLong()).toInt())
}
