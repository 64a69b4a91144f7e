/*
 * Keeps the current active connections and a newest-first, capacity-capped list of closed ones,
 * and publishes both as one ConnectionLists through a StateFlow. Every change runs under one lock
 * and goes through refreshConnections, which compares the stored active map with a new full list.
 * A caller reads version, takes a snapshot, and passes that version to commitActive as the fence.
 * If reset or removeConnection runs in between, version has moved on and the snapshot is dropped.
 */
package app.connection.detail

import api.Connection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks the active connections and keeps a capped list of recently closed ones.
 */
class ConnectionTracker(
    private val capacity: Int = DEFAULT_CAPACITY,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    init {
        // A zero or negative capacity fails here with IllegalArgumentException rather than later
        // at take(capacity).
        require(capacity > 0)
    }

    private val _state = MutableStateFlow(ConnectionLists())

    /** Active and recent connections as published by this tracker. */
    val stateFlow: StateFlow<ConnectionLists> = _state.asStateFlow()

    /** Monotonic fence; bumped by [reset] and [removeConnection], checked by [commitActive]. */
    var version: Long = 0
        get() = synchronized(lock) { field }
        private set

    // Guards connections, lastSnapshotTime, version and every write to _state.
    private val lock = Any()
    private var connections: Map<String, Connection> = emptyMap()
    // Stays 0 until the first accepted snapshot, so connections dropped by reset or
    // removeConnection before then are stamped 0.
    private var lastSnapshotTime = 0L

    /**
     * Applies one full active-connection snapshot; ignored when [fence] is no longer the
     * current [version].
     */
    fun commitActive(activeNow: List<Connection>, fence: Long) {
        synchronized(lock) {
            // Example: a fence of 3 read before a reset that raised version to 4 is ignored, and
            // state is untouched.
            if (fence != version) return
            val now = clock()
            // This runs before lastSnapshotTime is updated, so newly closed rows get the previous
            // snapshot's time, the last one that still listed them.
            refreshConnections(activeNow)
            lastSnapshotTime = now

        }
    }

    /** Clears tracked live state and invalidates any snapshot taken before this call. */
    fun reset() {
        synchronized(lock) {
            version++
            refreshConnections(emptyList()) // start fresh
        }
    }

    /** Empties the recent list; active connections are kept. */
    fun clearHistory() {
        synchronized(lock) {
            // Nothing is published when recent is already empty.
            val cur = _state.value
            if (cur.recent.isNotEmpty()) {
                _state.value = cur.copy(recent = emptyList())
            }
        }
    }

    /**
     * Drops one tracked connection right away and fences out snapshots taken before this call.
     */
    fun removeConnection(id: String) {
        synchronized(lock) {
            if (connections[id] == null) return // nothing to do — don't bump the generation
            version++            // fence out snapshots taken before this removal
            refreshConnections(connections.values.filter { it.id != id })
        }
    }

    /**
     * Replaces [connections] with one full active-connection snapshot. Connections that
     * disappeared move to the front of `recent` (newest [Connection.start] first, stamped with
     * the last snapshot time), recent rows that are active again are dropped, the list is capped
     * at [capacity], and `_state` is published only when something changed.
     */
    private fun refreshConnections(activeNow: List<Connection>) {
        val keep = HashSet<String>(activeNow.size)
        activeNow.forEach { keep.add(it.id) }
        // Connections that were tracked but are missing from the new list; these are the newly
        // closed ones.
        val diff = connections.values.filter { it.id !in keep }
        val cur = _state.value
        var recentList = cur.recent
        // An id that is active again leaves recent, so it never appears in both lists.
        if (recentList.isNotEmpty() && recentList.any { it.connection.id in keep }) {
            recentList = recentList.filter { it.connection.id !in keep }
        }
        if (diff.isNotEmpty()) {
            // Example with capacity 3, recent [A, B] and closed C (start 5) and D (start 9): the
            // result is [D, C, A], and B falls off.
            recentList =
                (diff.sortedWith(ConnectionComparator()).map { RecentConnection(it, lastSnapshotTime) } +
                        recentList).take(capacity)
        }
        connections = activeNow.associateBy { it.id }
        // Only a change is published, so an identical snapshot emits nothing.
        if (recentList != cur.recent || activeNow != cur.active) {
            _state.value = ConnectionLists(active = activeNow, recent = recentList)
        }
    }

    companion object {
        const val DEFAULT_CAPACITY = 200
    }
}
