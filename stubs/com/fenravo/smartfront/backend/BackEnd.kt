// Stand-in for the app's own back end, which can't be had here: one loopback server for both of
// ServerConfig's URLs. GET /androidValidator answers 200 when the `hash` header is the Base64
// SHA-256 of one of the app's registered signing certificates, 403 otherwise; POST /push/users
// keeps each device's push registration.
package com.fenravo.smartfront.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class BackEnd(certificates: List<ByteArray>) {
    /** [userToken] is the user's token that updatePushToken links; registerDevice leaves none. */
    data class Registration(val pushToken: String?, val appName: String?, val deviceOs: String?, val userToken: String?)

    private val hashes = certificates.map {
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(it))
    }.toSet()

    /** By deviceId. */
    val registrations = ConcurrentHashMap<String, Registration>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/androidValidator") { exchange ->
            val hash = exchange.requestHeaders.getFirst("hash").orEmpty()
            answer(exchange, if (exchange.requestMethod == "GET" && hash in hashes) 200 else 403)
        }
        createContext("/push/users") { exchange ->
            if (exchange.requestMethod != "POST") return@createContext answer(exchange, 405)
            val fields = exchange.requestBody.reader().readText().split("&").filter { it.contains("=") }.associate {
                val (name, value) = it.split("=", limit = 2)
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            val deviceId = fields["deviceId"] ?: return@createContext answer(exchange, 400)
            val registration = Registration(fields["pushToken"], fields["appName"], fields["deviceOs"], fields["token"])
            registrations[deviceId] = registration
            println("BackEnd: device $deviceId registered: $registration")
            answer(exchange, 200)
        }
    }

    val url: String
        get() = "http://localhost:${server.address.port}/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, status: Int) {
        exchange.sendResponseHeaders(status, -1)
        exchange.close()
    }
}
