package app.net

import java.io.IOException
import java.net.Socket
import okhttp3.Handshake
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import okio.sink
import okio.source

/**
 * One HTTP/1.1 request and its response on an open socket, in the steps that
 * RequestBridgeInterceptor takes.
 */
class Exchange(socket: Socket) {
    private val sink = socket.sink().buffer()
    private val source = socket.source().buffer()
    private val connection = ExchangeConnection()

    fun writeRequestHeaders(request: Request) {
        val url = request.url
        // The request line carries only path and query, e.g. "/a/b?x=1".
        val target = url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
        sink.writeUtf8("${request.method} $target HTTP/1.1\r\n")
        // Host always names the port, e.g. "example.com:443"; a Host header of the request wins.
        if (request.header("Host") == null) sink.writeUtf8("Host: ${url.host}:${url.port}\r\n")
        val body = request.body
        if (body != null) {
            // Content-Type and Content-Length come from the body only where the request lacks
            // them; a length of -1 (unknown) writes none.
            if (request.header("Content-Type") == null) body.contentType()?.let { sink.writeUtf8("Content-Type: $it\r\n") }
            if (request.header("Content-Length") == null && body.contentLength() >= 0) {
                sink.writeUtf8("Content-Length: ${body.contentLength()}\r\n")
            }
        }
        // The request's own headers follow the derived ones.
        for ((name, value) in request.headers) sink.writeUtf8("$name: $value\r\n")
        // The blank line ends the headers; any body then goes through createRequestBody.
        sink.writeUtf8("\r\n")
    }

    /** The sink for the request body; closing it leaves the socket open. */
    fun createRequestBody(request: Request, duplex: Boolean): Sink = object : ForwardingSink(sink) {
        // Flushes instead of closing, so the socket stays open for the response.
        override fun close() = sink.flush()
    }

    /** Flushes the request. */
    fun f() = sink.flush()

    /** Finishes the request. */
    fun e() = sink.flush()

    /** Marks a request sent without a body. */
    fun o() {}

    /** Marks the start of the response headers. */
    fun s() {}

    /** Marks the end of the response headers. */
    fun r(response: Response) {}

    /** The connection may carry no further exchange. */
    fun n() {
        connection.noNewExchanges = true
    }

    fun h(): ExchangeConnection = connection

    /** The status line and headers, or null for a 100 Continue awaited with expectContinue. */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        val statusLine = source.readUtf8LineStrict()
        // "HTTP/1.1 200 OK" gives three parts; a message with spaces stays whole in the third.
        val parts = statusLine.split(' ', limit = 3)
        val code = parts.getOrNull(1)?.toIntOrNull() ?: throw IOException("Unexpected status line: $statusLine")
        val headers = Headers.Builder()
        while (true) {
            val line = source.readUtf8LineStrict()
            if (line.isEmpty()) break
            headers.add(line)
        }
        // The headers are read first, so the next read starts at the final status line.
        if (expectContinue && code == 100) return null
        return Response.Builder()
            .protocol(Protocol.get(parts[0].lowercase()))
            .code(code)
            .message(parts.getOrElse(2) { "" })
            .headers(headers.build())
    }

    /** Reads the response body, by its length, in chunks, or to the end of the stream. */
    fun p(response: Response): ResponseBody {
        val body = Buffer()
        val length = response.header("Content-Length")?.toLongOrNull()
        when {
            "chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true) -> {
                while (true) {
                    // Each chunk opens with its size in hex, extensions after ';' dropped:
                    // "1a;x=y" means 26 bytes.
                    val size = source.readUtf8LineStrict().substringBefore(';').trim().toLong(16)
                    if (size == 0L) {
                        // Skips trailer lines up to the blank line that ends the body.
                        while (source.readUtf8LineStrict().isNotEmpty()) Unit
                        break
                    }
                    source.readFully(body, size)
                    // The line break after each chunk's data.
                    source.readUtf8LineStrict()
                }
            }
            // Without chunked encoding, Content-Length bytes are read, and a short stream throws
            // EOFException; with neither, everything up to the end of the stream is read.
            length != null -> source.readFully(body, length)
            else -> source.readAll(body)
        }
        return body.readByteArray().toResponseBody(response.header("Content-Type")?.toMediaTypeOrNull())
    }

    /** The connection that an Exchange runs on: HTTP/1.1, one exchange at a time. */
    class ExchangeConnection {
        var noNewExchanges = false

        /** Whether the connection carries several exchanges at once. */
        fun u(): Boolean = false

        fun handshake(): Handshake? = null
    }
}
