/*
 * Folds the source's log stream into a list of at most the newest 500 entries, shared as state for
 * the logs screen.
 */
package logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.LogEntry
import api.LogSource
import app.repo.LogRepository
import app.vpn.VpnStateRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

class LogsViewModel(api: LogSource) : ViewModel() {
    constructor(vpn: VpnStateRepository, logs: LogRepository) :
        this(object : LogSource { override fun stream() = logs.stream(vpn.state) })

    /**
     * An upstream error ends collection silently and leaves the last list in place.
     */
    val logs: StateFlow<List<LogEntry>> = api.stream()
        .catch { e -> }
        .scan(emptyList<LogEntry>()) { acc, entry ->
            (acc + entry).takeLast(500)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
