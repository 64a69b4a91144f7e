/*
 * Connects through EngineScenario, sends loopback requests with Loopback.get, and walks the Logs,
 * Statistics and Traffic screens, waiting for the nodes that show what the engine recorded. Each
 * request's local port labels its log line, so the test can tell whether the newest line has
 * reached the list.
 */
package app.statistics

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.connection.detail.Loopback
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Logs (job 17: engine lines, auto-scroll toggle), Statistics (job 14: session start, uptime,
 * per-policy traffic) and the Traffic ledger (job 15) of what the engine recorded, while connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StatisticsAndLogsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * waitFor polls has for up to 15 seconds and fails on timeout.
     */
    private fun has(m: SemanticsMatcher) = EngineScenario.exists(compose, m)
    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(15_000) { has(m) }

    /** The engine's log line of the request from local [port]. */
    private fun line(port: Int) = hasText(":$port →", substring = true)

    /**
     * Goes back from the current utility screen, then opens the row tagged utility_ plus the given
     * name.
     */
    private fun open(row: String) {
        compose.onNodeWithTag("nav_back").performClick()
        compose.onNodeWithTag("utility_$row").performClick()
    }

    @Test
    fun logsFollowTheEngineStatisticsAndLedgerShowTraffic() {
        Loopback.selectProfile("statistics")
        EngineScenario.connect(compose)
        compose.onNodeWithTag("tab_utility").performClick()
        compose.onNodeWithTag("utility_logs").performClick()
        waitFor(hasTestTag("logs_auto_scroll"))

        // Enough lines to fill the screen: the list follows the newest.
        val first = (1..60).map { Loopback.get() }
        waitFor(line(first.last()))
        compose.onNode(line(first.last())).assertIsDisplayed()
        // Turns auto-scroll off, so the next 60 lines must not move the list to the newest one.
        compose.onNodeWithTag("logs_auto_scroll").performClick()
        val second = (1..60).map { Loopback.get() }
        // A fixed wait gives the second batch time to arrive; its last line must then be absent
        // and the first batch's last line still displayed.
        Thread.sleep(1_500)
        compose.waitForIdle()
        assertFalse(has(line(second.last())))
        compose.onNode(line(first.last())).assertIsDisplayed()
        // With auto-scroll back on, the list catches up to the second batch's last line.
        compose.onNodeWithTag("logs_auto_scroll").performClick()
        waitFor(line(second.last()))

        open("statistics")
        waitFor(hasTestTag("statistics_uptime"))
        compose.onNodeWithText("R2").assertIsDisplayed()
        waitFor(hasAnyAncestor(hasTestTag("statistics_uptime")) and hasText("second", substring = true))
        // Traffic is listed per policy, and the loopback requests are expected under DIRECT.
        waitFor(hasAnyAncestor(hasTestTag("statistics_policies")) and hasText("DIRECT"))

        open("traffic")
        waitFor(hasText("localhost"))
    }

    /**
     * Runs EngineScenario.settings once before any test in the class.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = EngineScenario.settings()
    }
}
