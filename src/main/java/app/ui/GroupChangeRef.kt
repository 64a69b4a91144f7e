/*
 * Exposes TrafficDetailsViewModel.onGroupChange as a (TrafficGroup) -> Unit function value that
 * can be passed to UI callbacks.
 */
package app.ui

import meow.ui.trafficdetails.TrafficDetailsViewModel
import traffic.TrafficGroup

internal class GroupChangeRef(private val target: TrafficDetailsViewModel) : (TrafficGroup) -> Unit {
    override operator fun invoke(group: TrafficGroup) {
        target.onGroupChange(group)
    }
}
