package app.net

import app.common.HttpUtils
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okio.buffer

class RequestBridgeInterceptor(private val forWebSocket : Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast throws ClassCastException for any other Interceptor.Chain implementation.
        val realChain = chain as RealInterceptorChain
        var exchange = realChain.e()!!
        val request = realChain.g()
        val requestBody = request.body
        // This time is taken before the headers are written and becomes sentRequestAtMillis on
        // every response built below.
        val now = System.currentTimeMillis()

        exchange.writeRequestHeaders(request)

        // This flag keeps the s() call on exchange to at most once across the expect-continue,
        // normal and 100 paths.
        var invokeStartEvent = true
        var networkResponse: Response.Builder? = null
        if (HttpMethodUtils.permitsRequestBody(request.method) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return
            // what we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.f()
                // A null result means the body is written below. A non-null response skips writing
                // it.
                networkResponse = exchange.readResponseHeaders(expectContinue = true)
                exchange.s()
                invokeStartEvent = false
            }
            if (networkResponse == null) {
                // A duplex body's sink is left open, so the body can keep writing after the
                // response starts.
                if (requestBody.isDuplex()) {
                    // Duplex body: flush first and leave the sink open.
                    exchange.f()
                    val bufferedRequestBody = exchange.createRequestBody(request, true).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                } else {
                    // Write the request body and close the sink.
                    val bufferedRequestBody = exchange.createRequestBody(request, false).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                    bufferedRequestBody.close()
                }
            } else {
                exchange.o()
                if (!exchange.h().u()) {
                    // If the "Expect: 100-continue" expectation wasn't met on a non-multiplexed
                    // connection, prevent the connection from being reused.
                    exchange.n()
                }
            }
        } else {
            exchange.o()
        }

        // This step is skipped for duplex bodies.
        if (requestBody == null || !requestBody.isDuplex()) {
            exchange.e()
        }
        if (networkResponse == null) {
            // The !! throws NullPointerException if no headers are returned here.
            networkResponse = exchange.readResponseHeaders(expectContinue = false)!!
            if (invokeStartEvent) {
                exchange.s()
                invokeStartEvent = false
            }
        }
        var response = networkResponse
            .request(request)
            .handshake(exchange.h().handshake())
            .sentRequestAtMillis(now)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code

        // Handle a 100 Continue response.
        if (code == 100) {
            // Read the actual response now.
            networkResponse = exchange.readResponseHeaders(expectContinue = false)!!
            if (invokeStartEvent) {
                exchange.s()
            }

            response = networkResponse
                .request(request)
                .handshake(exchange.h().handshake())
                .sentRequestAtMillis(now)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()

            // The code is re-read so that the checks below see the final status, not 100.
            code = response.code
        }

        exchange.r(response)

        // A 101 without forWebSocket takes the normal branch through p().
        val bodyList = if (forWebSocket && code == 101) {
            // Connection is upgrading; give the response an empty, non-null body.
            response.newBuilder()
                .body(HttpUtils.EMPTY_RESPONSE_BODY)
                .build()
        } else {
            response.newBuilder()
                .body(exchange.p(response))
                .build()
        }

        // A close header on either the request or the response is enough.
        if ("close".equals(bodyList.request.header("Connection"), ignoreCase = true) ||
            "close".equals(bodyList.header("Connection"), ignoreCase = true)
        ) {
            exchange.n()
        }

        // 204 and 205 responses carry no body. A length of -1 (unknown) passes this check, while a
        // length of 10 throws.
        if ((code == 204 || code == 205) && (bodyList?.body?.contentLength() ?: -1L) > 0L) {
            throw ProtocolException(
                "HTTP $code had non-zero Content-Length: ${bodyList.body?.contentLength()}"
            )
        }
        return bodyList;
    }
}
