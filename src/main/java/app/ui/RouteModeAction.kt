/*
 * Forwards a chosen RouteMode to HomeViewModel.onSelectRouteMode, packaged as a one-argument
 * function that a mode picker's click callback can hold.
 */
package app.ui

import api.RouteMode
import app.torlavio.HomeViewModel
import kotlin.Function1

internal class RouteModeAction(private val receiver: HomeViewModel) : Function1<RouteMode, Unit> {
    override fun invoke(mode: RouteMode) {
        selectRouteMode(mode)
    }

    private fun selectRouteMode(mode: RouteMode) {
        receiver.onSelectRouteMode(mode)
    }

}
