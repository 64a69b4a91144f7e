/*
 * One connection as the engine's controller lists it: its metadata, byte counts, start time, the
 * chain of proxies it went through (leaf first, the rule's target last) and the rule it matched.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class Connection(
    val id: String = "",
    val metadata: ConnectionMeta = ConnectionMeta(),
    val upload: Long = 0,
    val download: Long = 0,
    val start: String = "",
    val chains: List<String> = emptyList(),
    val rule: String = "",
    val rulePayload: String = "",
)

/** The controller's connections answer: running totals plus the open connections. */
@Serializable
data class ConnectionsSnapshot(
    val downloadTotal: Long = 0,
    val uploadTotal: Long = 0,
    val connections: List<Connection> = emptyList(),
)

/** Reads the open connections. */
interface ConnectionsApi {
    suspend fun fetch(): ConnectionsSnapshot
}

/** The connections calls plus closing all of them. */
interface ApiService : ConnectionsApi {
    suspend fun closeAllConnections()
}
