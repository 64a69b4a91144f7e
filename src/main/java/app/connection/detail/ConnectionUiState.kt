package app.connection.detail

import api.Connection
import api.ConnectionNote

/**
 * One connection's detail: the tracked [connection] (null until the tracker holds it), when a
 * closed one was last seen, the index of its [matchedRule], the remote address [lookup], the
 * owning app's label and the engine's notes.
 */
data class ConnectionUiState(
    val connection: Connection? = null,
    val lastSeenAtMillis: Long? = null,
    val matchedRule: Int? = null,
    val lookup: ResolveResult? = null,
    val appLabel: String? = null,
    val notes: List<ConnectionNote> = emptyList(),
)
