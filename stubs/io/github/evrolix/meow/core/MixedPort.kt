/*
 * Stand-in for the native engine's mixed-port listener: takes HTTP proxy requests (absolute-form
 * GET/POST/...) and CONNECT tunnels on loopback, names the rule and chain that the config's rules
 * pick for the host, and forwards the traffic directly (or refuses it when the chain ends in
 * REJECT), counting the bytes each way until either side ends or the connection is closed.
 */
package io.github.evrolix.meow.core

import java.io.BufferedInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI

internal class MixedPort(private val engine: Engine, port: Int) : AutoCloseable {

    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    fun start() {
        Thread({
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                Thread({ handle(socket) }, "mixed-conn").apply { isDaemon = true }.start()
            }
        }, "mixed-port").apply { isDaemon = true }.start()
    }

    override fun close() = server.close()

    private fun handle(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val out = client.getOutputStream()
        val head = runCatching { Controller.readHead(input) }.getOrNull()
        if (head == null) return client.close()
        val parts = head.first.split(' ')
        val method = parts[0]
        val connect = method == "CONNECT"
        val (host, port, path) = try {
            if (connect) {
                val target = parts[1]
                Triple(target.substringBeforeLast(':').removeSurrounding("[", "]"), target.substringAfterLast(':').toInt(), "")
            } else {
                val uri = URI(parts[1])
                Triple(uri.host!!, if (uri.port > 0) uri.port else 80, (uri.rawPath.ifEmpty { "/" }) + (uri.rawQuery?.let { "?$it" } ?: ""))
            }
        } catch (e: Exception) {
            out.write("HTTP/1.1 400 Bad Request\r\nConnection: close\r\n\r\n".toByteArray())
            return client.close()
        }
        val conn = engine.Conn(host, port, client.remoteSocketAddress as InetSocketAddress, if (connect) "HTTPConnect" else "HTTP")
        conn.sockets.add(client)
        val (rule, payload, target) = engine.match(host, port, conn.source)
        conn.rule = rule
        conn.payload = payload
        conn.chains = engine.chainOf(target)
        conn.note("rule", "$rule($payload) → ${conn.chains.reversed().joinToString(" → ")}")
        engine.connections[conn.id] = conn
        engine.log("info", "[TCP] ${conn.source.address.hostAddress}:${conn.source.port} → $host:$port match $rule($payload) using ${conn.chains.reversed().joinToString("/")}")
        val upstream = Socket()
        conn.sockets.add(upstream)
        try {
            if (engine.typeOf(conn.chains.first()) == "Reject") throw java.io.IOException("rejected by ${conn.chains.first()}")
            val begin = System.nanoTime()
            upstream.connect(InetSocketAddress(host, port), 10_000)
            conn.destinationIp = upstream.inetAddress.hostAddress.orEmpty()
            conn.note("dial", "connected to ${conn.destinationIp}:$port in ${(System.nanoTime() - begin) / 1_000_000} ms")
        } catch (e: Exception) {
            runCatching { out.write("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n".toByteArray()) }
            engine.log("warning", "[TCP] $host:$port: ${e.message}")
            return conn.close("dial failed: ${e.message}")
        }
        val up = upstream.getOutputStream()
        if (connect) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        } else {
            val headers = head.second.filterKeys { !it.startsWith("proxy-") && it != "connection" }
            val text = "$method $path ${parts.getOrElse(2) { "HTTP/1.1" }}\r\n" +
                headers.entries.joinToString("") { "${it.key}: ${it.value}\r\n" } + "connection: close\r\n\r\n"
            // One char a byte, as the head was read, so the client's bytes go on unchanged.
            val bytes = text.toByteArray(Charsets.ISO_8859_1)
            up.write(bytes)
            conn.count(bytes.size, true)
        }
        val pump = Thread({ pipe(input, up, conn, true) }, "mixed-up").apply { isDaemon = true }
        pump.start()
        pipe(upstream.getInputStream(), out, conn, false)
        pump.join(2_000)
        conn.close(if (conn.isClosed) "closed" else "ended")
    }

    /** Copies until EOF, counting bytes; when one side ends, the other is shut for writing. */
    private fun pipe(from: InputStream, to: OutputStream, conn: Engine.Conn, isUpload: Boolean) {
        val buffer = ByteArray(16 * 1024)
        try {
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
                conn.count(n, isUpload)
            }
        } catch (_: Exception) {
        }
        if (isUpload) runCatching { conn.sockets[1].shutdownOutput() } else conn.close("ended")
    }
}
