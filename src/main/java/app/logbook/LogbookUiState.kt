package app.logbook

import logbook.LogbookEntry

/**
 * UI state of the logbook: the loaded [entries], whether [more] may load, the active [query], [search]
 * and [kind], an [error] and whether it has [loaded].
 */
internal data class LogbookUiState(
    val entries: List<LogbookEntry> = emptyList(),
    val more: Boolean = false,
    val query: String = "",
    val search: String = "",
    val kind: String? = null,
    val error: String? = null,
    val loaded: Boolean = false,
)
