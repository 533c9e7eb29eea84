// Stands in for the parking back end: a small HTTP server on the loopback interface (a free port),
// state in memory, answering the calls of the app's API service interfaces. Each service has its
// routes in a class of its own (AccountRoutes, ...). What a real back end would mail or text
// (sign-in codes) goes to the log.
package io.parking.server

import com.google.gson.Gson
import io.parking.core.data.api.apiGson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class StubServer : AutoCloseable {
    val gson: Gson = apiGson
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = mutableListOf<Route>()

    val account = AccountRoutes(this)
    val config = ConfigRoutes(this)
    val payments = PaymentRoutes(this)
    val wallets = WalletRoutes(this)
    val zones = ZoneRoutes(this)
    val spaces = SpaceRoutes(this)
    val vehicles = VehicleRoutes(this)
    val rates = RateRoutes(this)
    val quotes = QuoteRoutes(this)
    val sessions = SessionRoutes(this)
    val detail = SessionDetailRoutes(this)
    val settings = SettingsRoutes(this)
    val auth = AuthRoutes(this)
    val users = UserRoutes(this)
    val openSessions = OpenSessionRoutes(this)

    /** The base URL to give the app. */
    val url get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    /** Adds a route; `{name}` in [path] matches one path segment, handed to [answer] in order. */
    fun route(method: String, path: String, answer: (Request) -> Any?) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), answer)
    }

    fun log(message: String) = System.err.println("[stub server] $message")

    private fun handle(exchange: HttpExchange) = exchange.use {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/")
        val (code, body) = try {
            val route = routes.firstOrNull { it.method == method && it.path.matches(path) } ?: throw HttpError(404, "no route $method /$path")
            val params = route.path.matchEntire(path)!!.groupValues.drop(1)
            val query = exchange.requestURI.rawQuery?.split("&")?.associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val answer = route.answer(Request(params, exchange.requestBody.reader().readText(), gson, query.orEmpty(), token))
            if (answer == null) 204 to null else 200 to gson.toJson(answer).toByteArray()
        } catch (e: HttpError) {
            log("${e.code} ${e.message}")
            e.code to gson.toJson(mapOf("message" to e.message)).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
    }

    override fun close() = http.stop(0)

    private class Route(val method: String, val path: Regex, val answer: (Request) -> Any?)
}

/** [token]: the signed-in account's token the app sent, if any. */
class Request(
    val params: List<String>, private val body: String, private val gson: Gson, val query: Map<String, String> = emptyMap(),
    val token: String? = null,
) {
    fun <T> body(type: Class<T>): T = gson.fromJson(body, type)
}

class HttpError(val code: Int, message: String) : Exception(message)
