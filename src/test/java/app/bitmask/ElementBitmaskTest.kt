/*
 * Checks ElementBitmask on descriptors of 3, 64 and 70 elements. Indices marked present are never
 * offered. Every other index is offered once, in ascending order, to the callback. nextReadable
 * returns only the indices the callback accepted, then -1.
 */
package app.bitmask

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import org.junit.Assert.assertEquals
import org.junit.Test

/** Elements never marked present are offered once each, in order, to readIfAbsent; the accepted ones come back. */
class ElementBitmaskTest {
    @Test
    fun offersEachUnmarkedElementOnceInOrder() {
        for (n in listOf(3, 64, 70)) {
            val descriptor = buildClassSerialDescriptor("T$n") {
                repeat(n) { element("e$it", Int.serializer().descriptor) }
            }
            val offered = mutableListOf<Int>()
            val bitmask = ElementBitmask(descriptor) { _, index -> offered += index; index % 2 == 0 }
            // For n=3 only 1 stays marked, for n=64 only 1 (64 is out of range), and for n=70 all
            // three.
            val marked = listOf(1, 64, 66).filter { it < n }
            marked.forEach(bitmask::markPresent)
            // nextReadable is called until it returns -1. The extra call after the loop checks
            // that it keeps returning -1 once exhausted.
            val accepted = generateSequence { bitmask.nextReadable().takeIf { it >= 0 } }.toList()
            val unmarked = (0 until n) - marked.toSet()
            assertEquals("n=$n", unmarked, offered)
            assertEquals("n=$n", unmarked.filter { it % 2 == 0 }, accepted)
            assertEquals(-1, bitmask.nextReadable())
        }
    }
}
