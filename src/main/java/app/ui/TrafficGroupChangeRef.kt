/*
 * Exposes TrafficDetailsViewModel.onGroupChange as a (TrafficGroup) -> Unit callback, with the
 * same behaviour as GroupChangeRef.
 */
package app.ui

import meow.ui.trafficdetails.TrafficDetailsViewModel
import traffic.TrafficGroup

internal class TrafficGroupChangeRef(private val target: TrafficDetailsViewModel) : (TrafficGroup) -> Unit {
    override operator fun invoke(group: TrafficGroup) {
        target.onGroupChange(group)
    }
}
