/*
 * Reads today's and this month's totals from the daily traffic history and re-reads them every
 * few seconds while the traffic tab collects the state.
 */
package ui.traffic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repo.TrafficHistoryRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class TrafficViewModel(
    private val history: TrafficHistoryRepository,
    private val intervalMillis: Long = 5_000L,
) : ViewModel() {

    /** Today and this month; zero until the first read. */
    val uiState: StateFlow<TrafficUiState> = flow {
        while (true) {
            emit(TrafficUiState(today = history.today(), thisMonth = history.thisMonth()))
            delay(intervalMillis)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TrafficUiState())
}
