/*
 * Stand-in for the native engine's controller: a small HTTP/1.1 server on loopback (one request
 * per connection) that serves the engine's state as JSON and takes its commands, authorised with
 * the secret the engine was started with. Its address is the system property meow.controller,
 * else 127.0.0.1:9090; port 0 takes a free port and writes the chosen address back.
 */
package io.github.evrolix.meow.core

import java.io.BufferedInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class Controller(private val engine: Engine) : AutoCloseable {

    private val server: ServerSocket
    val address: String

    init {
        val configured = System.getProperty("meow.controller") ?: "127.0.0.1:9090"
        val host = configured.substringBeforeLast(':')
        server = ServerSocket(configured.substringAfterLast(':').toInt(), 50, InetAddress.getByName(host))
        address = "$host:${server.localPort}"
        System.setProperty("meow.controller", address)
    }

    fun start() {
        Thread({
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                Thread({ socket.use { serve(it) } }, "controller-conn").apply { isDaemon = true }.start()
            }
        }, "controller").apply { isDaemon = true }.start()
    }

    override fun close() = server.close()

    private class Reply(val status: Int, val body: JsonElement?)

    private fun serve(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        val out = socket.getOutputStream()
        val request = readHead(input) ?: return
        val (method, target) = request.first.split(' ').let { it[0] to it.getOrElse(1) { "/" } }
        val headers = request.second
        val body = headers["content-length"]?.toIntOrNull()?.let { String(input.readNBytes(it)) }.orEmpty()
        val path = target.substringBefore('?').split('/').filter { it.isNotEmpty() }.map { decode(it) }
        val query = target.substringAfter('?', "").split('&').filter { it.contains('=') }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
        if (engine.secret.isNotEmpty() && headers["authorization"] != "Bearer ${engine.secret}") {
            return write(out, Reply(401, message("Unauthorized")))
        }
        if (method == "GET" && path == listOf("logs")) {
            val queue = LinkedBlockingQueue<JsonObject>()
            engine.logSinks.add(queue)
            return try { stream(out) { queue.poll(1, TimeUnit.SECONDS) } } finally { engine.logSinks.remove(queue) }
        }
        if (method == "GET" && path == listOf("traffic")) return traffic(out)
        val reply = try {
            route(method, path, query, body)
        } catch (e: Exception) {
            Reply(500, message(e.message ?: e.toString()))
        }
        write(out, reply)
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: String): Reply {
        val e = engine
        val ok = Reply(204, null)
        return when {
            path == listOf("version") -> Reply(200, buildJsonObject { put("version", MeowCore.VERSION) })
            path == listOf("configs") && method == "GET" -> Reply(200, buildJsonObject {
                put("mode", e.mode); put("mixed-port", e.mixed.port)
            })
            path == listOf("configs") && method == "PATCH" -> {
                val mode = json(body)["mode"]?.jsonPrimitive?.content?.lowercase()
                if (mode !in setOf("rule", "global", "direct")) return Reply(400, message("unknown mode $mode"))
                e.mode = mode!!
                e.log("info", "mode set to $mode")
                ok
            }
            path == listOf("proxies") -> {
                val names = listOf("GLOBAL", "DIRECT", "REJECT") + e.config.proxies.keys + e.config.groups.keys
                Reply(200, buildJsonObject { put("proxies", JsonObject(names.associateWith { e.proxyJson(it) })) })
            }
            path.size >= 2 && path[0] == "proxies" && e.typeOf(path[1]) == null -> Reply(404, message("proxy not found"))
            path.size == 2 && path[0] == "proxies" && method == "GET" -> Reply(200, e.proxyJson(path[1]))
            path.size == 2 && path[0] == "proxies" && method == "PUT" -> {
                val member = json(body)["name"]?.jsonPrimitive?.content.orEmpty()
                e.select(path[1], member)?.let { Reply(400, message(it)) } ?: ok
            }
            path.size == 2 && path[0] == "proxies" && method == "DELETE" -> ok.also { e.unpin(path[1]) }
            path.size == 3 && path[0] == "proxies" && path[2] == "delay" -> {
                val timeout = query["timeout"]?.toIntOrNull() ?: 5000
                val url = query["url"] ?: return Reply(400, message("url is required"))
                try {
                    e.delay(path[1], url, timeout)?.let { Reply(200, buildJsonObject { put("delay", it) }) }
                        ?: Reply(504, message("Timeout"))
                } catch (x: Exception) {
                    Reply(503, message("An error occurred in the delay test: ${x.message}"))
                }
            }
            path == listOf("rules") -> Reply(200, buildJsonObject {
                put("rules", JsonArray(e.config.rules.map { r ->
                    buildJsonObject { put("type", r.type); put("payload", r.payload); put("proxy", r.target) }
                }))
            })
            path == listOf("providers", "rules") -> Reply(200, buildJsonObject {
                put("providers", JsonObject(e.config.providers.keys.associateWith { e.providerJson(it) }))
            })
            path.size == 3 && path[0] == "providers" && path[1] == "rules" && method == "PUT" -> {
                if (path[2] !in e.config.providers) return Reply(404, message("rule provider not found"))
                try { e.updateProvider(path[2]); ok } catch (x: Exception) { Reply(503, message(x.message ?: "update failed")) }
            }
            path == listOf("connections") && method == "GET" -> Reply(200, buildJsonObject {
                put("downloadTotal", e.download.get()); put("uploadTotal", e.upload.get())
                put("connections", JsonArray(e.connections.values.sortedBy { it.start }.map(::connJson)))
            })
            path == listOf("connections") && method == "DELETE" -> ok.also {
                e.connections.values.toList().forEach { it.close("closed by request") }
            }
            path.size == 2 && path[0] == "connections" && method == "DELETE" -> {
                val conn = e.connections[path[1]] ?: return Reply(404, message("connection not found"))
                conn.close("closed by request"); ok
            }
            path.size == 3 && path[0] == "connections" && path[2] == "notes" -> {
                val conn = e.connections[path[1]] ?: e.closedConn(path[1]) ?: return Reply(404, message("connection not found"))
                Reply(200, buildJsonObject {
                    put("closed", conn.isClosed)
                    put("notes", JsonArray(conn.notes.map { (t, k, text) ->
                        buildJsonObject { put("time", t); put("kind", k); put("text", text) }
                    }))
                })
            }
            path == listOf("dns", "query") -> {
                val name = query["name"] ?: return Reply(400, message("name is required"))
                val ips = e.resolve(name)
                Reply(200, JsonArray(if (ips.isEmpty()) emptyList() else listOf(buildJsonObject {
                    put("name", name); put("ips", JsonArray(ips.map { JsonPrimitive(it) }))
                })))
            }
            path == listOf("traffic", "proxies") -> Reply(200, JsonObject(e.policyBytes.mapValues { (_, v) ->
                buildJsonObject { put("upload", v.first.get()); put("download", v.second.get()) }
            }))
            else -> Reply(404, message("not found"))
        }
    }

    private fun connJson(c: Engine.Conn): JsonObject = buildJsonObject {
        put("id", c.id)
        put("metadata", buildJsonObject {
            put("network", "tcp"); put("type", c.type)
            put("sourceIP", c.source.address.hostAddress); put("sourcePort", c.source.port.toString())
            put("destinationIP", c.destinationIp); put("destinationPort", c.port.toString())
            put("host", if (c.host.any { it.isLetter() } && !c.host.contains(':')) c.host else "")
        })
        put("upload", c.up.get()); put("download", c.down.get()); put("start", c.start)
        put("chains", JsonArray(c.chains.map { JsonPrimitive(it) }))
        put("rule", c.rule); put("rulePayload", c.payload)
    }

    /** Writes one JSON line per item [next] gives, until the client goes away or the engine stops. */
    private fun stream(out: OutputStream, next: () -> JsonObject?) {
        try {
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            while (!server.isClosed) {
                val item = next() ?: continue
                out.write("$item\n".toByteArray())
                out.flush()
            }
        } catch (_: Exception) {
        }
    }

    private fun traffic(out: OutputStream) {
        var up = engine.upload.get()
        var down = engine.download.get()
        stream(out) {
            Thread.sleep(1000)
            val u = engine.upload.get()
            val d = engine.download.get()
            buildJsonObject { put("up", u - up); put("down", d - down); put("upTotal", u); put("downTotal", d) }
                .also { up = u; down = d }
        }
    }

    private fun write(out: OutputStream, reply: Reply) {
        val bytes = reply.body?.toString()?.toByteArray() ?: ByteArray(0)
        val head = "HTTP/1.1 ${reply.status} ${if (reply.status < 300) "OK" else "Error"}\r\n" +
            "Content-Type: application/json\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n"
        out.write(head.toByteArray())
        out.write(bytes)
        out.flush()
    }

    private fun message(text: String) = buildJsonObject { put("message", text) }

    private fun json(body: String): JsonObject = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrDefault(JsonObject(emptyMap()))

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    companion object {
        /** Reads a request line and headers (names lower-cased); null when the peer sent none. */
        fun readHead(input: InputStream): Pair<String, Map<String, String>>? {
            val first = readLine(input)?.takeIf { it.isNotEmpty() } ?: return null
            val headers = LinkedHashMap<String, String>()
            while (true) {
                val line = readLine(input) ?: break
                if (line.isEmpty()) break
                headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
            }
            return first to headers
        }

        fun readLine(input: InputStream): String? {
            val sb = StringBuilder()
            while (true) {
                val c = try { input.read() } catch (e: SocketTimeoutException) { return null }
                if (c < 0) return if (sb.isEmpty()) null else sb.toString()
                if (c == '\n'.code) return sb.toString().removeSuffix("\r")
                sb.append(c.toChar())
            }
        }
    }
}
