/*
 * Each poll asks for session stats and, only when a session exists, for per-policy traffic, then
 * emits one combined snapshot and waits. Until the first poll finishes, collectors see the default
 * state with loaded false.
 */
package app.statistics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.vpn.client.ByteTotals
import app.vpn.client.SessionStats
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * Polls [session] once per second and exposes the session stats and the per-policy traffic from
 * [proxyTraffic] as one [StatisticsUiState] snapshot. Policy rows are sorted by name, and policies
 * without traffic are left out. Polling stops five seconds after the screen stops collecting.
 */
class StatisticsViewModel(
    private val session: suspend () -> SessionStats?,
    private val proxyTraffic: suspend () -> Map<String, ByteTotals>?,
    private val clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    val uiState: StateFlow<StatisticsUiState> = flow {
        // This lives for one collection, so rows survive a failed traffic query but start empty
        // whenever polling restarts.
        var policies: List<PolicyTraffic>? = null
        while (true) {
            val stats = session()
            emit(
                if (stats == null) {
                    // Session ended: drop the traffic rows too, but stay "loaded".
                    policies = null
                    StatisticsUiState(loaded = true)
                } else {
                    policies = try {
                        // A null map clears the rows, unlike an IOException, which keeps them; any
                        // other exception ends the flow.
                        proxyTraffic()?.let(::buildPolicies)
                    } catch (e: IOException) {
                        // Keep the previous rows when the traffic query fails.
                        policies
                    }
                    // The clock is read only after both queries have returned.
                    StatisticsUiState(
                        session = stats,
                        now = clock(),
                        policies = policies,
                        loaded = true,
                    )
                },
            )
            // The wait comes after the emit, so each cycle takes one second plus the time the
            // queries take.
            delay(POLL_INTERVAL_MS)
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = StatisticsUiState(),
    )

    /**
     * For example, totals z=5, a=0 and m=3 give the rows m, then z.
     */
    private fun buildPolicies(traffic: Map<String, ByteTotals>): List<PolicyTraffic> =
        traffic
            // Leave out policies that have carried no traffic.
            .filterValues { it.total() > 0 }
            .entries
            .sortedBy { it.key }
            .map { (name, totals) -> PolicyTraffic(name, totals) }

    companion object {
        private const val POLL_INTERVAL_MS = 1_000L
    }
}
