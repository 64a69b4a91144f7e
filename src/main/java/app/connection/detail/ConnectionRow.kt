package app.connection.detail

import api.Connection

/** One row in the connections lists, with an optional last-seen time. */
data class ConnectionRow(
    val connection: Connection,
    val lastSeenAtMillis: Long? = null,
)
