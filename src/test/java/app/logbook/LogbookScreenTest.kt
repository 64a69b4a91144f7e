/*
 * Writes 130 logbook entries into the data directory and opens the logbook screen from the utility
 * tab. It then checks paging, search and kind filtering by which entry texts are visible. The list
 * starts newest first with a load-more button. After loading more, entry 1 can be scrolled to and
 * the button is gone. Search must match words from an entry's fields in any case. Choosing the
 * network.change kind must leave only even ids.
 */
package app.logbook

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.network.DataPaths
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Logbook over a logbook.jsonl: newest first, search, kind filter, load more. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LogbookScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun has(m: SemanticsMatcher) = EngineScenario.exists(compose, m)
    private fun waitFor(text: String) = compose.waitUntil(15_000) { has(hasText(text)) }
    private fun waitGone(text: String) = compose.waitUntil(15_000) { !has(hasText(text)) }

    @Test
    fun searchKindFilterAndLoadMore() {
        // 130 entries, odd ids engine.start, even ids network.change; id 7 carries a field to find.
        File(DataPaths.dataDir(compose.activity), "logbook.jsonl").writeText((1..130).joinToString("") { id ->
            val kind = if (id % 2 == 1) "engine.start" else "network.change"
            val fields = if (id == 7) ""","fields":{"disk":"almost full"}""" else ""
            """{"id":$id,"rev":$id,"time":"2026-12-16T10:00:00Z","kind":"$kind","message":"entry $id"$fields}""" + "\n"
        })
        compose.onNodeWithTag("tab_utility").performClick()
        compose.onNodeWithTag("utility_logbook").performClick()
        waitFor("entry 130")

        val list = compose.onNodeWithTag("logbook_list")
        list.performScrollToNode(hasTestTag("logbook_load_more"))
        // Newest first, a missing entry 30 means the first load stopped above it, at entry 31 or
        // later.
        assertFalse(has(hasText("entry 30")))
        compose.onNodeWithTag("logbook_load_more").performClick()
        // Retries the scroll until entry 1 exists, since the further entries may not be there
        // right after the click.
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("entry 1")) }.isSuccess }
        assertFalse(has(hasTestTag("logbook_load_more")))

        // Upper case and a double space: only entry 7 holds both words, "disk" as a field name and
        // "almost" in its value.
        compose.onNodeWithTag("logbook_search").performTextInput("ALMOST  disk")
        waitGone("entry 130")
        waitFor("entry 7")
        compose.onNodeWithTag("logbook_search").performTextClearance()
        waitFor("entry 130")

        // Scrolls the chip into view before clicking. Entry 129 is odd and must disappear, and
        // entry 128 is even and must stay.
        compose.onNodeWithTag("logbook_kind_network.change").performScrollTo().performClick()
        waitGone("entry 129")
        waitFor("entry 128")
    }
}
