/*
 * Starts the native engine before each test with a freshly generated YAML config and drives it
 * through the repository: proxy groups and selection, URL-test delays, rule order and matching,
 * live connections, DNS lookup and a stopped engine. Traffic is sent as plain HTTP through the
 * engine's mixed port, and the engine's log stream shows which rule matched each request.
 * stopEngine runs after every test, so no test sees another's selection or connections. The last
 * test exercises mapBounded on its own, with no engine call.
 */
package api

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.AppGraph
import app.data.SecretStore
import com.sun.net.httpserver.HttpServer
import io.github.evrolix.meow.core.MeowCore
import java.io.BufferedReader
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/**
 * The app's engine client as AppGraph builds it (secret from SecretStore), against the engine
 * stand-in started on loopback with the config below: a live node (a listening socket), a dead
 * one (a closed port), a selector, a URL-test group and one rule of each type.
 */
@RunWith(AndroidJUnit4::class)
class ProxyRepositoryTest {

    /**
     * Gives each test its own empty folder for the engine home.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val repo get() = AppGraph.proxyRepository
    /**
     * Never accepted, but because it is listening, connects to its port succeed. The tests expect
     * the "live" node to get a positive delay.
     */
    private val live = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    /**
     * freePort closes its socket before returning, so nothing listens on this port and the "dead"
     * node's connects fail.
     */
    private val deadPort = freePort()
    private val mixedPort = freePort()

    @Before fun startEngine() {
        val home = tmp.newFolder("home")
        // Writes the same secret that AppGraph's client loads from SecretStore into the engine
        // home, followed by a newline.
        File(home, "secret").writeText(SecretStore.getInstance().load() + "\n")
        System.setProperty("meow.controller", "127.0.0.1:0")
        // The margin form keeps the YAML indentation. Each rule is appended as an "  - " list item
        // under "rules:". Auto lists "dead" first, and its test URL points at the live socket.
        val yaml = """
            |mixed-port: $mixedPort
            |proxies:
            |  - {name: live, type: http, server: 127.0.0.1, port: ${live.localPort}, udp: true}
            |  - {name: dead, type: http, server: 127.0.0.1, port: $deadPort}
            |proxy-groups:
            |  - {name: Proxy, type: select, proxies: [live, dead, DIRECT]}
            |  - {name: Auto, type: url-test, proxies: [dead, live], url: "http://127.0.0.1:${live.localPort}/"}
            |rules:
            |""".trimMargin() + RULES.joinToString("") { "  - $it\n" }
        // nativeStart must return 0; the engine's last error is used as the failure message.
        assertEquals(MeowCore.nativeGetLastError(), 0, MeowCore.nativeStart(home.path, yaml))
    }

    @After fun stopEngine() {
        MeowCore.nativeStop()
        live.close()
    }

    @Test fun groupsAndSelect() = runBlocking {
        val proxies = repo.proxies().proxies
        val group = proxies.getValue("Proxy")
        assertEquals("Selector", group.type)
        assertEquals(listOf("live", "dead", "DIRECT"), group.all)
        // The selector starts on its first member, "live".
        assertEquals("live", group.now)
        assertEquals("URLTest", proxies.getValue("Auto").type)
        assertEquals("Http", proxies.getValue("live").type)
        assertTrue(proxies.getValue("live").udp)

        repo.selectProxy("Proxy", "DIRECT")
        assertEquals("DIRECT", repo.proxies().proxies.getValue("Proxy").now)
        // A name outside the group is refused and the pick stays.
        val refused = assertThrows(EngineException.HttpStatusException::class.java) {
            // The inner runBlocking is needed because assertThrows takes a plain, non-suspending
            // block. "Auto" exists but is not a member of "Proxy", so the engine answers 400.
            runBlocking { repo.selectProxy("Proxy", "Auto") }
        }
        assertEquals(400, refused.code)
        assertEquals("DIRECT", repo.proxies().proxies.getValue("Proxy").now)
    }

