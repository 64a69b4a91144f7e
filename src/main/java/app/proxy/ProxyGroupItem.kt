package app.proxy

/**
 * One proxy group as the groups screen shows it: its members with their delays, the selected one,
 * and the progress of a running latency test (null when none runs).
 */
data class ProxyGroupItem(
    val name: String,
    val type: String,
    val now: String,
    val testUrl: String?,
    val members: List<ProxyNodeUi>,
    val testProgress: Float? = null,
)
