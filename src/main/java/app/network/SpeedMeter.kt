/*
 * Keeps the previous counters and time between calls and turns each new sample into rates, then
 * stores that sample as the next baseline.
 */
package app.network

import io.github.evrolix.meow.bg.Speed

/**
 * Turns cumulative up/down counters into rates between samples.
 */
class SpeedMeter {
    private var lastUp = 0L
    private var lastDown = 0L
    /**
     * Long.MIN_VALUE marks that no sample has been taken yet.
     */
    private var lastTime = Long.MIN_VALUE

    private fun remember(up: Long, down: Long, time: Long) {
        lastUp = up
        lastDown = down
        lastTime = time
    }

    /**
     * The rates since the previous sample, never negative; null for the first
     * sample and when [time] has not advanced.
     */
    fun computeSpeed(up: Long, down: Long, time: Long): Speed? {
        if (lastTime == Long.MIN_VALUE) {
            remember(up, down, time)
            return null
        }

        val elapsed = time - lastTime
        // Returns without storing the sample, so the earlier one stays the baseline.
        if (elapsed <= 0L) return null

        // Example: up rising from 1000 to 3000 over 500 time units gives 2000 × 1000 / 500 = 4000.
        // A drop in a counter clamps to 0.
        val speed = Speed(
            maxOf(up - lastUp, 0L) * 1000 / elapsed,
            maxOf(down - lastDown, 0L) * 1000 / elapsed,
        )
        remember(up, down, time)
        return speed
    }
}
