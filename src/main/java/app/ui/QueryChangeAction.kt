/*
 * Forwards each new search query string to ConnectionsViewModel.onQueryChange, exposed as a
 * one-argument function for UI callbacks.
 */
package app.ui

import app.connection.detail.ConnectionsViewModel
import kotlin.Function1

internal class QueryChangeAction(private val receiver: ConnectionsViewModel) : Function1<String, Unit> {
    override fun invoke(query: String) {
        queryChange(query)
    }

    private fun queryChange(query: String) {
        receiver.onQueryChange(query)
    }

}
