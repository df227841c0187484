// Stand-in for the app's outside servers (RBM, news feeds, PBS Media Manager and TV schedule, Triton):
// one small HTTP server on 127.0.0.1 that routes by path and query over the data files in stubs/data.
package com.calravel.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubRequest(val method: String, val path: String, val query: Map<String, String>, // repeated keys joined by ','
    val body: String, val headers: Map<String, String>)

class StubReply(val status: Int, val type: String, val body: ByteArray) {
    constructor(status: Int, type: String, text: String) : this(status, type, text.toByteArray())
}

object StubServer {
    const val PORT = 18089
    val data = File("stubs/data")
    private val routes = linkedMapOf<String, (StubRequest) -> StubReply?>()
    private var server: HttpServer? = null

    /** Handles requests whose path starts with [prefix]; a null reply is a 404. */
    fun route(prefix: String, handler: (StubRequest) -> StubReply?) {
        routes[prefix] = handler
    }

    fun file(name: String, type: String): StubReply? =
        File(data, name).takeIf { it.isFile }?.let { StubReply(200, type, it.readBytes()) }

    @Synchronized
    fun start() {
        if (server != null) return
        Routes.install()
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
        } catch (e: BindException) {
            return // already serving, from another class loader of the same test run
        }.apply {
            createContext("/") { ex ->
                val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.map {
                    val kv = it.split('=', limit = 2)
                    URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
                }.groupBy({ it.first }, { it.second }).mapValues { it.value.joinToString(",") }
                val request = StubRequest(ex.requestMethod, ex.requestURI.path, query,
                    ex.requestBody.readBytes().toString(Charsets.UTF_8),
                    ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() })
                val reply = routes.entries.filter { request.path.startsWith(it.key) }
                    .maxByOrNull { it.key.length }?.value?.invoke(request)
                    ?: StubReply(404, "text/plain", "not found")
                ex.responseHeaders.add("Content-Type", reply.type)
                ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                ex.responseBody.use { it.write(reply.body) }
            }
            start()
        }
    }
}
