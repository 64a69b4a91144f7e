/*
 * Holds the connections screen state. The tracker's list, the search query and the app labels
 * merge into one StateFlow, while clearClosed, closeAll and onQueryChange push changes back to the tracker,
 * the API or the query flow.
 */
package app.connection.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConnectionsViewModel(
    private val api: ApiService,
    private val tracker: ConnectionTracker,
    private val appLabels: AppLabels,
) : ViewModel() {

    private val query = MutableStateFlow("")

    /**
     * Combines the tracked connections, the query, the polling flow and the app labels
     * into the screen state.
     */
    val uiState: StateFlow<ConnectionsUiState> =
        combine(
            tracker.stateFlow,
            query,
            connectionsPolling(api, tracker),
            appLabels.labels(),
        ) { combined, queryValue, _, labels ->
            val orderedRows = combined.sortedConnections()
            // This runs on every emission, so labels are requested for all rows whenever any of
            // the four flows changes. The polling flow's value is discarded, and it is combined
            // only so that it is collected while the state is.
            appLabels.load(orderedRows.mapNotNull { row -> AppLabelResolver.labelFor(row.connection) })
            ConnectionsUiState(
                connections = orderedRows,
                query = queryValue,
                labels = labels,
            )
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = ConnectionsUiState(
                    connections = tracker.stateFlow.value.sortedConnections(),
                    labels = appLabels.labels().value,
                ),
            )

    /** Wipe the history. */
    fun clearClosed() {
        tracker.clearHistory()
    }

    /** Close every connection: reset the tracker and ask the API to close them. */
    fun closeAll() {
        viewModelScope.launch {
            // The tracker is reset before the API call, so the list empties even when closing
            // fails.
            tracker.reset()
            try { api.closeAllConnections() } catch (e: Throwable) { /* failures are ignored */ }
        }
    }

    fun onQueryChange(value: String) {
        query.value = value
    }
}
