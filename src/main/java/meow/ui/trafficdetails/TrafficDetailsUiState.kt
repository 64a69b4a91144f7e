/*
 * Immutable traffic details screen state; by default it shows today grouped by host, offers every
 * grouping, and has no report or error yet.
 */
package meow.ui.trafficdetails

import traffic.GroupBy
import traffic.TrafficReport

data class TrafficDetailsUiState(
    val period: Period = Period.Today,
    val group: GroupBy = GroupBy.Host,
    val groups: List<GroupBy> = GroupBy.entries,
    val report: TrafficReport? = null,
    val error: String? = null,
    val appLabels: Map<String, String> = emptyMap(),
)
