/*
 * Forwards a chosen ProxyMode to HomeViewModel.onSelectRouteMode, packaged as a one-argument
 * function that a mode picker's click callback can hold.
 */
package app.ui

import api.ProxyMode
import app.torlavio.HomeViewModel
import kotlin.Function1

internal class RouteModeAction(private val receiver: HomeViewModel) : Function1<ProxyMode, Unit> {
    override fun invoke(mode: ProxyMode) {
        selectRouteMode(mode)
    }

    private fun selectRouteMode(mode: ProxyMode) {
        receiver.onSelectRouteMode(mode)
    }

}
