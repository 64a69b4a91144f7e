/*
 * Passes a selected TrafficPeriod to TrafficDetailsViewModel.onPeriodChange, exposed as a
 * one-argument function so a period selector can use it directly as its callback.
 */
package app.ui

import kotlin.Function1
import meow.ui.trafficdetails.Period as TrafficPeriod
import meow.ui.trafficdetails.TrafficDetailsViewModel

internal class TrafficPeriodAction(private val receiver: TrafficDetailsViewModel) : Function1<TrafficPeriod, Unit> {
    override fun invoke(period: TrafficPeriod) {
        periodChange(period)
    }

    private fun periodChange(period: TrafficPeriod) {
        receiver.onPeriodChange(period)
    }

}
