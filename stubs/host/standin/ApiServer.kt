/*
 * Stand-in for the platform's API server: a small HTTP server on 127.0.0.1 (a free port) that
 * serves what it is given and keeps each batch posted to it. Starting it points the sdkv3
 * replacement at it.
 */
package standin

import cloud.priravo.sdkv3.PCShared
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer : AutoCloseable {
    /** A POST as the API received it. */
    data class Received(val path: String, val apiKey: String?, val userAgent: String?, val body: String)

    val received: MutableList<Received> = CopyOnWriteArrayList()
    private val served = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val address = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = if (exchange.requestMethod == "POST") {
                val headers = exchange.requestHeaders
                received += Received(path, headers.getFirst("X-Api-Key"), headers.getFirst("User-Agent"), exchange.requestBody.readBytes().decodeToString())
                "{}".toByteArray()
            } else {
                served[path]
            }
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(answer ?: ByteArray(0)) }
        }
        server.start()
        System.setProperty(PCShared.API_PROPERTY, address)
    }

    fun serve(path: String, body: ByteArray) {
        served[path] = body
    }

    fun serve(path: String, body: String) = serve(path, body.toByteArray())

    override fun close() = server.stop(0)
}
