package app.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Default generator's bounded long draws: each strategy of nextLongRange, and the empty-range error. */
class AbstractRandomTest {
    private val random = AbstractRandom.Default

    @Test
    fun longRangesStayInBoundsAndReachTheirValues() {
        // A power-of-two size (nextBits) and another size (rejection sampling) reach every value.
        for ((from, until) in listOf(10L to 18L, -3L to 3L)) {
            assertEquals((from until until).toSet(), List(500) { random.nextLongRange(from, until) }.toSet())
        }
        assertEquals(0L, random.nextLongBound(1))
        // 2^32 (one unsigned int), 2^33 (high and low bits) and a size that overflows a Long.
        for ((from, until) in listOf(0L to (1L shl 32), 5L to 5L + (1L shl 33), Long.MIN_VALUE to 1L)) {
            val draws = List(200) { random.nextLongRange(from, until) }
            assertTrue(draws.all { it >= from && it < until })
            assertTrue("upper half of [$from, $until) reached", draws.any { it >= from / 2 + until / 2 })
        }
    }

    @Test
    fun emptyRangesAreRejected() {
        val e = assertThrows(IllegalArgumentException::class.java) { random.nextLongRange(5, 5) }
        assertEquals("Random range is empty: [5, 5).", e.message)
        assertThrows(IllegalArgumentException::class.java) { random.nextLongBound(0) }
    }
}
