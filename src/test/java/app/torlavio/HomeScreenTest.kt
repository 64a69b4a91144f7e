package app.torlavio

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import api.ProxyMode
import app.core.AppGraph
import com.sun.net.httpserver.HttpServer
import io.github.evrolix.meow.Host
import io.github.evrolix.meow.MainActivity
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** Home (job 6): the switch connects with the selected profile, route mode, the exit-IP card's refresh. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun switchConnectsRouteModeReachesEngineAndExitIpRefreshes() {
        // A profile the engine refuses: the switch falls back and the snackbar says why.
        runBlocking { AppGraph.profileRepository.run { selectProfile(createProfile("broken", "proxies:\n  - {name: a}\n").id) } }
        ShadowVpnService.setPrepareResult(null) // the user has given the VPN consent
        EngineScenario.waitFor(compose, hasTestTag("vpn_switch") and isEnabled())
        compose.onNodeWithTag("vpn_switch").performClick()
        EngineScenario.waitFor(compose, hasText("proxy a has no type")) { Host.pump(compose.activity.application); true }

        EngineScenario.selectProfile("home-profile")
        EngineScenario.connect(compose)
        compose.onNodeWithText("home-profile").assertIsDisplayed()

        compose.onNodeWithTag("route_mode_global").performClick()
        compose.waitUntil(5_000) { EngineScenario.engine { mode() } == ProxyMode.Global }

        // The card is switched on in Settings; a tap on it asks the echo service again.
        compose.onNodeWithTag("tab_settings").performClick()
        compose.onNodeWithTag("settings_exit_ip").performClick()
        compose.onNodeWithTag("tab_home").performClick()
        compose.onNodeWithTag("home_root").performScrollToNode(hasTestTag("exit_ip_card"))
        // The card's clickable part holds the echoed address; it takes taps once the NAT probe has ended.
        val card = hasAnyAncestor(hasTestTag("exit_ip_card")) and hasClickAction() and hasText("127.0.0.1", substring = true)
        EngineScenario.waitFor(compose, card)
        val before = hits.get()
        compose.onNode(card).performClick()
        EngineScenario.waitFor(compose, card) { hits.get() > before }
    }

    companion object {
        private val hits = AtomicInteger()

        /** An exit-IP echo service on this machine: answers with the caller's address. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            EngineScenario.settings()
            val echo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            echo.createContext("/") { ex ->
                hits.incrementAndGet()
                val body = """{"ip":"${ex.remoteAddress.address.hostAddress}"}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            echo.start()
            val url = "http://127.0.0.1:${echo.address.port}/"
            listOf("ipsb", "ipinfo", "ipwhois").forEach { System.setProperty("meow.exitip.$it", url) }
        }
    }
}
