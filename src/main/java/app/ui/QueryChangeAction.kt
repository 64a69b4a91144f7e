/*
 * Forwards each new search query string to ConnectionsViewModel.onQueryChange, exposed as a
 * one-argument function for UI callbacks.
 */
package app.ui

import app.connection.detail.ConnectionsViewModel
import kotlin.Function1

internal class QueryChangeAction(private val receiver: ConnectionsViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        queryChange(p1)
    }

    private fun queryChange(p0: String) {
        receiver.onQueryChange(p0)
    }

}
