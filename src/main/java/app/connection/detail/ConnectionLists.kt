package app.connection.detail

import api.Connection

/** Active connections plus recent ones. */
data class ConnectionLists(
    val active: List<Connection> = emptyList(),
    val recent: List<RecentConnection> = emptyList(),
)
