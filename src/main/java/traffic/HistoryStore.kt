/*
 * The traffic history ledger kept as JSON lines in traffic.jsonl under the data directory (format:
 * notes/formats.md). report sums the lines of a date range that match the pinned filter, grouped
 * by one dimension; clear deletes the file. A line that does not parse is skipped.
 */
package traffic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.time.LocalDate

class HistoryStore(private val dir: () -> File) {

    /** One recorded line: a connection's bytes on a date, with its host, app, policy and network. */
    @Serializable
    private data class Entry(
        val date: String = "",
        val host: String = "",
        val app: String = "",
        val policy: String = "",
        val network: String = "",
        val upload: Long = 0,
        val download: Long = 0,
        val requests: Long = 1,
    ) {
        // Hosts given as bare IP addresses share one "*" bucket (shown as other IPs).
        val hostKey: String get() = if (IP.matches(host) || ':' in host) "*" else host

        fun valueFor(group: TrafficGroup): String = when (group) {
            TrafficGroup.Host -> hostKey
            TrafficGroup.App -> app
            TrafficGroup.Policy -> policy
            TrafficGroup.Interface -> network
        }
    }

    private val file: File get() = File(dir(), FILE_NAME)

    /**
     * Totals of the epoch days [from]..[to] (inclusive) for the lines matching every non-null
     * filter value, with one row per value of [by] (largest first); no rows when [by] is null.
     */
    suspend fun report(
        from: Long,
        to: Long,
        by: TrafficGroup?,
        host: String?,
        app: String?,
        policy: String?,
        network: String?,
    ): TrafficReport = withContext(Dispatchers.IO) {
        val pinned = mapOf(TrafficGroup.Host to host, TrafficGroup.App to app,
            TrafficGroup.Policy to policy, TrafficGroup.Interface to network)
        val entries = read().filter { e ->
            val day = runCatching { LocalDate.parse(e.date).toEpochDay() }.getOrNull()
            day != null && day in from..to &&
                pinned.all { (group, value) -> value == null || e.valueFor(group) == value }
        }
        val rows = if (by == null) emptyList() else entries.groupBy { it.valueFor(by) }
            .map { (name, list) ->
                TrafficRow(name, list.sumOf { it.upload }, list.sumOf { it.download }, list.sumOf { it.requests })
            }
            .sortedByDescending { it.total }
        TrafficReport(
            from = LocalDate.ofEpochDay(from).toString(),
            to = LocalDate.ofEpochDay(to).toString(),
            upload = entries.sumOf { it.upload },
            download = entries.sumOf { it.download },
            requests = entries.sumOf { it.requests },
            rows = rows,
        )
    }

    /** Deletes the ledger; true when no history is left. */
    suspend fun clear(): Boolean = withContext(Dispatchers.IO) {
        val f = file
        !f.exists() || f.delete()
    }

    private fun read(): List<Entry> {
        val f = file
        if (!f.exists()) return emptyList()
        return f.useLines { lines ->
            lines.filter { it.isNotBlank() }
                .mapNotNull { runCatching { JSON.decodeFromString<Entry>(it) }.getOrNull() }
                .toList()
        }
    }

    companion object {
        const val FILE_NAME = "traffic.jsonl"
        private val JSON = Json { ignoreUnknownKeys = true }
        private val IP = Regex("""\d{1,3}(\.\d{1,3}){3}""")
    }
}
