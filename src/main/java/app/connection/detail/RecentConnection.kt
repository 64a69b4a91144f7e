package app.connection.detail

import api.Connection

/** One history entry: the connection plus when it was last seen, in milliseconds. */
data class RecentConnection(
    val connection: Connection,
    val lastSeenAtMillis: Long,
)
