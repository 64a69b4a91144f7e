/*
 * Drives MainActivity under Robolectric through the utility rows, the connections list and a
 * connection's detail. Loopback opens real sockets through the engine's mixed port, so each UI
 * step is checked by polling with 15 s limits, either for semantics nodes through
 * EngineScenario.exists or for a socket ending. The test is one ordered sequence: the profile is
 * chosen before connecting, and later steps rely on connections opened and closed by earlier ones.
 */
package app.connection.detail

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import java.net.Socket
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Utility (job 10), Connections (job 11) and Connection detail (job 12): gated rows, each row's
 * route, connections made through the engine's mixed port, search, detail with its matched rule,
 * close it, close all and clear closed behind their dialogs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConnectionsScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun has(m: SemanticsMatcher) = EngineScenario.exists(compose, m)
    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(15_000) { has(m) }
    private fun waitGone(m: SemanticsMatcher) = compose.waitUntil(15_000) { !has(m) }
    private fun waitClosed(s: Socket) = compose.waitUntil(15_000) { Loopback.closed(s) }
    /**
     * Searches the unmerged tree so a tag set on a child merged into its row is still found. Waits
     * until exactly [rows] nodes carry it.
     */
    private fun waitActive(rows: Int) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasTestTag("connection_status_active"), useUnmergedTree = true).fetchSemanticsNodes().size == rows
    }

    /** Opens the overflow menu's [item] and answers its dialog with [answer]. */
    private fun menu(item: String, answer: String) {
        // The compose rule waits for idle before each lookup, so the menu and then its dialog are
        // on screen by the next finder.
        compose.onNodeWithTag("connections_menu").performClick()
        compose.onNodeWithTag(item).performClick()
        compose.onNodeWithText(answer).performClick()
    }

    @Test
    fun utilityRowsConnectionsAndDetail() {
        // The profile must be selected before connecting, because its rules decide which requests
        // the engine lets through DIRECT.
        Loopback.selectProfile("connections")
        compose.onNodeWithTag("tab_utility").performClick()
        // Before the engine is connected, these four rows must be disabled. Traffic and logbook
        // are not checked here.
        listOf("connections", "dns", "statistics", "logs").forEach { compose.onNodeWithTag("utility_$it").assertIsNotEnabled() }
        compose.onNodeWithTag("tab_home").performClick()
        EngineScenario.connect(compose)
        compose.onNodeWithTag("tab_utility").performClick()
        val titles = mapOf("connections" to "Connections title", "dns" to "Utility dns", "traffic" to "Utility traffic",
            "statistics" to "Utility statistics", "logs" to "Utility logs", "logbook" to "Utility logbook")
        titles.forEach { (row, title) ->
            compose.onNodeWithTag("utility_$row").performClick()
            // Waiting for the row to disappear first makes sure the title match comes from the
            // opened screen and not from the utility list.
            waitGone(hasTestTag("utility_$row"))
            waitFor(hasText(title))
            compose.onNodeWithTag("nav_back").performClick()
            waitFor(hasTestTag("utility_$row"))
        }

        // The server holds this answer for 60 s, so the connection stays active through the list,
        // detail and close steps.
        val held = Loopback.open("localhost", "/hold")
        // The same server is reached under two host strings, so the active and the closed row can
        // be told apart by text.
        val active = "localhost:${Loopback.port}"
        val closed = "127.0.0.1:${Loopback.port}"
        compose.onNodeWithTag("utility_connections").performClick()
        waitFor(hasText(active))
        // /wait ends 3 s after the status line, and open returns as soon as that line arrives. The
        // row therefore shows as active first and then moves to the closed history.
        Loopback.open("127.0.0.1", "/wait") // seen active, then closed
        waitFor(hasText(closed))
        waitFor(hasText("Connection closed at", substring = true))
        compose.onNode(hasSetTextAction()).performTextInput("LOCALHOST")
        waitGone(hasText(closed))
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitFor(hasText(closed))

        // Detail: metadata, the matched rule (index 1) opens Rules focused on it; then close it.
        compose.onNodeWithText(active).performClick()
        waitFor(hasAnyAncestor(hasTestTag("connection_detail_remote")) and hasText("127.0.0.1"))
        // Rule index 1 in Loopback's profile is DOMAIN,localhost,DIRECT. Its row must be clickable
        // to open Rules.
        waitFor(hasTestTag("connection_detail_rule") and hasClickAction() and hasText("Domain localhost", substring = true))
        compose.onNodeWithTag("connection_detail_rule").performClick()
        waitFor(hasAnyAncestor(hasTestTag("rules_focused")) and hasText("localhost"))
        compose.onNodeWithTag("nav_back").performClick()
        // Closing from detail goes through a confirm dialog. Afterwards the held socket reaches
        // end of stream or an error, and no active row is left.
        compose.onNodeWithTag("connection_detail_close").performClick()
        compose.onNodeWithTag("connection_detail_close_confirm").performClick()
        waitClosed(held)
        waitActive(0)

        // Close all: Cancel keeps the connection, Ok closes it; clear closed empties the list.
        val another = Loopback.open("localhost", "/hold")
        // Waits for the row so that the close-all dialog has a connection to close.
        waitActive(1)
        menu("connections_close_all", "Cancel")
        // Loopback.closed reads for up to 200 ms, so this checks that the socket is still open
        // right after Cancel.
        assertFalse(Loopback.closed(another))
        menu("connections_close_all", "Ok")
        waitClosed(another)
        waitActive(0)
        // Every connection is closed by now, so clearing the closed history leaves the empty-list
        // text.
        menu("connections_clear_closed", "Ok")
        waitFor(hasText("Connections empty"))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = EngineScenario.settings()
    }
}
