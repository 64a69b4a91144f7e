/*
 * Defines a random generator in which subclasses supply raw int, bounded int, raw long and bit
 * draws, and bounded long draws are built on top of them. nextLongBound delegates to
 * nextLongRange, which picks one of three strategies from the size of the range. The Default
 * companion forwards every call, including the two open ones, to a platform generator.
 */
package app.random

import app.platform.PlatformImplementations
import java.io.Serializable

/** Base class for random number generators. */
abstract class AbstractRandom {
    /**
     * Returns the next pseudorandom, uniformly distributed [Int] value
     * from this random number generator's sequence.
     */
    public abstract fun nextInt(): Int

    /**
     * Returns an [Int] number from the random number generator's sequence
     * that is uniformly distributed below the specified [bound].
     */
    public abstract fun nextIntBound(bound: Int): Int

    /** Returns the next pseudorandom, uniformly distributed [Long] value. */
    public abstract fun nextRawLong(): Long

    /**
     * Returns a [Long] number from the random number generator's sequence
     * that is uniformly distributed from 0 (inclusive) to [bound] (exclusive).
     */
    open fun nextLongBound(bound: Long): Long = nextLongRange(0, bound)

    /**
     * Returns a [Long] number from the random number generator's sequence
     * that is uniformly distributed in the specified range from [from] (inclusive)
     * to [until] (exclusive).
     */
    open fun nextLongRange(from: Long, until: Long): Long {
        checkRangeBounds(from, until)
        // The subtraction wraps. For from = Long.MIN_VALUE and until = 1 the true size exceeds
        // Long.MAX_VALUE, so range goes negative and the final loop is used.
        val range = until - from
        if (range > 0L) {
            val offset: Long
            // -range and range keeps only the lowest set bit, which equals range only for powers
            // of two. Range 8 gives 8, but range 6 gives 2.
            if ((-range and range) == range) {
                // Power-of-two range: take exactly the bits needed.
                val lowBits = range.toInt()
                val highBits = (range ushr 32).toInt()
                // When the power of two fits in the low 32 bits, one nextBits draw is masked to an
                // unsigned Long. Otherwise highBits holds it, and a highBits of exactly 1 means
                // range 2^32, which is served by one unsigned nextInt.
                offset = if (lowBits != 0) {
                    nextBits(fastLog2(lowBits)).toLong() and 0xffffffffL
                } else if (highBits != 1) {
                    (nextBits(fastLog2(highBits)).toLong() shl 32) + (nextInt().toLong() and 0xffffffffL)
                } else {
                    nextInt().toLong() and 0xffffffffL
                }
            } else {
                // Rejection sampling avoids the modulo bias.
                var bits: Long
                var candidate: Long
                do {
                    // Shifting right by one gives a non-negative 63-bit value, so candidate lies
                    // in [0, range).
                    bits = nextRawLong() ushr 1
                    candidate = bits % range
                } while (bits - candidate + (range - 1L) < 0L)
                offset = candidate
            }
            return from + offset
        }
        // The range size overflowed: draw until a value falls inside it.
        var value: Long
        // Because the size overflowed, the interval covers more than half of all Long values. Each
        // full 64-bit draw is kept only when from <= value < until, so fewer than two draws are
        // needed on average.
        do {
            value = nextRawLong()
        } while (from > value || value >= until)
        return value
    }

    /**
     * Generates the next pseudorandom number with the specified number of bits of randomness starting from the least significant bit.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Default instance of an [AbstractRandom] generator, delegates to the platform's default generator.
     */
    companion object Default : AbstractRandom(), Serializable {
        /**
         * Created once with the companion and shared by every caller of Default.
         */
        private val platformRandom = PlatformImplementations.defaultRandom()

        override fun nextRawLong(): Long {
            return platformRandom.nextRawLong()
        }

        override fun nextInt(): Int {
            return platformRandom.nextInt()
        }

        override fun nextIntBound(bound: Int): Int {
            return platformRandom.nextIntBound(bound)
        }

        override fun nextLongBound(bound: Long): Long {
            return platformRandom.nextLongBound(bound)
        }

        override fun nextLongRange(from: Long, until: Long): Long {
            return platformRandom.nextLongRange(from, until)
        }

        override fun nextBits(bitCount: Int): Int {
            return platformRandom.nextBits(bitCount)
        }
    }
}
