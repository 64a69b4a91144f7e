/*
 * Shows a logbook filtered by kind and search text, polling the read function every two seconds
 * while the UI observes it. With an empty search, it re-reads only the newest entries, and only
 * when the revision changes. With a search, it reads the whole log once per revision, caches a
 * lowercase text per entry, and filters those texts locally. One mutex serializes every
 * read-and-replace of the shown state, so loadMore and polls never interleave.
 */
package app.logbook

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import logbook.LogbookEntry
import logbook.LogbookPage
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * As used below, read takes an entry id cursor, a revision, a limit and an optional kind; text
 * building and filtering run on compute.
 */
internal class LogbookViewModel(
    private val read: suspend (Long, Long, Int, String?) -> LogbookPage,
    private val kindLabel: (String) -> String? = { null },
    private val compute: CoroutineContext = Dispatchers.Default,
) : ViewModel() {
    // rev and kind record what the shown state was built from, so a poll can tell whether it still
    // fits the filter and the log.
    private data class Shown(
        val state: LogbookUiState = LogbookUiState(),
        val rev: Long = 0,
        val kind: String? = null,
    )

    // Value equality lets distinctUntilChanged drop repeats, e.g. "disk " and "disk" trim to the
    // same filter.
    private data class Filter(val search: String, val kind: String?)

    private val searchText = MutableStateFlow("")

    private val kindFilter = MutableStateFlow<String?>(null)

    private val _state = MutableStateFlow(Shown())

    // Whole-log cache for searches; pollKind clears it, so a search started after browsing always
    // does a fresh full read.
    private var lastResult: ReadResult? = null

    private class ReadResult(val entries: List<LogbookEntry>, val texts: List<String>, val revision: Long)

    private val mutex = Mutex()

    // Re-polls the current filter every two seconds; a changed search is debounced first.
    private val polling: Flow<Unit> =
        searchText.map { it.trim() }
            .combine(kindFilter) { q, k -> Filter(q, k) }
            .distinctUntilChanged()
            .transformLatest<Filter, Unit> { f ->
                if (f.search.isNotEmpty() && f.search != _state.value.state.search)
                    // Only a new search text waits; transformLatest cancels the wait and the loop
                    // when the filter changes again.
                    delay(300)
                while (true) {
                    if (f.search.isEmpty()) pollKind(f.kind) else pollFiltered(f.search, f.kind)
                    delay(2000)
                }
            }.onStart { emit(Unit) }

    // polling never emits from its loop, so onStart's single Unit is what lets combine produce
    // values; collecting uiState runs the loop, which stops five seconds after the last subscriber
    // leaves.
    val uiState: StateFlow<LogbookUiState> = combine(_state, searchText, kindFilter, polling) { s, q, k, _ ->
        s.state.copy(query = q, kind = k)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LogbookUiState())

    fun loadMore() {
        viewModelScope.launch {
            mutex.withLock {
                val cur = _state.value
                // Nothing is fetched when the list is empty or the last read reported no more
                // entries.
                val lastId = cur.state.entries.lastOrNull()?.id ?: return@withLock
                if (!cur.state.more) return@withLock
                try {
                    // The last shown id is the cursor for the next 100 entries of the same kind.
                    val p = read(lastId, 0, 100, cur.kind)
                    _state.value = cur.copy(state = cur.state.copy(
                        entries = cur.state.entries + p.entries,
                        more = p.more))
                } catch (e: IOException) {
                    // The next page is simply not appended.
                }
            }
        }
    }

    fun onKindChange(kind: String?) { kindFilter.value = kind }

    fun onQueryChange(value: String) { searchText.value = value }

    private fun setError(e: IOException, filter: Filter) {
        _state.update {
            // The current list is kept only if it was built for the failing filter; otherwise an
            // empty list for that filter carries the error.
            val next = if (it.state.search == filter.search && it.kind == filter.kind) it
                       else Shown(LogbookUiState(search = filter.search), kind = filter.kind)
            next.copy(state = next.state.copy(error = e.message.orEmpty(), loaded = true))
        }
    }

    private suspend fun pollFiltered(query: String, kind: String?) {
        mutex.withLock {
            try {
                val cached = _state.value.takeIf {
                    it.state.loaded && it.state.search == query && it.kind == kind }
                // Everything is read again only when the log was written since the last full read.
                var result = lastResult
                // A changed filter or a cached error falls through and refilters the cached log,
                // which clears the error without reading.
                if (result == null || hasChanged(result.revision)) {
                    result = readEverything()
                    lastResult = result
                } else if (cached != null && cached.state.error == null) {
                    return
                }

                // The query is trimmed and non-empty, so "Disk  Full" gives the terms "disk" and
                // "full", and both must occur in an entry's text.
                val terms = WHITESPACE.split(query.lowercase())
                // texts[i] belongs to entries[i] because both lists come from the same
                // readEverything call.
                val results = withContext(compute) { result.entries.filterIndexed { i, e ->
                    (kind == null || matchesSegment(e.kind, kind)) &&
                        terms.all { term -> result.texts[i].contains(term) }
                } }
                _state.value = Shown(
                    LogbookUiState(entries = results, search = query, loaded = true),
                    result.revision, kind)
            } catch (e: IOException) {
                setError(e, Filter(query, kind))
            }
        }
    }

    private suspend fun pollKind(kind: String?) {
        mutex.withLock {
            lastResult = null
            val cached = _state.value.takeIf {
                it.state.loaded && it.state.search.isEmpty() && it.kind == kind }
            try {
                if (cached != null && cached.state.error == null) {
                    // A cached error state is always re-read, even without a revision change.
                    if (!hasChanged(cached.rev)) return
                }
                // Re-reading as many entries as are shown keeps pages added by loadMore: 0 shown
                // reads 100, 250 reads 250, 1500 reads 1000.
                val limit = (cached?.state?.entries?.size ?: 0).coerceIn(100, 1000)
                val p = read(0, 0, limit, kind)
                _state.value = Shown(LogbookUiState(entries = p.entries, more = p.more,
                    loaded = true), p.rev, kind)
            } catch (e: IOException) {
                setError(e, Filter("", kind))
            }
        }
    }

    // True when the log's current revision differs from [rev].
    private suspend fun hasChanged(rev: Long): Boolean {
        // A one-entry read is enough to learn the current revision.
        val p = read(0, rev, 1, null); return p.rev != rev
    }

    private suspend fun readEverything(): ReadResult {
        val all = mutableListOf<LogbookEntry>()
        var since = 0L
        var rev = 0L
        do {
            val p = read(since, 0, 1000, null)
            // The first page's revision labels the whole read, so writes made while paging show up
            // as a change on the next poll.
            if (since == 0L) rev = p.rev
            all += p.entries
            // An empty page ends the loop even if more was set; otherwise the last id becomes the
            // next cursor.
            since = p.entries.lastOrNull()?.id ?: break
        } while (p.more)
        val texts = withContext(compute) { all.map(::entryToText) }
        return ReadResult(all, texts, rev)
    }

    // Gives the message, subject, kind, the kind's label when there is one, and each field as key
    // and value their own lines, so a term can match any of them.
    private fun entryToText(entry: LogbookEntry) = buildString {
        append(entry.message)
        append('\n')
        append(entry.subject)
        append('\n')
        append(entry.kind)
        val label = kindLabel(entry.kind)
        if (label != null) {
            append('\n')
            append(label)
        }
        for ((key, value) in entry.fields) {
            append('\n')
            append(key)
            append(' ')
            append((value as? JsonPrimitive)?.content ?: value.toString())
        }
    }.lowercase()

    companion object { private val WHITESPACE = Regex("\\s+") }
}
