/*
 * Books the session's traffic into the daily_traffic table. record takes the session totals
 * from each TrafficStats, adds their growth to what is pending and writes it into today's row
 * every few seconds; flush writes what is pending. The last totals stay across flushes, so a
 * session is booked once however often it is flushed.
 */
package app.vpn

import app.vpn.client.TrafficStats
import storage.DailyTraffic
import storage.DailyTrafficDao
import io.github.evrolix.meow.database.PrivateDatabase
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class TrafficRecorder(
    private val dao: () -> DailyTrafficDao = { PrivateDatabase.dailyTrafficDao() },
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private var lastTx = 0L
    private var lastRx = 0L
    private var pendingTx = 0L
    private var pendingRx = 0L
    private var lastWrite = 0L

    @Synchronized
    fun record(stats: TrafficStats) {
        // Totals that went down belong to a new session that started from zero.
        pendingTx += if (stats.txTotal >= lastTx) stats.txTotal - lastTx else stats.txTotal
        pendingRx += if (stats.rxTotal >= lastRx) stats.rxTotal - lastRx else stats.rxTotal
        lastTx = stats.txTotal
        lastRx = stats.rxTotal
        if (clock() - lastWrite >= WRITE_INTERVAL_MS) write()
    }

    @Synchronized
    fun flush() = write()

    private fun write() {
        lastWrite = clock()
        if (pendingTx == 0L && pendingRx == 0L) return
        val date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        val dao = dao()
        val row = dao.getEntryForDate(date)
        dao.insert(DailyTraffic(date, (row?.tx ?: 0) + pendingTx, (row?.rx ?: 0) + pendingRx))
        pendingTx = 0
        pendingRx = 0
    }

    private companion object {
        const val WRITE_INTERVAL_MS = 5_000L
    }
}