    @Test fun groupDelayTestMeasuresLiveNodeAndFailsDeadOne() = runBlocking {
        val auto = repo.proxies().proxies.getValue("Auto")
        // Before any test the URL-test group sits on its first member, "dead".
        assertEquals("dead", auto.now)
        // One result per group member, keyed by name; a delay of 0 marks a member that failed.
        val delays = repo.testGroup("Auto", auto.type, auto.all, auto.testUrl).toList().associate { it.name to it.delayMs }
        assertTrue(delays.toString(), delays.getValue("live") > 0)
        assertEquals(0, delays.getValue("dead"))

        // The URL-test group now uses the node that answered, and was probed as a whole too.
        val after = repo.proxies().proxies.getValue("Auto")
        assertEquals("live", after.now)
        assertTrue(after.history.last().delay > 0)
        val node = repo.proxy("live")
        assertEquals("Http" to true, node.type to node.udp)
        assertTrue(node.history.last().delay > 0)
        assertEquals(0, repo.proxies().proxies.getValue("dead").history.last().delay)
        val failed = assertThrows(EngineException.HttpStatusException::class.java) {
            // A direct latency test of the dead node fails with HTTP 503 rather than returning a
            // delay.
            runBlocking { repo.latency("dead", auto.testUrl!!) }
        }
        assertEquals(503, failed.code)
    }

    @Test fun rulesInConfigOrder() = runBlocking {
        // The engine reports types in its own names (DOMAIN-SUFFIX becomes DomainSuffix). The
        // "no-resolve" option does not appear in the payload, and MATCH has an empty payload.
        assertEquals(
            listOf(
                "Domain,api.corp.test,REJECT", "DomainSuffix,corp.test,REJECT", "DomainKeyword,track,REJECT",
                "IPCIDR,127.0.0.0/8,REJECT", "DomainSuffix,localhost,Proxy", "Match,,REJECT",
            ),
            repo.rules().map { "${it.type},${it.payload},${it.proxy}" },
        )
    }

    /** The first rule that matches takes the request; the engine's log stream tells which. */
    @Test fun firstMatchingRuleTakesEachRequest() = runBlocking {
        // An unlimited channel means the collector never waits on send. The separate IO scope lets
        // the finally block cancel the collector.
        val log = Channel<LogEntry>(Channel.UNLIMITED)
        val reader = CoroutineScope(Dispatchers.IO)
        reader.launch { repo.stream().collect { log.send(it) } }
        try {
            withTimeout(10_000) {
                // The stream is live once a logged mode change comes through it.
                while (true) {
                    // The mode change is repeated until a log entry arrives within 300 ms, so
                    // requests are only sent once the stream is delivering. The loop gives up
                    // after 10 s overall.
                    repo.setMode(ProxyMode.Rule)
                    if (withTimeoutOrNull(300) { log.receive() } != null) break
                }
            }
            // Worked cases: "API.corp.test" hits the exact Domain rule despite its case.
            // "corp.test" itself hits the suffix rule. "notcorp.test" misses that suffix and falls
            // through to Match. "mytracker.example" contains "track".
            val expected = mapOf(
                "API.corp.test" to "Domain(api.corp.test)",
                "tracker.corp.test" to "DomainSuffix(corp.test)",
                "corp.test" to "DomainSuffix(corp.test)",
                "mytracker.example" to "DomainKeyword(track)",
                "127.0.0.5" to "IPCIDR(127.0.0.0/8)",
                "notcorp.test" to "Match()",
            )
            for ((host, rule) in expected) {
                val (socket, reply) = viaMixedPort(host, 80)
                // Every expected rule rejects, so the mixed port answers 502.
                socket.use { assertEquals("HTTP/1.1 502 Bad Gateway", reply.readLine()) }
                val line = withTimeout(10_000) {
                    var entry = log.receive()
                    // Entries for other hosts, and the mode-change lines, are skipped until one
                    // names this host and port.
                    while ("→ $host:80 match" !in entry.payload) entry = log.receive()
                    entry
                }
                assertEquals("info", line.type)
                assertTrue(line.payload, line.payload.endsWith("match $rule using REJECT"))
            }
        } finally {
            reader.cancel()
        }
    }

