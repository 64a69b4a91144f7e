/*
 * Builds the detail screen for one tracked connection by merging the tracker's state with values
 * fetched in the background. Three `init` coroutines each wait for the connection to appear in the
 * store, then fill the matched rule, the remote address lookup and the app label. Notes are polled
 * separately. `uiState` rebuilds the screen whenever any of these changes or either poll ticks.
 */
package app.connection.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.Connection
import api.ConnectionNote
import api.ConnectionNotes
import api.DnsResult
import api.EngineException
import api.ProxyGroup
import api.Rule
import app.net.IpGeo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class ConnectionDetailViewModel(
    private val connectionId: String,
    private val store: ConnectionTracker,
    polling: Flow<Unit>,
    private val rules: suspend () -> List<Rule>,
    private val closeConnection: suspend (String) -> Unit,
    private val proxies: suspend () -> ProxyGroup,
    private val dnsCache: suspend (String) -> List<DnsResult>,
    private val ipGeo: suspend (String) -> IpGeo?,
    private val appLabel: suspend (String) -> String?,
    private val connectionNotes: suspend (String) -> ConnectionNotes?,
    private val pollIntervalMs: Long = 1000L,
) : ViewModel() {

    /**
     * Stays null unless the connection has no route kind and carries a non-empty rule, or when the
     * rule lookup throws `EngineException`.
     */
    private val matchedRule = MutableStateFlow<Int?>(null)

    private val lookupState = MutableStateFlow<ResolveResult?>(null)

    private val appLabelState = MutableStateFlow<String?>(null)

    private val notesState = MutableStateFlow<List<ConnectionNote>>(emptyList())

    /**
     * Refreshes the connection notes every [pollIntervalMs] until [refreshNotes] says to stop.
     */
    private val notesPolling: Flow<Unit> = flow<Unit> {
        // The first `refreshNotes` call runs right after `onStart` emits, so notes load without
        // waiting one interval.
        while (refreshNotes()) {
            delay(pollIntervalMs)
        }
    }.onStart { emit(Unit) }

    /** Screen state built from the tracked connection, matched rule, remote lookup, app label and notes. */
    val uiState: StateFlow<ConnectionUiState> = combine(
        store.stateFlow,
        matchedRule,
        lookupState,
        combine(appLabelState, notesState) { label, notes -> label to notes },
        merge(polling, notesPolling),
    ) { state, matched, lookup, (label, notes), _ ->
        buildState(state, matched).copy(lookup = lookup, appLabel = label, notes = notes)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        buildState(store.stateFlow.value, matchedRule = null),
    )

    /**
     * All three jobs suspend on `fetchConnection`, so none of them starts work until the store
     * holds this id.
     */
    init {
        viewModelScope.launch {
            val connection = fetchConnection()
            if (RouteKind.fromConnection(connection) == null && connection.rule.isNotEmpty()) {
                matchedRule.value = try {
                    matchedRuleIndex(rules(), connection)
                } catch (_: EngineException) {
                    null
                }
            }
        }

        // The resolved address is published before the geo lookup, so the screen shows it even if
        // `ipGeo` is slow. The second assignment then replaces it with the geo-enriched copy.
        viewModelScope.launch {
            val connection = fetchConnection()
            val ip = remoteIpOf(connection, proxies, dnsCache)
            lookupState.value = ip
            if (ip is ResolveResult.Known) {
                val geo = ipGeo(ip.ip)
                lookupState.value = ip.copy(geo = geo)
            }
        }

        viewModelScope.launch {
            val connection = fetchConnection()
            val packageName = packageNameOf(connection)
            if (packageName != null) appLabelState.value = appLabel(packageName)
        }
    }

    /**
     * The connection is removed locally first so the screen drops it at once. Any failure of the
     * remote close is swallowed by `runCatching`.
     */
    fun close() {
        store.removeConnection(connectionId)
        viewModelScope.launch { runCatching { closeConnection(connectionId) } }
    }

    /** Waits for the first store state that holds this connection. */
    private suspend fun fetchConnection(): Connection = store.stateFlow
        .mapNotNull { state -> buildState(state, matchedRule = null).connection }
        .first()

    private fun buildState(state: ConnectionLists, matchedRule: Int?): ConnectionUiState {
        // An active entry wins over a recent one with the same id, and it reports no last-seen
        // time.
        state.active.find { it.id == connectionId }?.let {
            return ConnectionUiState(connection = it, lastSeenAtMillis = null, matchedRule = matchedRule)
        }
        state.recent.find { it.connection.id == connectionId }?.let {
            return ConnectionUiState(connection = it.connection, lastSeenAtMillis = it.lastSeenAtMillis, matchedRule = matchedRule)
        }
        // When neither list holds the id, the state has no connection, and `fetchConnection` skips
        // such states.
        return ConnectionUiState(matchedRule = matchedRule)
    }

    /** Fetches the notes for this id. `false` once they are missing, closed or empty (stop polling). */
    private suspend fun refreshNotes(): Boolean {
        val result = try {
            connectionNotes(connectionId)
        } catch (_: EngineException) {
            return true // engine error — keep polling
        }
            ?: return false
        notesState.value = result.notes
        // Example: notes `[a]` with closed false keep polling, while `[a]` with closed true or an
        // empty list stops it.
        return !result.closed && result.notes.isNotEmpty()
    }
}
