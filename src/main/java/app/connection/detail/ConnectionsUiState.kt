package app.connection.detail

import api.Connection

/**
 * The connections list: rows newest first, the search [query] and the known app [labels] by
 * package name.
 */
data class ConnectionsUiState(
    val connections: List<ConnectionRow> = emptyList(),
    val query: String = "",
    val labels: Map<String, String> = emptyMap(),
) {
    /** The owning app's label (or its package name while the label is unknown), if any. */
    fun detailFor(connection: Connection): String? =
        packageNameOf(connection)?.let { labels[it] ?: it }
}
