/*
 * Stand-in for the native core's proxy probes (ProxyProber's checks, reached through the VPN
 * service): each runs through the named proxy's chain, which this stand-in forwards directly, so
 * the checks reach their targets from this machine. Targets are settings: meow.probe.download,
 * meow.probe.upload (URLs), meow.probe.udp (host:port of a DNS server, default this machine's
 * resolver) and meow.probe.stun (comma-separated STUN host:port list).
 */
package io.github.evrolix.meow.core

import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object Probes {

    private val running = ConcurrentHashMap<Long, MutableList<AutoCloseable>>()

    fun run(engine: Engine?, id: Long, proxy: String, method: String, argument: String): String {
        val e = engine ?: return error("the engine is not running", "failed")
        if (proxy.isNotEmpty() && e.typeOf(proxy) == null) return error("proxy $proxy not found", "failed")
        val leaf = if (proxy.isEmpty()) "DIRECT" else e.chainOf(proxy).first()
        if (e.typeOf(leaf) == "Reject") return error("$leaf rejects every connection", "failed")
        val udp = e.udpOf(leaf)
        val open = java.util.Collections.synchronizedList(mutableListOf<AutoCloseable>())
        running[id] = open
        return try {
            when (method) {
                "http-get" -> http(URL(argument), open, null).let { (status, body) ->
                    buildJsonObject { put("status", status); put("body", String(body)) }
                }
                "download" -> transfer(URL(property("meow.probe.download", "https://speed.cloudflare.com/__down?bytes=10000000")), open, null)
                "upload" -> transfer(URL(property("meow.probe.upload", "https://speed.cloudflare.com/__up")), open, ByteArray(4 shl 20))
                "udp-latency" -> if (!udp) unsupported(leaf) else udpLatency(open)
                "nat" -> if (!udp) unsupported(leaf) else nat(open)
                else -> return error("unknown probe $method", "failed")
            }.toString().also { e.log("info", "probe $method via $proxy done") }
        } catch (x: SocketTimeoutException) {
            error("$method timed out", "timeout")
        } catch (x: Exception) {
            error(if (running[id] == null) "cancelled" else "$method failed: ${x.message}", "failed")
        } finally {
            running.remove(id)
        }
    }

    fun cancel(id: Long) {
        running.remove(id)?.toList()?.forEach { runCatching { it.close() } }
    }

    private fun error(text: String, code: String) = buildJsonObject { put("error", text); put("code", code) }.toString()

    private fun unsupported(leaf: String): JsonObject =
        buildJsonObject { put("error", "$leaf does not carry UDP"); put("code", "udp-unsupported") }

    private fun property(name: String, default: String) = System.getProperty(name) ?: default

    private fun http(url: URL, open: MutableList<AutoCloseable>, upload: ByteArray?): Pair<Int, ByteArray> {
        val c = url.openConnection(Proxy.NO_PROXY) as HttpURLConnection
        open.add(AutoCloseable { c.disconnect() })
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        if (upload != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setFixedLengthStreamingMode(upload.size)
            c.outputStream.use { it.write(upload) }
        }
        val status = c.responseCode
        val body = (if (status >= 400) c.errorStream else c.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
        return status to body
    }

    private fun transfer(url: URL, open: MutableList<AutoCloseable>, upload: ByteArray?): JsonObject {
        val begin = System.nanoTime()
        val (status, body) = http(url, open, upload)
        if (status !in 200..299) throw java.io.IOException("$url returned HTTP $status")
        val ms = ((System.nanoTime() - begin) / 1_000_000).coerceAtLeast(1)
        return buildJsonObject { put("bytes", (upload?.size ?: body.size).toLong()); put("ms", ms) }
    }

    /** Round trip of one DNS query over UDP to the configured server or this machine's resolver. */
    private fun udpLatency(open: MutableList<AutoCloseable>): JsonObject {
        val target = System.getProperty("meow.probe.udp")?.let(::address)
            ?: File("/etc/resolv.conf").takeIf { it.canRead() }?.readLines()
                ?.firstOrNull { it.trim().startsWith("nameserver") }?.trim()?.split(Regex("\\s+"))?.getOrNull(1)
                ?.let { InetSocketAddress(it, 53) }
            ?: throw java.io.IOException("no DNS server to probe")
        DatagramSocket().use { socket ->
            open.add(socket)
            socket.soTimeout = 5_000
            val txid = Random.nextInt(0x10000)
            // Header (id, recursion desired, one question), the root name, type NS, class IN.
            val query = ByteBuffer.allocate(17).putShort(txid.toShort()).putShort(0x0100).putShort(1)
                .putShort(0).putShort(0).putShort(0).put(0).putShort(2).putShort(1).array()
            val begin = System.nanoTime()
            socket.send(DatagramPacket(query, query.size, target))
            val answer = DatagramPacket(ByteArray(512), 512)
            do socket.receive(answer) while (ByteBuffer.wrap(answer.data).short.toInt() and 0xffff != txid)
            return buildJsonObject { put("ms", ((System.nanoTime() - begin) / 1_000_000).coerceAtLeast(1)) }
        }
    }

    /**
     * Asks each STUN server for this socket's mapped address (RFC 5389 binding). The same mapping
     * from two servers means endpoint-independent mapping; a different one, dependent on the
     * destination. Filtering is the RFC 5780 test against the first server that names an
     * OTHER-ADDRESS: an answer from its other IP and port means endpoint-independent, else one
     * from its other port address-dependent, else address-and-port-dependent; without such a
     * server, unknown.
     */
    private fun nat(open: MutableList<AutoCloseable>): JsonObject {
        val servers = property("meow.probe.stun", "stun.l.google.com:19302,stun1.l.google.com:19302")
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }
        DatagramSocket().use { socket ->
            open.add(socket)
            socket.soTimeout = 3_000
            val answers = servers.mapNotNull { server -> runCatching { binding(socket, address(server)) }.getOrNull()?.let { server to it } }
            if (answers.isEmpty()) throw SocketTimeoutException("no STUN server answered")
            val mapped = answers.map { it.first to it.second.first }
            val distinct = mapped.map { it.second }.distinct()
            val mapping = when {
                mapped.size < 2 -> "unknown"
                distinct.size == 1 -> "endpoint-independent"
                else -> "dependent"
            }
            val tested = answers.firstOrNull { it.second.second != null }?.let { address(it.first) }
            fun answered(change: Int) = try { binding(socket, tested!!, change); true } catch (x: SocketTimeoutException) { false }
            val filtering = when {
                tested == null -> "unknown"
                answered(CHANGE_IP or CHANGE_PORT) -> "endpoint-independent"
                answered(CHANGE_PORT) -> "address-dependent"
                else -> "address-and-port-dependent"
            }
            return buildJsonObject {
                put("mapping", mapping)
                put("filtering", filtering)
                put("mapped", mapped[0].second)
                put("server", mapped[0].first)
            }
        }
    }

    /** This socket's mapped address and the server's OTHER-ADDRESS, if named; [change] asks it to answer from elsewhere. */
    private fun binding(socket: DatagramSocket, server: InetSocketAddress, change: Int = 0): Pair<String, InetSocketAddress?> {
        val txid = Random.nextBytes(12)
        val request = ByteBuffer.allocate(if (change == 0) 20 else 28).putShort(1).putShort(if (change == 0) 0 else 8)
            .putInt(MAGIC).put(txid).apply { if (change != 0) putShort(0x0003).putShort(4).putInt(change) }.array()
        socket.send(DatagramPacket(request, request.size, server))
        val packet = DatagramPacket(ByteArray(1024), 1024)
        while (true) {
            socket.receive(packet)
            val b = ByteBuffer.wrap(packet.data, 0, packet.length)
            if (b.short.toInt() != 0x0101) continue
            val length = b.short.toInt()
            b.int
            val id = ByteArray(12).also { b.get(it) }
            if (!id.contentEquals(txid)) continue
            var mapped: String? = null
            var other: InetSocketAddress? = null
            while (b.position() < 20 + length) {
                val type = b.short.toInt() and 0xffff
                val len = b.short.toInt()
                val start = b.position()
                // XOR-MAPPED-ADDRESS, MAPPED-ADDRESS; OTHER-ADDRESS, CHANGED-ADDRESS (its RFC 3489 name).
                if (type == 0x0020 || type == 0x0001 || type == 0x802C || type == 0x0005) {
                    b.get()
                    val family = b.get().toInt()
                    val xor = type == 0x0020
                    val port = (b.short.toInt() and 0xffff) xor (if (xor) MAGIC ushr 16 else 0)
                    val raw = ByteArray(if (family == 1) 4 else 16).also { b.get(it) }
                    if (xor) for (i in raw.indices) raw[i] = (raw[i].toInt() xor (if (i < 4) MAGIC ushr (24 - 8 * i) else txid[i - 4].toInt())).toByte()
                    val ip = InetAddress.getByAddress(raw)
                    if (type == 0x802C || type == 0x0005) other = InetSocketAddress(ip, port)
                    else if (mapped == null) mapped = if (family == 1) "${ip.hostAddress}:$port" else "[${ip.hostAddress}]:$port"
                }
                b.position(start + ((len + 3) and 3.inv()))
            }
            return (mapped ?: throw java.io.IOException("STUN answer without a mapped address")) to other
        }
    }

    private fun address(hostPort: String) =
        InetSocketAddress(hostPort.substringBeforeLast(':').removeSurrounding("[", "]"), hostPort.substringAfterLast(':').toInt())

    private const val MAGIC = 0x2112A442
    private const val CHANGE_IP = 0x04
    private const val CHANGE_PORT = 0x02
}
