/*
 * Seeds daily_traffic rows and a traffic.jsonl ledger, opens Traffic from the Utility tab of
 * MainActivity, and walks through Traffic details. The totals come from the daily rows and the
 * list from the ledger. Every check waits, up to 15 seconds, for the text to appear or disappear
 * after a click, and the test ends with the confirmed clear deleting the ledger file.
 */
package ui.traffic

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.network.DataPaths
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.database.PrivateDatabase
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import storage.DailyTraffic

/**
 * Traffic (job 15: today and this month from daily_traffic, the ledger from traffic.jsonl) and
 * Traffic details (job 16: period, grouping, drill down, clear with confirm), from Utility.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TrafficScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun has(m: SemanticsMatcher) = EngineScenario.exists(compose, m)
    private fun waitFor(text: String) = compose.waitUntil(15_000) { has(hasText(text)) }
    private fun waitGone(text: String) = compose.waitUntil(15_000) { !has(hasText(text)) }

    @Test
    fun totalsLedgerPeriodGroupingDrillDownAndClear() {
        val today = LocalDate.now()
        // One MiB, so today's total is 1 + 2 = 3.0 MB. This month adds the 1 MB row on day one,
        // giving 4.0 MB; last month's 5 MB counts in neither.
        val mb = 1L shl 20
        runBlocking(Dispatchers.IO) {
            val dao = PrivateDatabase.dailyTrafficDao()
            dao.insert(DailyTraffic(today.minusMonths(1).toString(), 5 * mb, 0))
            // Skipped on the first of the month, where this row would fall on today; the month
            // total then equals today's 3.0 MB, as the later wait expects.
            if (today.dayOfMonth > 1) dao.insert(DailyTraffic(today.withDayOfMonth(1).toString(), 0, mb))
            dao.insert(DailyTraffic(today.toString(), mb, 2 * mb))
        }
        val ledger = File(DataPaths.dataDir(compose.activity), "traffic.jsonl")
        fun line(d: LocalDate, host: String, app: String, policy: String, n: Int) =
            """{"date":"$d","host":"$host","app":"$app","policy":"$policy","upload":$n,"download":$n}"""
        // For today, a.test has 500 + 500 and 5 + 5 bytes, 1010 B in all. old.test lies in last
        // month, so today's view must not list it.
        ledger.writeText(listOf(
            line(today, "a.test", "com.a", "Proxy", 500),
            line(today, "a.test", "com.b", "DIRECT", 5),
            line(today, "b.test", "com.b", "DIRECT", 50),
            line(today.minusMonths(1).withDayOfMonth(1), "old.test", "com.c", "DIRECT", 7),
        ).joinToString("\n", postfix = "\n"))

        compose.onNodeWithTag("tab_utility").performClick()
        compose.onNodeWithTag("utility_traffic").performClick()
        waitFor("3.0 MB")
        waitFor(if (today.dayOfMonth > 1) "4.0 MB" else "3.0 MB")
        waitFor("b.test")
        assertFalse(has(hasText("old.test")))

        // Drill down into a.test (by app), change period and grouping, drill down into Proxy.
        compose.onNodeWithText("a.test").performClick()
        // Clicking a row pins it as the host filter, so b.test leaves the list.
        waitGone("b.test")
        waitFor("1010 B") // a.test's total only
        compose.onNodeWithText("Traffic last month").performClick()
        // Pinned a.test has no ledger lines last month, so the empty state shows.
        waitFor("Traffic empty")
        compose.onNodeWithText("Traffic today").performClick()
        compose.onNodeWithText("Traffic group policy").performClick()
        waitFor("Proxy")
        compose.onNodeWithText("Proxy").performClick()
        waitFor("com.a")
        // com.b's a.test line is DIRECT, so pinning Proxy as well leaves only com.a.
        assertFalse(has(hasText("com.b")))

        compose.onNodeWithTag("traffic_details_clear").performClick()
        compose.onNodeWithText("Traffic clear confirm").performClick()
        waitFor("Traffic empty")
        assertFalse(ledger.exists())
    }
}
