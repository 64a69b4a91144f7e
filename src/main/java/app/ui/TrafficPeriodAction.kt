/*
 * Passes a selected TrafficPeriod to TrafficDetailsViewModel.onPeriodChange, exposed as a
 * one-argument function so a period selector can use it directly as its callback.
 */
package app.ui

import kotlin.Function1
import meow.ui.trafficdetails.Period as TrafficPeriod
import meow.ui.trafficdetails.TrafficDetailsViewModel

internal class TrafficPeriodAction(private val receiver: TrafficDetailsViewModel) : Function1<TrafficPeriod, Unit> {
    override fun invoke(p1: TrafficPeriod) {
        periodChange(p1)
    }

    private fun periodChange(p0: TrafficPeriod) {
        receiver.onPeriodChange(p0)
    }

}
