package app.connection.detail

import api.Connection
import org.junit.Assert.assertEquals
import org.junit.Test

/** ConnectionTracker: closed history (order, stamps, capacity, reappearing ids) and the version fence. */
class ConnectionTrackerTest {
    private var now = 0L
    private val tracker = ConnectionTracker(capacity = 3, clock = { now })

    private fun conn(id: String, start: Int) = Connection(id = id, start = "2026-12-16T10:00:%02dZ".format(start))
    private val a = conn("a", 1)
    private val b = conn("b", 2)
    private val c = conn("c", 5)
    private val d = conn("d", 9)

    private fun commit(vararg active: Connection) {
        now += 1000
        tracker.commitActive(active.toList(), tracker.version)
    }

    private fun recent() = tracker.stateFlow.value.recent.map { it.connection.id to it.lastSeenAtMillis }

    @Test
    fun closedHistoryIsNewestFirstStampedAndCapped() {
        commit(a, b)
        commit(c, d) // a and b closed; last seen in the snapshot at 1000
        assertEquals(listOf("b" to 1000L, "a" to 1000L), recent())
        commit() // c and d closed at 2000, newest start first; capacity 3 drops a
        assertEquals(listOf("d" to 2000L, "c" to 2000L, "b" to 1000L), recent())
        commit(c) // an id active again leaves the history
        assertEquals(listOf(c), tracker.stateFlow.value.active)
        assertEquals(listOf("d" to 2000L, "b" to 1000L), recent())
        tracker.clearHistory()
        assertEquals(emptyList<Any>(), recent())
        assertEquals(listOf(c), tracker.stateFlow.value.active)
    }

    @Test
    fun removeAndResetFenceOutOlderSnapshots() {
        commit(a, b)
        val fence = tracker.version
        tracker.removeConnection("a")
        assertEquals(listOf(b), tracker.stateFlow.value.active)
        assertEquals(listOf("a" to 1000L), recent())
        tracker.commitActive(listOf(a, b), fence) // taken before the removal: ignored
        assertEquals(listOf(b), tracker.stateFlow.value.active)
        val v = tracker.version
        tracker.removeConnection("zz") // unknown id: no new fence
        assertEquals(v, tracker.version)
        tracker.reset()
        assertEquals(emptyList<Connection>(), tracker.stateFlow.value.active)
        assertEquals(listOf("b" to 1000L, "a" to 1000L), recent())
        tracker.commitActive(listOf(c), v)
        assertEquals(emptyList<Connection>(), tracker.stateFlow.value.active)
    }
}
