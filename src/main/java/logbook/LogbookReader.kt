/*
 * Reads the logbook kept as JSON lines in logbook.jsonl under the data directory (format:
 * notes/formats.md). A later line with an id already seen replaces that entry (a repeat bumps its
 * count). The log's revision is the highest rev written. Pages run newest first, by id.
 */
package logbook

import app.logbook.matchesSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

class LogbookReader(private val dir: () -> File) {

    /**
     * Up to [limit] entries older than id [since] (0 = from the newest), of [kind] and its
     * sub-kinds when given. When [rev] is the log's current revision the page carries no entries,
     * since the caller already has them.
     */
    suspend fun query(since: Long, rev: Long, limit: Int, kind: String? = null): LogbookPage =
        withContext(Dispatchers.IO) {
            val byId = LinkedHashMap<Long, LogbookEntry>()
            var revision = 0L
            val file = File(dir(), FILE_NAME)
            if (file.exists()) file.useLines { lines ->
                for (line in lines) {
                    if (line.isBlank()) continue
                    val entry = runCatching { JSON.decodeFromString<LogbookEntry>(line) }.getOrNull() ?: continue
                    byId[entry.id] = entry
                    revision = maxOf(revision, entry.rev)
                }
            }
            if (rev != 0L && rev == revision) return@withContext LogbookPage(rev = revision)
            val matching = byId.values
                .filter { (since == 0L || it.id < since) && (kind == null || matchesSegment(it.kind, kind)) }
                .sortedByDescending { it.id }
            LogbookPage(matching.take(limit), matching.size > limit, revision)
        }

    companion object {
        const val FILE_NAME = "logbook.jsonl"
        private val JSON = Json { ignoreUnknownKeys = true }
    }
}
