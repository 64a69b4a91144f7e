package app.connection.detail

import app.core.AppGraph
import app.torlavio.EngineScenario
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The connected setup of the utility screens' tests: a local HTTP server ("/" answers at once,
 * "/wait" ends it after 3 s, "/hold" keeps it open), a selected profile whose rules send `localhost` and 127.0.0.0/8
 * DIRECT (rule 1 and 2), and requests made through the engine's mixed port.
 */
internal object Loopback {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        createContext("/") { ex ->
            val hold = when (ex.requestURI.path) { "/hold" -> 60_000L; "/wait" -> 3_000L; else -> 0L }
            ex.sendResponseHeaders(200, if (hold > 0) 0 else 5)
            ex.responseBody.write("hello".toByteArray())
            ex.responseBody.flush()
            Thread.sleep(hold)
            ex.close()
        }
        start()
    }
    val port: Int get() = server.address.port
    private var mixedPort = 0

    fun selectProfile(name: String) = runBlocking(Dispatchers.IO) {
        mixedPort = EngineScenario.freePort()
        val yaml = """
            mixed-port: $mixedPort
            mode: rule
            rules:
              - DOMAIN-SUFFIX,example.com,REJECT
              - DOMAIN,localhost,DIRECT
              - IP-CIDR,127.0.0.0/8,DIRECT,no-resolve
              - MATCH,REJECT
        """.trimIndent()
        val repo = AppGraph.profileRepository
        repo.selectProfile(repo.createProfile(name, yaml).id)
    }

    /** Sends GET [path] on [host] through the mixed port and returns the socket once the answer began. */
    fun open(host: String, path: String): Socket {
        val s = Socket("127.0.0.1", mixedPort)
        s.soTimeout = 10_000
        s.getOutputStream().write("GET http://$host:$port$path HTTP/1.1\r\nHost: $host:$port\r\n\r\n".toByteArray())
        val head = StringBuilder()
        while (!head.endsWith("\r\n")) head.append(s.getInputStream().read().also { check(it >= 0) }.toChar())
        check(head.startsWith("HTTP/1.1 200")) { head }
        return s
    }

    /** A finished request; returns its local port (which the engine's log line names). */
    fun get(host: String = "localhost"): Int = open(host, "/").use { s ->
        while (s.getInputStream().read() >= 0) Unit
        s.localPort
    }

    /** True once the engine has closed [s] (the held answer ends). */
    fun closed(s: Socket): Boolean {
        s.soTimeout = 200
        return try {
            while (s.getInputStream().read() >= 0) Unit
            true
        } catch (_: SocketTimeoutException) {
            false
        } catch (_: java.io.IOException) {
            true
        }
    }
}
