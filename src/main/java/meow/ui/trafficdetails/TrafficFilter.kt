/*
 * Records which dimensions a caller has pinned and derives from that the groupings still open.
 * withGroup narrows the filter for a further drill-down.
 */
package meow.ui.trafficdetails

import traffic.Group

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
     * This keeps the order of Group.entries. For example, a filter with only app set yields every
     * group except App.
     */
    fun unsetGroups(): List<Group> = Group.entries.filter { valueFor(it) == null }

    fun valueFor(group: Group): String? = when (group) {
        Group.Host -> host
        Group.App -> app
        Group.Policy -> policy
        // The Interface grouping is stored in the network field.
        Group.Interface -> network
    }

    /**
     * Return a copy with `group` pinned to `name`, keeping the other values.
     */
    fun withGroup(group: Group, name: String): TrafficFilter = when (group) {
        Group.Host -> copy(host = name)
        Group.App -> copy(app = name)
        Group.Policy -> copy(policy = name)
        Group.Interface -> copy(network = name)
    }
}
