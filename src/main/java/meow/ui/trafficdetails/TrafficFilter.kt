/*
 * Records which dimensions a caller has pinned and derives from that the groupings still open.
 * withGroup narrows the filter for a further drill-down.
 */
package meow.ui.trafficdetails

import traffic.TrafficGroup

/**
 * Secondary filters fixed by the caller before drilling into a grouping.
 *
 * A group that already has a value here is not offered as a grouping.
 */
data class TrafficFilter(
    val host: String? = null,
    val app: String? = null,
    val policy: String? = null,
    val network: String? = null,
) {
    /**
     * This keeps the order of TrafficGroup.entries. For example, a filter with only app set yields every
     * group except App.
     */
    fun unsetGroups(): List<TrafficGroup> = TrafficGroup.entries.filter { valueFor(it) == null }

    fun valueFor(group: TrafficGroup): String? = when (group) {
        TrafficGroup.Host -> host
        TrafficGroup.App -> app
        TrafficGroup.Policy -> policy
        // The Interface grouping is stored in the network field.
        TrafficGroup.Interface -> network
    }

    /**
     * Return a copy with `group` pinned to `name`, keeping the other values.
     */
    fun withGroup(group: TrafficGroup, name: String): TrafficFilter = when (group) {
        TrafficGroup.Host -> copy(host = name)
        TrafficGroup.App -> copy(app = name)
        TrafficGroup.Policy -> copy(policy = name)
        TrafficGroup.Interface -> copy(network = name)
    }
}
