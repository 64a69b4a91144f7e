/*
 * Exposes ExitIpViewModel.refresh as a no-argument function for use as a UI callback.
 */
package app.ui

import app.torlavio.ExitIpViewModel
import kotlin.Function0

internal class RefreshAction(private val receiver: ExitIpViewModel) : Function0<Unit> {
    override fun invoke() {
        refresh()
    }

    private fun refresh() {
        receiver.refresh()
    }

}
