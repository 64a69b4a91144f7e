package app.dns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.DnsResult
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The DNS screen: the name typed, and the engine's answer for the last lookup. */
data class DnsUiState(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<DnsResult> = emptyList(),
    /** The failed lookup's message, or null. */
    val error: String? = null,
)

/** Looks a name up through the engine's resolver. */
class DnsViewModel(
    private val resolve: suspend (String) -> List<DnsResult>,
) : ViewModel() {

    private val _state = MutableStateFlow(DnsUiState())
    val state: StateFlow<DnsUiState> = _state.asStateFlow()

    private var job: Job? = null

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
    }

    /** A new lookup replaces one still running. */
    fun lookup() {
        val name = _state.value.query.trim()
        if (name.isEmpty()) return
        job?.cancel()
        _state.update { it.copy(loading = true, error = null) }
        job = viewModelScope.launch {
            try {
                val results = resolve(name)
                _state.update { it.copy(loading = false, results = results) }
            } catch (e: IOException) {
                _state.update { it.copy(loading = false, results = emptyList(), error = e.message ?: e.javaClass.simpleName) }
            }
        }
    }
}
