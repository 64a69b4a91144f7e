/*
 * Adapts ConnectionsViewModel.clearClosed to a no-argument function, so UI code can trigger it as
 * a plain callback.
 */
package app.ui

import app.connection.detail.ConnectionsViewModel
import kotlin.Function0

internal class ClearClosedAction(private val receiver: ConnectionsViewModel) : Function0<Unit> {
    override fun invoke() {
        clearClosed()
    }

    private fun clearClosed() {
        receiver.clearClosed()
    }

}
