package logbook

/**
 * One read of the logbook: [entries] newest first, whether [more] older ones follow, and the log's
 * revision [rev] at the time of the read.
 */
data class LogbookPage(
    val entries: List<LogbookEntry> = emptyList(),
    val more: Boolean = false,
    val rev: Long = 0,
)
