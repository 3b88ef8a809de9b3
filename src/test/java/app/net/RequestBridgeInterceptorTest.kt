/*
 * Sends a POST through a chain holding only RequestBridgeInterceptor, over a socket opened
 * straight to MockWebServer. It then checks the response the chain returns and the request the
 * server recorded.
 */
package app.net

import java.net.Socket
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Runs in Robolectric's sandbox, as every test here does: android.os.Build is only usable there.
@RunWith(RobolectricTestRunner::class)
class RequestBridgeInterceptorTest {

    @Test
    fun sendsTheRequestAndReturnsTheServersResponse() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(201).setBody("saved").addHeader("Content-Type", "text/plain"))
            server.start()
            val request = Request.Builder()
                .url(server.url("/orders?id=7"))
                .post("{\"a\":1}".toRequestBody("application/json".toMediaType()))
                .build()

            Socket(server.hostName, server.port).use { socket ->
                val chain = RealInterceptorChain(listOf(RequestBridgeInterceptor(false)), 0, request, Exchange(socket))
                val response = chain.proceed(request)

                assertEquals(201, response.code)
                assertEquals("saved", response.body!!.string())
                // The response must carry the same Request object that went in.
                assertEquals(request, response.request)
            }
            val recorded = server.takeRequest()
            assertEquals("POST", recorded.method)
            assertEquals("/orders?id=7", recorded.path)
            assertEquals("{\"a\":1}", recorded.body.readUtf8())
        }
    }
}
