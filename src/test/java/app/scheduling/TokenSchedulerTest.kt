/*
 * Replaces the RunnableScheduler with a map that records each pending runnable and its delay. The
 * test can then fire the pending timeouts by hand and see which tokens TokenScheduler passes to
 * its stop callback.
 */
package app.scheduling

import androidx.work.impl.model.WorkGenerationalId
import app.runnable.RunnableScheduler
import app.work.WorkSpecId
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each scheduled token is stopped for timeout (reason 3) after 90 minutes unless it was cancelled, however often it was scheduled. */
class TokenSchedulerTest {
    @Test
    fun stopsUncancelledTokensAfterTheTimeLimit() {
        val pending = LinkedHashMap<Runnable, Long>()
        val runnables = object : RunnableScheduler {
            override fun schedule(delayInMillis: Long, runnable: Runnable) {
                // Keyed by runnable, so the map holds one entry per scheduled runnable.
                pending[runnable] = delayInMillis
            }

            override fun cancel(runnable: Runnable) {
                pending.remove(runnable)
            }
        }
        val stopped = mutableListOf<Pair<WorkSpecId, Int>>()
        val scheduler = TokenScheduler(runnables, { token, reason -> stopped += token to reason })
        val (a, b, c) = listOf("a", "b", "c").map { WorkSpecId(WorkGenerationalId(it, 0)) }
        scheduler.schedule(a)
        scheduler.schedule(b)
        scheduler.schedule(b)
        scheduler.cancel(b)
        scheduler.cancel(c)
        // One runnable is left pending: both of b's schedules are removed by its cancel, and c was
        // never scheduled, so only a's 90-minute timeout remains.
        assertEquals(listOf(TimeUnit.MINUTES.toMillis(90)), pending.values.toList())
        // Runs every pending timeout at once instead of waiting 90 minutes.
        pending.keys.toList().forEach(Runnable::run)
        assertEquals(listOf(a to 3), stopped)
    }
}
