/*
 * Keeps a per-element "done" bit for every element of a serial descriptor, so the ones never
 * marked present can be handed one by one to the readIfAbsent callback. Elements 0..63 live in
 * bits, and element 64 and up live in extraBits, where word w covers indices (w+1)*64 to
 * (w+1)*64+63. markPresent sets bits as elements are seen. nextReadable then scans for clear bits,
 * setting each bit it looks at, until the callback accepts one or none are left.
 */
package app.bitmask

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Tracks which elements of [descriptor] have been marked present or
 * already visited, so the remaining ones can be offered to [readIfAbsent].
 *
 * - **N ≤ 64** — packed into a single `Long`.
 * - **N > 64** — the elements past the first 64 are kept in a `LongArray`.
 */
internal class ElementBitmask(
    private val descriptor: SerialDescriptor,
    private val readIfAbsent: (descriptor: SerialDescriptor, key: Int) -> Boolean,
) {

    /**
     * A set bit means "present, visited, or past the element count"; a clear bit means still
     * unvisited.
     */
    private var bits: Long

    /** Empty array when `n <= 64`; otherwise `(n - 1) ushr 6` longs. */
    private val extraBits: LongArray

    init {
        val n = descriptor.elementsCount
        if (n <= 64) {
            // Bits from n upward are preset so the scan stops after n elements; e.g. n=3 gives
            // ...11111000. n=64 is handled apart because a Long shift by 64 wraps to a shift by 0,
            // which would set every bit.
            bits = if (n == 64) 0L else (-1L shl n)
            extraBits = EMPTY
        } else {
            bits = 0L
            extraBits = allocateExtra(n)
        }
    }

    fun markPresent(index: Int) {
        if (index < 64) {
            // Setting an index twice is harmless, since or is idempotent.
            bits = bits or (1L shl index)
        } else {
            setExtraBit(index)
        }
    }

    /**
     * Return the next index in declaration order that was not marked
     * present and for which [readIfAbsent] returns `true`, scanning
     * `bits` first and then `extraBits[0..]`. Every index looked at is
     * marked as visited. Returns `-1` once no such index is left.
     */
    fun nextReadable(): Int {
        val n = descriptor.elementsCount
        while (true) {
            val current = bits
            if (current == -1L) break
            // The lowest clear bit is found as the trailing zeros of the inverse; e.g. bits=0b0101
            // gives inverse ...1010, so pos=1.
            val pos = current.inv().countTrailingZeroBits()
            bits = current or (1L shl pos)
            if (readIfAbsent(descriptor, pos)) return pos
        }
        return if (n > 64) nextReadableExtra() else -1
    }

    private fun nextReadableExtra(): Int {
        val wordCount = extraBits.size
        var w = 0
        while (w < wordCount) {
            // The offset is (w+1)*64 because the first 64 indices live in bits, not in extraBits.
            val base = (w + 1) * 64
            var v = extraBits[w]
            while (v != -1L) {
                val pos = v.inv().countTrailingZeroBits()
                v = v or (1L shl pos)
                val idx = base + pos
                if (readIfAbsent(descriptor, idx)) {
                    // The updated word is stored before returning, so a later call resumes past
                    // this index. A full word is -1 and is skipped at once.
                    extraBits[w] = v
                    return idx
                }
            }
            extraBits[w] = v
            w++
        }
        return -1
    }

    private fun setExtraBit(index: Int) {
        // For example, index 70 goes to word (70 ushr 6)-1 = 0, bit 70 and 63 = 6.
        extraBits[(index ushr 6) - 1] =
            extraBits[(index ushr 6) - 1] or (1L shl (index and 0x3F))
    }

    private fun allocateExtra(n: Int): LongArray {
        val size = (n - 1) ushr 6
        val arr = LongArray(size)
        // Mark padding bits past [n] inside the last word as already-read
        // so [nextReadable] doesn't walk into them.
        val padding = n and 0x3F
        if (padding != 0) {
            // For example, n=65 gives size 1 and padding 1, so -1 shl 1 leaves only bit 0 (index
            // 64) clear.
            arr[arr.lastIndex] = (-1L shl padding)
        }
        return arr
    }

    private companion object {
        private val EMPTY = LongArray(0)
    }
}
