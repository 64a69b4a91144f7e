/*
 * Reads and prunes daily tx/rx rows through DailyTrafficDao, keying each day by a yyyy-MM-dd
 * string built from the current local date. Every call runs on Dispatchers.IO and reports
 * TrafficTotals.
 */
package app.repo

import storage.DailyTraffic
import storage.DailyTrafficDao
import io.github.evrolix.meow.database.PrivateDatabase
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrafficHistoryRepository {
    /**
     * A getter, so the DAO is fetched from PrivateDatabase on every access and not cached in this
     * object.
     */
    private val dao: DailyTrafficDao get() = PrivateDatabase.dailyTrafficDao()

    suspend fun prune(daysToKeep: Long = 31L): Unit = withContext(Dispatchers.IO) {
        // With the default 31, the cutoff is the date 31 days before today; the zero-padded format
        // makes string order match date order.
        val cutoff = LocalDate.now().minusDays(daysToKeep).format(dateFormatter)
        dao.deleteBefore(cutoff)
    }

    suspend fun today(): TrafficTotals = withContext(Dispatchers.IO) {
        dao.getEntryForDate(LocalDate.now().format(dateFormatter)).toTotals()
    }

    suspend fun thisMonth(): TrafficTotals = withContext(Dispatchers.IO) {
        val monthStart = LocalDate.now().withDayOfMonth(1).format(dateFormatter)
        // Sums every row returned from the first of this month onward; an empty list gives
        // TrafficTotals.zero.
        dao.getEntriesSince(monthStart).fold(TrafficTotals.zero) { acc, row ->
            TrafficTotals(acc.tx + row.tx, acc.rx + row.rx)
        }
    }

    /**
     * A day with no row counts as zero traffic instead of null.
     */
    private fun DailyTraffic?.toTotals(): TrafficTotals =
        if (this == null) TrafficTotals.zero else TrafficTotals(tx = tx, rx = rx)

    companion object {
        private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    }
}
