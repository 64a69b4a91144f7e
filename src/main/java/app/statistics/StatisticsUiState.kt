package app.statistics

import app.vpn.client.SessionStats

/**
 * Statistics-screen state. [session] is the stats of the active session, or null when no session
 * is active. [now] is the clock reading (epoch ms) taken right after [session]'s poll.
 * [policies] are the per-policy traffic rows: null before the first load, when no session is
 * active, or when no traffic is reported. [loaded] becomes true once a poll has completed.
 */
data class StatisticsUiState(
    val session: SessionStats? = null,
    val now: Long = 0L,
    val policies: List<PolicyTraffic>? = null,
    val loaded: Boolean = false,
)
