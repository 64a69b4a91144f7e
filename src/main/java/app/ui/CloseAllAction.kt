/*
 * Adapts ConnectionsViewModel.closeAll to a no-argument function so a UI callback can trigger it.
 */
package app.ui

import app.connection.detail.ConnectionsViewModel
import kotlin.Function0

internal class CloseAllAction(private val receiver: ConnectionsViewModel) : Function0<Unit> {
    override fun invoke() {
        closeAll()
    }

    private fun closeAll() {
        receiver.closeAll()
    }

}
