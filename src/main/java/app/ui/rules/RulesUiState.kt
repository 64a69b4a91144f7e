package app.ui.rules

import api.Rule

/**
 * The engine's rules, each with its position in the engine's list, and the subset that matches
 * [query]. [selectedId] is the index of the focused rule, or -1.
 */
data class RulesUiState(
    val rules: List<IndexedValue<Rule>> = emptyList(),
    val query: String = "",
    val selectedId: Int = -1,
    val loading: Boolean = false,
    /** The last load failed; the screen offers a retry. */
    val failed: Boolean = false,
) {
    /** Rules whose type, payload or proxy contains the query, ignoring case. */
    val filteredRules: List<IndexedValue<Rule>> =
        if (query.isBlank()) rules
        else rules.filter { (_, r) ->
            val q = query.trim()
            r.type.contains(q, true) || r.payload.contains(q, true) || r.proxy.contains(q, true)
        }
}
