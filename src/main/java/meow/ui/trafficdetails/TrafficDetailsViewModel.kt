/*
 * Turns a period, a grouping and a fixed filter into a live ledger table. Changes to the period,
 * the grouping or the clear counter restart one polling loop that calls the injected read
 * function. uiState then joins each Read with the current selections and the app-label map.
 * Selections only ever reach the loop through the two state flows, and the grouping is always kept
 * within the filter's unset groups.
 */
package meow.ui.trafficdetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import traffic.TrafficGroup
import traffic.TrafficRow
import traffic.TrafficReport
import java.io.IOException
import java.time.LocalDate

/**
 * The traffic details screen's logic: it holds the period and the grouping to read, and re-reads
 * whenever either changes or the ledger is cleared. UI calls [onPeriodChange] / [onGroupChange] / [clear];
 * Compose collects [uiState].
 *
 * While [uiState] is collected the current selection is read again every [pollIntervalMillis], so the
 * table keeps up without user action. [uiState] is a `stateIn(WhileSubscribed)`, so the loop stops
 * once nobody collects it.
 *
 * [filter] is fixed by the screen that opened it and the secondary grouping comes from
 * [TrafficFilter.unsetGroups].
 */
class TrafficDetailsViewModel(
    val filter: TrafficFilter,
    period: Period,
    by: TrafficGroup,
    private val read: suspend (fromEpochDay: Long, toEpochDay: Long, by: TrafficGroup?, filter: TrafficFilter) -> TrafficReport,
    private val clearLedger: suspend () -> Boolean,
    private val appLabels: StateFlow<Map<String, String>> = MutableStateFlow(emptyMap()),
    private val requestAppLabels: (Iterable<String>) -> Unit = {},
    private val today: () -> LocalDate = { LocalDate.now() },
    /** How long to wait between re-reads while [uiState] is collected. */
    private val pollIntervalMillis: Long = 15_000L,
) : ViewModel() {

    private val periodState = MutableStateFlow(period)
    // If the filter pins every group, firstOrNull gives null, so the state is null and read is
    // called with a null grouping.
    private val groupState = MutableStateFlow(
        // A grouping the filter already fixes cannot be picked; fall back to the first unset one then.
        by.takeIf { it in filter.unsetGroups() } ?: filter.unsetGroups().firstOrNull(),
    )

    /** Bumped by [clear] so any subscribed table re-reads the now-empty ledger. */
    private val clearCount = MutableStateFlow(0)

    /**
     * The reads themselves. [transformLatest] starts a new read loop per (period, grouping) change or
     * clear and cancels the previous one. A failed read keeps the last report of this loop and carries
     * the error message; app labels are requested for by-app reports.
     */
    private val reads: Flow<Read> =
        combine(periodState, groupState, clearCount) { p, g, _ -> p to g }
            .transformLatest { (p, g) ->
                var lastReport: TrafficReport? = null
                // Re-read until this collection is cancelled.
                while (true) {
                    // The range is recomputed from today() on every pass, so a loop that keeps
                    // polling past midnight moves Today and ThisMonth forward without a selection
                    // change.
                    val (from, to) = p.toDateRange(today())
                    val result = try {
                        read(from, to, g, filter).also {
                            // lastReport is set only on a successful read and is local to this
                            // loop, so a failure right after switching period or grouping yields a
                            // null report rather than the previous selection's table.
                            lastReport = it
                            // By-app rows name apps; ask for their labels.
                            if (g == TrafficGroup.App) requestAppLabels(it.rows.map(TrafficRow::name))
                        }.let { Read(report = it) }
                    } catch (e: IOException) {
                        // Only an IOException becomes an error Read. The message falls back to the
                        // exception's string when it has none.
                        Read(report = lastReport, error = e.message ?: e.toString())
                    }
                    // Emitting before the delay makes each new selection or clear show its first
                    // result at once rather than after one interval.
                    emit(result)
                    // delay suspends cancellably, so a new selection arriving during the wait
                    // cancels this loop here and starts a fresh one.
                    delay(pollIntervalMillis)
                }
            }

    // This runs at construction whether or not anyone collects uiState, so the pinned app's label
    // is requested once up front.
    init {
        // The app a filter is fixed to is shown by its label too.
        filter.app?.let { requestAppLabels(listOf(it)) }
    }

    /** Selected period/grouping and the reports for the current selections. */
    val uiState: StateFlow<TrafficDetailsUiState> =
        combine(periodState, groupState, reads, appLabels) { p, g, r, apps ->
            TrafficDetailsUiState(
                period = p,
                group = g ?: TrafficGroup.Host,
                groups = filter.unsetGroups(),
                report = r.report,
                error = r.error,
                appLabels = apps,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = TrafficDetailsUiState(period = periodState.value, group = groupState.value ?: TrafficGroup.Host, groups = filter.unsetGroups()),
        )

    /** Wipe the ledger, then refresh whichever table is subscribed rather than waiting for its next re-read. */
    fun clear() {
        viewModelScope.launch {
            clearLedger()
            // The counter is bumped only after clearLedger returns, so the restarted loop reads
            // the ledger after the wipe has finished.
            clearCount.update { it + 1 }
        }
    }

    fun onGroupChange(group: TrafficGroup) {
        // A group the filter already pins is ignored without any signal, leaving the grouping
        // unchanged.
        if (group in filter.unsetGroups()) groupState.value = group
    }

    fun onPeriodChange(period: Period) {
        // StateFlow drops a value equal to the current one, so reselecting the same period does
        // not restart the read loop.
        periodState.value = period
    }

    /** One read of the ledger: whatever it found, and why it failed if it did. */
    private data class Read(val report: TrafficReport? = null, val error: String? = null)
}
