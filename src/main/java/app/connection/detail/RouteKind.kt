/*
 * Maps a connection's rule to a kind by exact, case-sensitive label match, and returns null when
 * nothing matches.
 */
package app.connection.detail

import api.Connection

enum class RouteKind(val label: String) {
    Final("Final"), Global("Global"), Direct("Direct");

    companion object {
        fun fromConnection(connection: Connection): RouteKind? = entries.find { connection.rule == it.label }
    }
}
