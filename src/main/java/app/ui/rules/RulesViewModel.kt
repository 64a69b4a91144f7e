/*
 * Holds the rules screen's state in one StateFlow. Construction starts a load, and load fetches
 * the rules and stores each one with its list index. onQueryChange only stores the query, because
 * RulesUiState works out the filtered list itself. An IOException sets failed instead of failing
 * the screen, so calling load again retries.
 */
package app.ui.rules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ProxyRepository
import app.logging.Logger
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the engine's rules; [focus] is the index of the rule to scroll to and highlight (-1: none). */
class RulesViewModel(
    private val proxyRepository: ProxyRepository,
    focus: Int,
) : ViewModel() {

    private val _state = MutableStateFlow(RulesUiState(selectedId = focus))
    val state: StateFlow<RulesUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // A load that is already running is not started twice. The flag is set before the launch,
        // so a second call made at once also returns here.
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            try {
                val rules = proxyRepository.rules().withIndex().toList()
                _state.update { it.copy(rules = rules, loading = false) }
            } catch (e: IOException) {
                Logger.error(e, "loading rules failed")
                _state.update { it.copy(loading = false, failed = true) }
            }
        }
    }

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
    }
}