    @Test fun connectionThroughMixedPortIsListedThenClosed() = runBlocking {
        // Keeps the handler, and so the connection, open until the test releases it.
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            // Length 0 makes the server use chunked encoding. The flush lets the client read the
            // status line before the handler blocks.
            exchange.responseBody.apply { write("hello".toByteArray()); flush() }
            release.await(20, TimeUnit.SECONDS)
            exchange.close()
        }
        server.start()
        val port = server.address.port
        // "localhost" is caught by the DOMAIN-SUFFIX rule that routes to the Proxy group.
        val (socket, reply) = viaMixedPort("localhost", port)
        try {
            assertEquals("HTTP/1.1 200 OK", reply.readLine())
            val conn = repo.fetch().connections.single { it.metadata.destinationPort == "$port" }
            assertEquals("localhost", conn.metadata.host)
            assertEquals("127.0.0.1", conn.metadata.destinationIP)
            assertEquals("DomainSuffix" to "localhost", conn.rule to conn.rulePayload)
            // The chain lists the group's current pick first, then the group itself.
            assertEquals(listOf(repo.proxies().proxies.getValue("Proxy").now, "Proxy"), conn.chains)
            assertTrue(conn.upload > 0)

            repo.closeConnection(conn.id)
            // The engine ends the client's side too: the read ends before its timeout.
            val end = runCatching { while (reply.readLine() != null) Unit }.exceptionOrNull()
            assertFalse(end.toString(), end is SocketTimeoutException)
            assertTrue(repo.fetch().connections.none { it.id == conn.id })
            val notes = repo.connectionNotes(conn.id)!!
            assertTrue(notes.closed)
            // Notes are kept after close, in order of rule match, dial and close. An unknown id
            // gives null.
            assertEquals(listOf("rule", "dial", "close"), notes.notes.map { it.kind })
            assertNull(repo.connectionNotes("no-such-connection"))
            assertTrue(repo.proxyTraffic()!!.getValue("Proxy").download > 0)
        } finally {
            // Releasing the latch lets the handler return so that stop(0) can finish.
            release.countDown()
            socket.close()
            server.stop(0)
        }
    }

    @Test fun dnsLookupThroughEngine() = runBlocking {
        val answer = repo.dnsLookup("localhost").single()
        assertEquals("localhost", answer.name)
        assertTrue(answer.ips.toString(), "127.0.0.1" in answer.ips)
    }

    @Test fun stoppedEngineIsUnreachable() {
        // The engine is stopped before the call; the After method stops it again.
        MeowCore.nativeStop()
        assertThrows(EngineException.EngineUnreachableException::class.java) { runBlocking { repo.rules() } }
    }

    /** The group tester's limit: never more than the permits at once, and every item arrives. */
    @Test fun mapBoundedKeepsToItsLimit() = runBlocking {
        var running = 0
        var peak = 0
        val out = (1..20).toList().mapBounded(Semaphore(3)) {
            peak = maxOf(peak, ++running)
            delay(10)
            running--
            it * 2
        }.toList()
        assertEquals((1..20).map { it * 2 }.toSet(), out.toSet())
        assertEquals(20, out.size)
        // A peak of exactly 3 shows the limit was both reached and never exceeded. The set
        // comparison above ignores the output order.
        assertEquals(3, peak)
    }

    /** Sends one absolute-form HTTP request to the mixed port; the reply is read from the reader. */
    private fun viaMixedPort(host: String, port: Int): Pair<Socket, BufferedReader> {
        // The read timeout makes a missing reply fail the test instead of hanging it.
        val socket = Socket(InetAddress.getLoopbackAddress(), mixedPort).apply { soTimeout = 10_000 }
        // An absolute-form request line tells the mixed port which host and port to reach.
        socket.getOutputStream().write("GET http://$host:$port/ HTTP/1.1\r\nHost: $host:$port\r\n\r\n".toByteArray())
        return socket to socket.getInputStream().bufferedReader()
    }

    private companion object {
        val RULES = listOf(
            "DOMAIN,api.corp.test,REJECT", "DOMAIN-SUFFIX,corp.test,REJECT", "DOMAIN-KEYWORD,track,REJECT",
            "IP-CIDR,127.0.0.0/8,REJECT,no-resolve", "DOMAIN-SUFFIX,localhost,Proxy", "MATCH,REJECT",
        )

        /**
         * Binds to port 0 to get a port the OS reports free, then releases it.
         */
        fun freePort() = ServerSocket(0).use { it.localPort }
    }
}
