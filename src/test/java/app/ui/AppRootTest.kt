/*
 * Walks the whole navigation graph under Robolectric in a single test, in an order the later steps
 * depend on. A profile is created from inside Subscriptions, and its YAML editor is visited there.
 * The engine is then connected so that engine-backed screens have data. Each bottom tab is opened,
 * and the screens behind it are visited with visit. A class-wide server that never answers keeps a
 * proxied connection open, so Connections has a row to open. A line is appended to traffic.jsonl
 * so that Traffic has an entry to open.
 */
package app.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import app.core.AppGraph
import app.network.DataPaths
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDate
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * appRoot (job 2): each of the 17 routes opens from the control that leads to it, shows its screen
 * without the bottom tabs, and its back arrow returns to where it was opened from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppRootTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is true when at least one node matches at that moment, with no waiting.
     */
    private fun has(m: SemanticsMatcher) = EngineScenario.exists(compose, m)
    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(15_000) { has(m) }
    private fun tag(t: String) = hasTestTag(t)

    /** Taps [control], waits for [screen], runs [inside], then checks the back arrow returns to [from]. */
    private fun visit(control: SemanticsMatcher, screen: SemanticsMatcher, from: SemanticsMatcher, inside: () -> Unit = {}) {
        waitFor(control)
        // onFirst is used because a matcher such as a text may match more than one node.
        compose.onAllNodes(control).onFirst().performClick()
        waitFor(screen)
        // The absence of the Home tab is how the test checks that the bottom tabs are hidden on a
        // pushed screen.
        assertFalse(has(tag("tab_home")))
        inside()
        compose.onNodeWithTag("nav_back").performClick()
        // Both conditions are required, so the previous screen must be back and the pushed screen
        // must be gone.
        compose.waitUntil(15_000) { has(from) && !has(screen) }
    }

    private fun tab(name: String, screen: SemanticsMatcher) {
        compose.onNodeWithTag("tab_$name").performClick()
        waitFor(screen)
        // Top-level tabs never show a back arrow.
        assertFalse(has(tag("nav_back")))
    }

    @Test
    fun everyRouteOpensFromItsControlAndBackReturns() {
        val home = tag("home_root")
        val subscriptions = tag("subscribe_add")
        // Home with no profile offers Subscriptions; the profile made there opens the YAML editor.
        visit(hasText("Home open subscriptions"), subscriptions, home) {
            selectProfile()
            visit(tag("subscribe_edit_yaml"), tag("yaml_editor"), subscriptions)
        }
        // Connecting comes after the profile exists, because connect turns on the switch with
        // whichever profile is selected.
        EngineScenario.connect(compose)
        compose.onNodeWithTag("home_root").performScrollToNode(hasText("Rules open"))
        // The Rules screen counts as shown once the profile's shell.test rule appears.
        visit(hasText("Rules open"), hasText("shell.test"), home)

        tab("proxies", tag("proxy_groups"))
        compose.onNodeWithTag("proxy_group_Proxy").performClick()
        visit(tag("proxy_node_Proxy_a"), tag("proxy_detail_info"), tag("proxy_groups"))

        tab("utility", tag("utility_dns"))
        mapOf("dns" to "dns_query", "statistics" to "statistics_uptime", "logs" to "logs_auto_scroll",
            "logbook" to "logbook_search").forEach { (row, screen) -> visit(tag("utility_$row"), tag(screen), tag("utility_$row")) }
        // The connection is opened before Connections is visited, so the list has a row with the
        // silent server's address. It is closed only after the detail screen has been seen.
        val held = hold()
        val row = hasText("127.0.0.1:${server.localPort}")
        visit(tag("utility_connections"), row, tag("utility_connections")) {
            // The same row matcher serves as the control for the detail screen and as the node
            // expected after going back.
            visit(row, tag("connection_detail"), row)
        }
        held.close()
        // A single ledger line dated today is appended, and its host ledger.test is what the
        // Traffic visit waits on.
        File(DataPaths.dataDir(compose.activity), "traffic.jsonl").apply { parentFile?.mkdirs() }.appendText(
            """{"date":"${LocalDate.now()}","host":"ledger.test","app":"com.a","policy":"DIRECT","network":"Wi-Fi","upload":9,"download":9}""" + "\n")
        visit(tag("utility_traffic"), tag("traffic"), tag("utility_traffic")) {
            waitFor(hasText("ledger.test"))
            visit(hasText("ledger.test"), tag("traffic_details"), tag("traffic"))
        }

        tab("settings", tag("settings_root"))
        visit(tag("settings_per_app"), tag("per_app_search"), tag("settings_root"))
        tab("home", home)
    }

    /** A selected profile: node `a` (this test's silent server), group Proxy, a rule for shell.test. */
    private fun selectProfile() = runBlocking(Dispatchers.IO) {
        // This is stored in the companion so that hold later connects to the same mixed port the
        // profile declares.
        mixedPort = EngineScenario.freePort()
        val yaml = """
            mixed-port: $mixedPort
            mode: rule
            proxies:
              - {name: a, type: socks5, server: 127.0.0.1, port: ${server.localPort}}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [a]}
            rules:
              - DOMAIN-SUFFIX,shell.test,Proxy
              - MATCH,DIRECT
        """.trimIndent()
        val repo = AppGraph.profileRepository
        repo.selectProfile(repo.createProfile("shell", yaml).id)
    }

    /** A request through the engine's mixed port to the silent server: an active connection. */
    private fun hold(): Socket = Socket("127.0.0.1", mixedPort).apply {
        // An absolute-form HTTP request sent to the mixed port makes the engine proxy it through
        // node a. Because the server never replies, the connection stays active.
        getOutputStream().write("GET http://127.0.0.1:${server.localPort}/ HTTP/1.1\r\nHost: 127.0.0.1:${server.localPort}\r\n\r\n".toByteArray())
    }

    companion object {
        private var mixedPort = 0

        /** Takes connections and keeps them open without answering. */
        private val server = ServerSocket(0)
        /**
         * Accepted sockets are kept here and never closed, so each proxied connection stays open.
         */
        private val kept = mutableListOf<Socket>()

        @JvmStatic
        @BeforeClass
        fun servers() {
            // This runs before the rule launches the activity, so the controller and probe
            // properties are already set when the app reads them.
            EngineScenario.settings()
            // A daemon thread, so the endless accept loop does not keep the JVM alive.
            thread(isDaemon = true) { while (true) kept += server.accept() }
        }
    }
}
