/*
 * The pieces the random generators build on: a generator that draws from a java.util.Random, the
 * per-thread holder of that Random, and the range check and log2 used for bounded draws.
 */
package app.random

import java.util.Random

/** An [AbstractRandom] whose draws come from [random]. */
abstract class RandomSourceBase : AbstractRandom() {
    abstract val random: Random

    override fun nextBits(bitCount: Int): Int = random.nextInt().takeUpperBits(bitCount)

    override fun nextInt(): Int = random.nextInt()

    override fun nextIntBound(bound: Int): Int = random.nextInt(bound)

    override fun nextRawLong(): Long = random.nextLong()
}

/** Gives each thread its own [Random]. */
class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}

/** The upper [bitCount] bits of this value, as the low bits of the result (0 for a count of 0). */
internal fun Int.takeUpperBits(bitCount: Int): Int = this.ushr(32 - bitCount) and (-bitCount).shr(31)

internal fun checkRangeBounds(from: Long, until: Long) =
    require(until > from) { "Random range is empty: [$from, $until)." }

/** floor(log2(value)) for a positive value. */
internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
