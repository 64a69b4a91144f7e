/*
 * Writes a logbook file of five entries, a repeat of entry 2 carrying revision 6, and an
 * unparseable line, then pages through it with LogbookReader. Pages run newest first below the
 * `since` id, with 0 meaning from the newest. The repeat replaces entry 2's fields in place, and a
 * caller already at the latest revision gets an empty page.
 */
package logbook

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** LogbookReader: newest-first paging, a repeat replacing its entry, the revision, the kind filter. */
class LogbookReaderTest {
    private val dir: File = Files.createTempDirectory("logbook").toFile()
    private val reader = LogbookReader { dir }

    private fun query(since: Long, rev: Long, limit: Int, kind: String? = null) = runBlocking { reader.query(since, rev, limit, kind) }
    private fun LogbookPage.ids() = entries.map { it.id }

    @Test
    fun pagesRepeatsRevisionAndKinds() {
        assertEquals(LogbookPage(), query(0, 0, 10))
        val kinds = listOf("engine.start", "network.change", "networking", "network", "engine.stop")
        val lines = kinds.mapIndexed { i, k -> """{"id":${i + 1},"rev":${i + 1},"time":"t","kind":"$k","message":"m${i + 1}"}""" } +
            """{"id":2,"rev":6,"time":"t","last":"u","count":2,"kind":"network.change","level":"warning","message":"again"}""" +
            "{not json"
        File(dir, LogbookReader.FILE_NAME).writeText(lines.joinToString("\n"))

        val first = query(0, 0, 2)
        assertEquals(listOf(5L, 4L), first.ids())
        // rev is 6, the repeat line's revision and the highest in the file; more stays true while
        // older entries remain.
        assertEquals(true to 6L, first.more to first.rev)
        val next = query(4, 0, 2)
        assertEquals(listOf(3L, 2L), next.ids())
        assertEquals(LogbookEntry(2, 6, "t", "u", 2, "network.change", LogbookLevel.Warning, message = "again"), next.entries[1])
        assertEquals(listOf(1L) to false, query(2, 0, 2).let { it.ids() to it.more })

        assertEquals(LogbookPage(rev = 6), query(0, 6, 10)) // the caller is up to date
        // The filter network takes kind network and network.change but not networking, so it
        // matches whole dot-separated segments, not a bare prefix.
        assertEquals(listOf(4L, 2L), query(0, 0, 10, "network").ids())
        assertEquals(listOf(2L), query(0, 0, 10, "network.change").ids())
    }
}
