/*
 * Keeps the previous counters and time between calls and turns each new sample into rates, then
 * stores that sample as the next baseline.
 */
package app.network

import io.github.evrolix.meow.bg.Speed

/**
 * Turns cumulative rx/tx counters into rates between samples.
 */
class SpeedMeter {
    private var lastRx = 0L
    private var lastTx = 0L
    /**
     * Long.MIN_VALUE marks that no sample has been taken yet.
     */
    private var lastTime = Long.MIN_VALUE

    private fun remember(rx: Long, tx: Long, time: Long) {
        lastRx = rx
        lastTx = tx
        lastTime = time
    }

    /**
     * The rates since the previous sample, never negative; null for the first
     * sample and when [time] has not advanced.
     */
    fun computeSpeed(rx: Long, tx: Long, time: Long): Speed? {
        if (lastTime == Long.MIN_VALUE) {
            remember(rx, tx, time)
            return null
        }

        val elapsed = time - lastTime
        // Returns without storing the sample, so the earlier one stays the baseline.
        if (elapsed <= 0L) return null

        // Example: rx rising from 1000 to 3000 over 500 time units gives 2000 × 1000 / 500 = 4000.
        // A drop in a counter clamps to 0.
        val speed = Speed(
            maxOf(rx - lastRx, 0L) * 1000 / elapsed,
            maxOf(tx - lastTx, 0L) * 1000 / elapsed,
        )
        remember(rx, tx, time)
        return speed
    }
}
