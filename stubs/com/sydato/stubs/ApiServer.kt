// Stand-in for the API server, which can't be had: a small in-memory server on JDK's
// com.sun.net.httpserver with only the endpoints the app calls (README says how to start it).
// Capacity-limited sessions take registrations up to their capacity, then a waitlist; giving a
// place up moves the first on the waitlist in.
package com.sydato.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(port: Int, private val capacities: Map<Long, Int>) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val registered = HashMap<Pair<String, Long>, MutableList<Long>>()
    private val waitlists = HashMap<Pair<String, Long>, MutableList<Long>>()
    private val posts = HashMap<Pair<String, Long>, MutableList<JsonObject>>()

    val port: Int
        get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            exchange.use { answer(it) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    fun register(guide: String, eventId: Long, attendeeId: Long): String {
        val places = registered.getOrPut(guide to eventId) { ArrayList() }
        val waitlist = waitlists.getOrPut(guide to eventId) { ArrayList() }
        return when {
            attendeeId in places -> REGISTERED
            attendeeId in waitlist -> WAITLISTED
            places.size < (capacities[eventId] ?: Int.MAX_VALUE) -> REGISTERED.also { places.add(attendeeId) }
            else -> WAITLISTED.also { waitlist.add(attendeeId) }
        }
    }

    @Synchronized
    fun unregister(guide: String, eventId: Long, attendeeId: Long): String {
        val places = registered.getOrPut(guide to eventId) { ArrayList() }
        val waitlist = waitlists.getOrPut(guide to eventId) { ArrayList() }
        if (places.remove(attendeeId) && waitlist.isNotEmpty()) places.add(waitlist.removeAt(0))
        waitlist.remove(attendeeId)
        return "removed"
    }

    @Synchronized
    private fun registrations(guide: String, attendeeId: Long): String =
            (registered.filter { it.key.first == guide && attendeeId in it.value }.map { registration(it.key.second, REGISTERED) } +
                    waitlists.filter { it.key.first == guide && attendeeId in it.value }.map { registration(it.key.second, WAITLISTED) })
                    .joinToString(",", "[", "]")

    @Synchronized
    private fun connections(guide: String, attendeeId: Long): String =
            registered.filter { it.key.first == guide && attendeeId in it.value }.map { (key, attendees) ->
                """{"eventId":${key.second},"attendeeIds":${(attendees - attendeeId).joinToString(",", "[", "]")}}"""
            }.joinToString(",", "[", "]")

    private fun registration(eventId: Long, status: String) = """{"eventId":$eventId,"status":"$status"}"""

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val attendee = query["attendeeId"]?.toLongOrNull()
        val event = Regex("/api/guides/([^/]+)/events/(\\d+)/registration").matchEntire(path)
        val attendeePath = Regex("/api/guides/([^/]+)/attendees/(\\d+)/(registrations|schedule-connections)").matchEntire(path)
        val method = exchange.requestMethod
        val feed = Regex("/api/guides/([^/]+)/events/(\\d+)/posts").matchEntire(path)?.let { it.groupValues[1] to it.groupValues[2].toLong() }
        when {
            feed != null && method == "GET" -> send(exchange, 200, synchronized(this) { posts[feed].orEmpty().joinToString(",", "[", "]") })
            feed != null && method == "POST" -> {
                val post = JsonParser().parse(exchange.requestBody.reader().readText()).asJsonObject
                synchronized(this) { posts.getOrPut(feed) { ArrayList() }.add(post) }
                send(exchange, 200, post.toString())
            }
            event != null && attendee != null && method == "POST" ->
                send(exchange, 200, registration(event.groupValues[2].toLong(), register(event.groupValues[1], event.groupValues[2].toLong(), attendee)))
            event != null && attendee != null && method == "DELETE" ->
                send(exchange, 200, registration(event.groupValues[2].toLong(), unregister(event.groupValues[1], event.groupValues[2].toLong(), attendee)))
            attendeePath != null && method == "GET" -> {
                val (guide, id, what) = attendeePath.destructured
                send(exchange, 200, if (what == "registrations") registrations(guide, id.toLong()) else connections(guide, id.toLong()))
            }
            path == "/gdpr-webview/" && attendee != null -> send(exchange, 200,
                    "<html><body><h1>Privacy</h1><p>Attendee $attendee: we keep your schedule to run the event.</p>" +
                            "<button onclick=\"window.close()\">I agree</button></body></html>", "text/html")
            else -> send(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val REGISTERED = "registered"
        const val WAITLISTED = "waitlisted"

        /**
         * Arguments: the port, then each limited session's capacity as eventId=capacity.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val capacities = args.drop(1).associate { it.substringBefore("=").toLong() to it.substringAfter("=").toInt() }
            val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080, capacities).start()
            println("API server stand-in on http://localhost:${server.port}, capacities $capacities")
        }
    }
}
