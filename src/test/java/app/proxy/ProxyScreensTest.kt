/*
 * Drives MainActivity under Robolectric against the engine from EngineScenario, with the "proxies"
 * profile selected before connecting. It selects node b in group Proxy and reads the engine's own
 * state to confirm the choice. It then runs the group test, waiting for a latency on a and Timeout
 * on b. Finally it opens a's detail and runs the TCP latency probe. Each UI change is awaited
 * through EngineScenario.waitFor, while EngineScenario.engine reads state directly to show that
 * actions reached the engine.
 */
package app.proxy

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Proxy groups (job 7) and proxy detail (job 8) against the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProxyScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * With text given, the substring may sit on the tagged node itself or on any of its
     * descendants, so values drawn in a child still match.
     */
    private fun waitFor(tag: String, text: String? = null) = EngineScenario.waitFor(compose,
        if (text == null) hasTestTag(tag) else hasText(text, substring = true) and (hasTestTag(tag) or hasAnyAncestor(hasTestTag(tag))))

    @Test
    fun selectNodeTestGroupAndProbeDetail() {
        EngineScenario.selectProfile("proxies")
        EngineScenario.connect(compose)
        compose.onNodeWithTag("tab_proxies").performClick()
        waitFor("proxy_group_Proxy")
        compose.onNodeWithTag("proxy_group_Proxy").performClick()

        // Selecting b reaches the engine and comes back as the group's pick.
        compose.onNodeWithTag("proxy_node_Proxy_b_select").performClick()
        // Waiting for the selected state lets the round trip finish before the engine is queried.
        EngineScenario.waitFor(compose, hasTestTag("proxy_node_Proxy_b_select") and isSelected())
        assertEquals("b", EngineScenario.engine { proxies().proxies.getValue("Proxy").now })

        // a's server answers on this machine, b's port is closed.
        compose.onNodeWithTag("proxy_group_test_Proxy").performClick()
        // " ms" as a substring accepts any measured delay. b's closed port must end as Timeout.
        waitFor("proxy_node_Proxy_a", " ms")
        waitFor("proxy_node_Proxy_b", "Timeout")
        // Once both results are in, the test button must be enabled again.
        compose.onNodeWithTag("proxy_group_test_Proxy").assert(isEnabled())

        // a's detail: description from the engine and its TCP latency probe.
        compose.onNodeWithTag("proxy_node_Proxy_a").performClick()
        waitFor("proxy_detail_info", "Socks5")
        // Clicks only after the run button is enabled, since a click on a disabled node has no
        // effect.
        EngineScenario.waitFor(compose, hasTestTag("probe_TcpLatency_run") and isEnabled())
        // The history size is taken before the run, so the check below shows that one probe adds
        // exactly one entry to a's engine history.
        val before = EngineScenario.engine { proxies().proxies.getValue("a").history.size }
        compose.onNodeWithTag("probe_TcpLatency_run").performClick()
        waitFor("probe_TcpLatency_result", " ms")
        assertEquals(before + 1, EngineScenario.engine { proxies().proxies.getValue("a").history.size })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = EngineScenario.settings()
    }
}
