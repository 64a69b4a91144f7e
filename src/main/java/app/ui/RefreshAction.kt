/*
 * Exposes TorlaVioViewModel.refresh as a no-argument function for use as a UI callback.
 */
package app.ui

import app.torlavio.TorlaVioViewModel
import kotlin.Function0

internal class RefreshAction(private val receiver: TorlaVioViewModel) : Function0<Unit> {
    override fun invoke() {
        refresh2()
    }

    private fun refresh2() {
        receiver.refresh()
    }

}
