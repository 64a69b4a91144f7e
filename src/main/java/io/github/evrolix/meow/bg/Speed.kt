/*
 * Holds a throughput pair and renders it as arrow-prefixed, scaled text, which ServiceNotification
 * shows as its content.
 */
package io.github.evrolix.meow.bg

import java.util.Locale

/**
 * Upload and download throughput, both in bytes per second.
 */
data class Speed(val up: Long, val down: Long) {
    companion object {
        val zero = Speed(0, 0)

        /**
         * Scale labels; `formatSpeed` divides by 1024 per step.
         */
        private val units = arrayOf("B", "KB", "MB", "GB", "TB")

        fun formatSpeed(bytesPerSecond: Long): String {
            var value = Math.abs(bytesPerSecond).toDouble()
            var unitIndex = 0
            // Scaling stops at TB, so anything larger stays expressed in TB.
            while (value >= 1024.0 && unitIndex < units.lastIndex) {
                value /= 1024.0
                unitIndex++
            }
            // Only scaled values under 100 get a decimal. For example, 1536 gives 1.5 KB/s, 150000
            // gives 146 KB/s and 512 gives 512 B/s.
            val fractionDigits = if (unitIndex == 0 || value >= 100) 0 else 1
            return "%.${fractionDigits}f %s/s".format(Locale.US, value, units[unitIndex])
        }
    }

    fun toDisplayString(): String =
        "\u2191 ${formatSpeed(up)}  \u2193 ${formatSpeed(down)}"
}
