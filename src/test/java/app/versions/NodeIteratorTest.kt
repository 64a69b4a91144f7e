/*
 * Adapts a snakeyaml-engine ParserImpl to the NodeIterator interface and walks a one-document
 * stream through it. The loop must call accepts and peekNext before next, because next consumes
 * the DocumentStart event. That event carries the version and tag directives, which are captured
 * into a VersionTagsTuple. The assertions pin the order of events and the tuple's toString.
 */
package app.versions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.snakeyaml.engine.v2.api.LoadSettings
import org.snakeyaml.engine.v2.events.DocumentStartEvent
import org.snakeyaml.engine.v2.events.Event
import org.snakeyaml.engine.v2.parser.Parser
import org.snakeyaml.engine.v2.parser.ParserImpl
import org.snakeyaml.engine.v2.scanner.StreamReader

/** The events of a small document, walked through NodeIterator, and its directives as a VersionTagsTuple. */
class NodeIteratorTest {
    private fun events(yaml: String): NodeIterator = object : NodeIterator {
        // One default LoadSettings feeds both the stream reader and the parser.
        private val parser: Parser = LoadSettings.builder().build().let { ParserImpl(it, StreamReader(it, yaml)) }

        override fun hasNext() = parser.hasNext()
        override fun peekNext(): Event = parser.peekEvent()
        override fun next(): Event = parser.next()
        override fun accepts(kind: Event.ID) = parser.checkEvent(kind)
        override fun remove() = throw UnsupportedOperationException()
    }

    @Test
    fun walksTheEventsOfADocument() {
        val events = events("%YAML 1.1\n%TAG !m! tag:meow,2024:\n---\nname: !m!cat tom\n")
        val kinds = mutableListOf<Event.ID>()
        var directives: VersionTagsTuple? = null
        while (events.hasNext()) {
            // Only DocumentStart carries the directives, so they are read off the peeked event
            // before next consumes it.
            if (events.accepts(Event.ID.DocumentStart)) {
                val start = events.peekNext() as DocumentStartEvent
                directives = VersionTagsTuple(start.specVersion, start.tags)
            }
            val event = events.next()
            kinds += event.eventId
        }
        // The mapping holds one key and one tagged value, which gives the two Scalar events
        // between MappingStart and MappingEnd.
        assertEquals(listOf("StreamStart", "DocumentStart", "MappingStart", "Scalar", "Scalar", "MappingEnd", "DocumentEnd", "StreamEnd"), kinds.map { it.name })
        // %YAML 1.1 supplies the version, and %TAG maps the !m! handle to its prefix.
        assertEquals("VersionTagsTuple<Optional[Version{major=1, minor=1}], {!m!=tag:meow,2024:}>", directives.toString())
    }
}
