/*
 * Stresses WorkStore.create() from eight threads that a latch releases together, each requesting a
 * token for the same 4000 keys. It then checks lookups and removals on the filled store. The keys
 * are 1000 ids times four generations, so removing by id covers four tokens.
 */
package app.work

import androidx.work.impl.model.WorkGenerationalId
import app.work.model.WorkSpec
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The default store hands out one token per key to many threads at once, and removes by id or key. */
class WorkStoreTest {
    @Test
    fun oneTokenPerKeyAcrossThreads() {
        val store = WorkStore.create()
        // For example, index 1007 becomes id w7 with generation 1.
        val keys = List(4000) { WorkGenerationalId("w${it % 1000}", it / 1000) }
        val handed = ConcurrentLinkedQueue<Pair<WorkGenerationalId, WorkSpecId>>()
        val start = CountDownLatch(1)
        val pool = Executors.newFixedThreadPool(8)
        // The latch makes all eight workers start at once, so getOrCreate races on every key.
        repeat(8) { pool.execute { start.await(); keys.forEach { handed += it to store.getOrCreate(it) } } }
        start.countDown()
        pool.shutdown()
        pool.awaitTermination(10, TimeUnit.SECONDS)
        // 8 threads times 4000 keys.
        assertEquals(32000, handed.size)
        // single() throws if any key received two different tokens, which is how the
        // one-token-per-key rule is checked.
        val tokens = handed.groupBy({ it.first }, { it.second }).mapValues { (_, ids) -> ids.distinct().single() }

        // The test expects a lookup by a WorkSpec with id w8 to return the generation-0 token.
        assertSame(tokens[WorkGenerationalId("w8", 0)], store.getOrCreateForSpec(WorkSpec("w8", "Worker")))
        assertEquals((0..3).map { tokens[WorkGenerationalId("w7", it)] }.toSet(), store.remove("w7").toSet())
        assertFalse(store.contains(WorkGenerationalId("w7", 0)))
        assertSame(tokens[WorkGenerationalId("w8", 1)], store.removeAndGet(WorkGenerationalId("w8", 1)))
        // A second removal of the same key returns null.
        assertNull(store.removeAndGet(WorkGenerationalId("w8", 1)))
    }
}
