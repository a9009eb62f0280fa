package web

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * A server on 127.0.0.1 that WebService is pointed at: it keeps each request's JSON and answers
 * with the given status and body, one pair a request.
 */
class TestServer(vararg answers: Pair<Int, String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<JsonObject>()
    private val pending = ArrayDeque(answers.toList())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/uml") { exchange ->
            requests.add(Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject)
            val (status, body) = pending.removeFirst()
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("server.url", "http://127.0.0.1:${server.address.port}")
    }

    override fun close() = server.stop(0)
}
