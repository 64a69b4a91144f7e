/*
 * Seeds daily traffic rows aged 32, 31 and 0 days, calls Scheduler.start, then polls the table for
 * up to ten seconds until at most two rows remain.
 */
package app.scheduling

import androidx.test.core.app.ApplicationProvider
import io.github.evrolix.meow.database.PrivateDatabase
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.DailyTraffic

/** Scheduler.start prunes the daily traffic rows older than the 31 days kept, at once. */
@RunWith(RobolectricTestRunner::class)
class SchedulerTest {
    @Test
    fun startPrunesDailyTrafficOlderThanKeptWindow() {
        val dao = PrivateDatabase.dailyTrafficDao()
        // The ages straddle the cutoff: the 32-day row is pruned and the 31-day row is kept as the
        // boundary.
        val dates = listOf(32L, 31L, 0L).map { LocalDate.now().minusDays(it).toString() }
        fun stored() = runBlocking(Dispatchers.IO) { dao.getEntriesSince("0000-01-01").map { it.date } }
        runBlocking(Dispatchers.IO) { dates.forEach { dao.insert(DailyTraffic(it, 1, 1)) } }
        Scheduler.start(ApplicationProvider.getApplicationContext())
        val end = System.currentTimeMillis() + 10_000
        // The prune finishes some time after start returns, hence the polling; if time runs out,
        // the assertion below reports the rows that are left.
        while (stored().size > 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(dates.drop(1), stored())
    }
}
