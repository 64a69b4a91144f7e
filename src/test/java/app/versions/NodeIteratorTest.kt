package app.versions

import java.io.StringReader
import java.util.Optional
import org.junit.Assert.assertEquals
import org.junit.Test
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.events.DocumentStartEvent
import ri.f_2
import wi.j_2

/** The events of a small document, walked through NodeIterator, and its directives as a VersionTagsTuple. */
class NodeIteratorTest {
    private fun events(yaml: String): NodeIterator = object : NodeIterator {
        private val source = Yaml().parse(StringReader(yaml)).iterator()
        private var peeked: j_2? = null

        override fun hasNext() = peeked != null || source.hasNext()
        override fun peekNext(): j_2 = peeked ?: j_2(source.next()).also { peeked = it }
        override fun next(): j_2 = peekNext().also { peeked = null }
        override fun accepts(kind: j_2.a_2) = hasNext() && peekNext().`is`(kind)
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
                directives = VersionTagsTuple(Optional.of(f_2(start.version.major(), start.version.minor())), start.tags)
            }
            val event = events.next()
            kinds += j_2.a_2.values().single { event.`is`(it) }
        }
        assertEquals(listOf("StreamStart", "DocumentStart", "MappingStart", "Scalar", "Scalar", "MappingEnd", "DocumentEnd", "StreamEnd"), kinds.map { it.name })
        assertEquals("VersionTagsTuple<Optional[1.1], {!m!=tag:meow,2024:}>", directives.toString())
    }
}
