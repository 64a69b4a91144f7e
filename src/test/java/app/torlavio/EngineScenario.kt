package app.torlavio

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.core.AppGraph
import io.github.evrolix.meow.Host
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.bg.VpnServiceState
import android.os.Looper
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * The connected setup the screens' tests share: a profile made here (two socks5 nodes on this
 * machine, node `a` answering on [nodePort], node `b` on a closed port; a selector group `Proxy`;
 * three rules), selected through the app's repository, then the Home switch turned on.
 */
internal object EngineScenario {
    /** A TCP server that takes connections and closes them: node `a`'s server. */
    private val node = ServerSocket(0).also { s -> thread(isDaemon = true) { while (true) s.accept().close() } }
    val nodePort: Int get() = node.localPort

    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Points the controller at a free loopback port and the NAT probe at no outside server; before the activity starts. */
    fun settings() {
        System.setProperty("meow.controller", "127.0.0.1:0")
        System.setProperty("meow.probe.stun", "")
    }

    fun selectProfile(name: String) = runBlocking(Dispatchers.IO) {
        val yaml = """
            mixed-port: ${freePort()}
            mode: rule
            proxies:
              - {name: a, type: socks5, server: 127.0.0.1, port: $nodePort}
              - {name: b, type: socks5, server: 127.0.0.1, port: ${freePort()}}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [a, b], url: "http://127.0.0.1:$nodePort/"}
            rules:
              - DOMAIN-SUFFIX,example.com,Proxy
              - DOMAIN-KEYWORD,tracker,REJECT
              - MATCH,DIRECT
        """.trimIndent()
        val repo = AppGraph.profileRepository
        repo.selectProfile(repo.createProfile(name, yaml).id)
    }

    /** Turns the Home switch on as the user does and waits for the service to report Connected. */
    fun connect(compose: AndroidComposeTestRule<*, MainActivity>) {
        ShadowVpnService.setPrepareResult(null) // the user has given the VPN consent
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("vpn_switch") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("vpn_switch").performClick()
        try {
            compose.waitUntil(20_000) {
                Host.pump(compose.activity.application)
                AppGraph.vpnStateRepository.state.value == VpnServiceState.State.Connected
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("not connected: service ${VpnServiceState.state.value}, app ${AppGraph.vpnStateRepository.state.value}", e)
        }
    }

    fun <T> engine(call: suspend api.ProxyRepository.() -> T): T = runBlocking(Dispatchers.IO) { AppGraph.proxyRepository.call() }

    fun exists(compose: AndroidComposeTestRule<*, *>, matcher: SemanticsMatcher): Boolean =
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [matcher], moving the paused main looper's clock on so that delays on the main thread end. */
    fun waitFor(compose: AndroidComposeTestRule<*, *>, matcher: SemanticsMatcher, condition: () -> Boolean = { true }) =
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition() && exists(compose, matcher)
        }
}
