package app.repo

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf

/**
 * A subscription server on loopback for the tests: every path answers [status] with [body] and,
 * when set, the Subscription-Userinfo header [userInfo].
 */
class SubServer : AutoCloseable {
    @Volatile var status = 200
    @Volatile var body = ""
    @Volatile var userInfo: String? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            userInfo?.let { exchange.responseHeaders.add("Subscription-Userinfo", it) }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    fun url(path: String = "sub"): String = "http://127.0.0.1:${server.address.port}/$path"

    override fun close() = server.stop(0)
}

/** Runs the main looper until [condition] holds, failing after [timeoutMs]. */
fun idleMainUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
