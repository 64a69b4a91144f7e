package app.versions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.snakeyaml.engine.v2.api.LoadSettings
import org.snakeyaml.engine.v2.events.DocumentStartEvent
import org.snakeyaml.engine.v2.parser.Parser
import org.snakeyaml.engine.v2.parser.ParserImpl
import org.snakeyaml.engine.v2.scanner.StreamReader
import ri.f_2
import wi.j_2

/** The events of a small document, walked through NodeIterator, and its directives as a VersionTagsTuple. */
class NodeIteratorTest {
    private fun events(yaml: String): NodeIterator = object : NodeIterator {
        private val parser: Parser = LoadSettings.builder().build().let { ParserImpl(it, StreamReader(it, yaml)) }

        override fun hasNext() = parser.hasNext()
        override fun peekNext() = j_2(parser.peekEvent())
        override fun next() = j_2(parser.next())
        override fun accepts(kind: j_2.a_2) = parser.checkEvent(kind.id())
        override fun remove() = throw UnsupportedOperationException()
    }

    @Test
    fun walksTheEventsOfADocument() {
        val events = events("%YAML 1.1\n%TAG !m! tag:meow,2024:\n---\nname: !m!cat tom\n")
        val kinds = mutableListOf<j_2.a_2>()
        var directives: VersionTagsTuple? = null
        while (events.hasNext()) {
            if (events.accepts(j_2.a_2.DocumentStart)) {
                val start = events.peekNext().event() as DocumentStartEvent
                directives = VersionTagsTuple(start.specVersion.map { f_2(it.major, it.minor) }, start.tags)
            }
            val event = events.next()
            kinds += j_2.a_2.values().single { event.`is`(it) }
        }
        assertEquals(listOf("StreamStart", "DocumentStart", "MappingStart", "Scalar", "Scalar", "MappingEnd", "DocumentEnd", "StreamEnd"), kinds.map { it.name })
        assertEquals("VersionTagsTuple<Optional[1.1], {!m!=tag:meow,2024:}>", directives.toString())
    }
}
