/*
 * Writes a traffic.jsonl ledger of five dated lines plus a cut-off line and runs
 * HistoryStore.report over periods taken relative to a fixed today. Each row sums upload and
 * download per key, largest first. IP hosts fold into the * bucket, and an unknown field and the
 * broken last line are tolerated. clear removes the file, after which reports are empty.
 */
package traffic

import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import meow.ui.trafficdetails.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** HistoryStore over traffic.jsonl: grouping, IP bucket, pinned filters, periods, defaults, broken lines, clear. */
class HistoryStoreTest {
    private val dir: File = Files.createTempDirectory("history").toFile()
    private val store = HistoryStore { dir }
    private val today = LocalDate.of(2026, 3, 15)

    private fun report(period: Period, by: TrafficGroup?, host: String? = null, policy: String? = null) = runBlocking {
        val (from, to) = period.toDateRange(today)
        store.report(from, to, by, host, null, policy, null)
    }

    private fun TrafficReport.names() = rows.map { it.name to it.total }

    @Test
    fun reportGroupsFiltersAndTakesPeriods() {
        File(dir, HistoryStore.FILE_NAME).writeText(
            """
            {"date":"2026-03-15","host":"a.test","app":"x","policy":"Proxy","network":"Wi-Fi","upload":10,"download":90,"requests":3}
            {"date":"2026-03-15","host":"10.0.0.1","policy":"DIRECT","upload":5,"download":0,"extra":true}
            {"date":"2026-03-14","host":"::1","policy":"DIRECT","upload":1,"download":1}
            {"date":"2026-03-01","host":"b.test","policy":"Proxy","upload":1000,"download":0}
            {"date":"2026-02-28","host":"a.test","policy":"Proxy","upload":7,"download":0}
            {"date":"2026-03-15","host":"half
            """.trimIndent() + "\n",
        )
        val day = report(Period.Today, TrafficGroup.Host)
        assertEquals(listOf("a.test" to 100L, "*" to 5L), day.names())
        // Requests come to 4: 3 from the first line plus 1 from the second, which has no requests
        // field.
        assertEquals(listOf(105L, 4L), listOf(day.total, day.requests))
        assertEquals("2026-03-15" to "2026-03-15", day.from to day.to)

        assertEquals(listOf("b.test" to 1000L, "a.test" to 100L, "*" to 7L), report(Period.ThisMonth, TrafficGroup.Host).names())
        assertEquals(listOf("a.test" to 7L), report(Period.LastMonth, TrafficGroup.Host).names())
        val january = Period.LastMonth.toDateRange(LocalDate.of(2026, 1, 10))
        // toDateRange yields epoch days. A January today gives the whole of the previous December,
        // so the range crosses the year.
        assertEquals(LocalDate.of(2025, 12, 1) to LocalDate.of(2025, 12, 31), january.let { (f, t) -> LocalDate.ofEpochDay(f) to LocalDate.ofEpochDay(t) })
        assertEquals(listOf("Proxy" to 1100L, "DIRECT" to 7L), report(Period.ThisMonth, TrafficGroup.Policy).names())

        // Pinning host * and policy DIRECT keeps the two IP lines; neither has a network field, so
        // the Interface grouping puts their 7 under the empty key.
        val pinned = report(Period.ThisMonth, TrafficGroup.Interface, host = "*", policy = "DIRECT")
        assertEquals(listOf("" to 7L), pinned.names())
        assertEquals(emptyList<TrafficRow>(), report(Period.Today, null).rows)

        assertTrue(runBlocking { store.clear() })
        assertFalse(File(dir, HistoryStore.FILE_NAME).exists())
        assertEquals(0L, report(Period.Today, TrafficGroup.Host).total)
    }
}
