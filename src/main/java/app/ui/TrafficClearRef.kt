/*
 * Exposes TrafficDetailsViewModel.clear as a no-argument UI callback.
 */
package app.ui

import meow.ui.trafficdetails.TrafficDetailsViewModel

internal class TrafficClearRef(private val target: TrafficDetailsViewModel) : () -> Unit {
    override operator fun invoke() {
        target.clear()
    }
}
