/*
 * Sorts connections by start, largest first; used to order newly closed rows.
 */
package app.connection.detail

import api.Connection

// Orders connections by start, newest first.
internal class ConnectionComparator : Comparator<Connection> {
    override fun compare(a: Connection, b: Connection): Int = compareValues(b.start, a.start)
}
