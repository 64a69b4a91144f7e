/*
 * Exposes TrafficDetailsViewModel.onPeriodChange as a (TrafficPeriod) -> Unit callback, so the UI
 * can pick a period without holding the view model.
 */
package app.ui

import meow.ui.trafficdetails.Period as TrafficPeriod
import meow.ui.trafficdetails.TrafficDetailsViewModel

internal class PeriodChangeRef(private val target: TrafficDetailsViewModel) : (TrafficPeriod) -> Unit {
    override operator fun invoke(period: TrafficPeriod) {
        target.onPeriodChange(period)
    }
}
