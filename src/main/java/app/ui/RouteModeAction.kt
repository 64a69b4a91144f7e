/*
 * Forwards a chosen ProxyMode to RouteModeViewModel.onSelectRouteMode, packaged as a one-argument
 * function that a mode picker's click callback can hold.
 */
package app.ui

import api.ProxyMode
import app.torlavio.RouteModeViewModel
import kotlin.Function1

internal class RouteModeAction(private val receiver: RouteModeViewModel) : Function1<ProxyMode, Unit> {
    override fun invoke(p1: ProxyMode) {
        selectRouteMode(p1)
    }

    private fun selectRouteMode(p0: ProxyMode) {
        receiver.onSelectRouteMode(p0)
    }

}
