/*
 * Immutable traffic details screen state; by default it shows today grouped by host, offers every
 * grouping, and has no report or error yet.
 */
package meow.ui.trafficdetails

import traffic.TrafficGroup
import traffic.TrafficReport

data class TrafficDetailsUiState(
    val period: Period = Period.Today,
    val group: TrafficGroup = TrafficGroup.Host,
    val groups: List<TrafficGroup> = TrafficGroup.entries,
    val report: TrafficReport? = null,
    val error: String? = null,
    val appLabels: Map<String, String> = emptyMap(),
)
