/*
 * Turns raw numbers and timestamps into short display strings: byte counts, speeds and bit rates
 * scaled into units, and dates or times in a time zone. Number formatting always uses the US
 * locale, so the decimal mark stays a dot. Most time formatters return "" for non-positive or
 * unparsable input rather than throwing. The shared formatter fields are immutable and
 * thread-safe, so they are built once and reused by every call.
 */
package app.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

object DisplayFormats {

    private val BYTE_UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    private val BIT_RATE_UNITS = arrayOf("bps", "Kbps", "Mbps", "Gbps")

    private val MONTH_DAY_FORMAT = DateTimeFormatter.ofPattern("MM-dd")

    /**
     * Only this formatter carries a zone, fixed to the device zone when the object is first
     * initialised; the others get their zone per call through atZone.
     */
    private val DATE_MINUTE_FORMAT =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())

    private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss")

    private val TIME_MILLIS_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")

    private val DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    private val DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /**
     * Scales the absolute value of a bit-rate into its unit by 1000 and formats
     * it with one decimal below 100 (none for plain bps or values of 100 and up).
     * E.g., "912 bps", "8.3 Kbps".
     */
    @Suppress("MagicNumber")
    fun formatBitRate(bitRate: Double): String {
        var value = abs(bitRate)
        var unit = 0
        // Stops at the last unit, so 5e12 bps divides three times to 5000 and prints "5000 Gbps"
        // instead of indexing past the array.
        while (value >= 1_000.0 && unit < BIT_RATE_UNITS.lastIndex) {
            value /= 1_000.0
            unit++
        }
        val precision = if (unit == 0 || value >= 100.0) 0 else 1
        return "%.${precision}f %s".format(Locale.US, value, BIT_RATE_UNITS[unit])
    }

    /**
     * Scales the absolute value of a byte count into its 1024-based unit
     * (B/KB/MB/GB/TB) and formats it with one decimal below 100 (none for
     * plain bytes or values of 100 and up).
     */
    @Suppress("MagicNumber")
    fun formatBytes(bytes: Long): String {
        var value = abs(bytes).toDouble()
        var unit = 0
        // Example: 1_572_864 bytes divides twice to 1.5 in MB with one decimal, giving "1.5 MB";
        // 153_600 divides once to 150, which is at least 100, giving "150 KB".
        while (value >= 1_024.0 && unit < BYTE_UNITS.lastIndex) {
            value /= 1_024.0
            unit++
        }
        val precision = if (unit == 0 || value >= 100.0) 0 else 1
        return "%.${precision}f %s".format(Locale.US, value, BYTE_UNITS[unit])
    }

    /** Epoch-millis → `HH:mm:ss` in [zone] (default the device zone). */
    fun formatTime(epochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        if (epochMillis <= 0L) {
            ""
        } else {
            // A formatter without a zone cannot read hour fields from a bare Instant, so the value
            // is first placed in the zone.
            TIME_FORMAT.format(Instant.ofEpochMilli(epochMillis).atZone(zone))
        }

    /**
     * An ISO-8601 timestamp → `HH:mm:ss.SSS` in [zone] (default the device
     * zone); `""` when the value can't be parsed.
     */
    fun formatIsoTime(iso: String, zone: ZoneId = ZoneId.systemDefault()): String =
        runCatching { TIME_MILLIS_FORMAT.format(Instant.parse(iso).atZone(zone)) }
            .getOrDefault("")

    /**
     * An **epoch-seconds** value → `yyyy-MM-dd` in [zone] (default the device
     * zone); `""` for a non-positive or out-of-range value.
     */
    fun formatEpochDate(epochSeconds: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        if (epochSeconds <= 0L) {
            ""
        } else {
            // Instant.ofEpochSecond throws for values outside Instant's range, and runCatching
            // turns that into "".
            runCatching { DATE_FORMAT.format(Instant.ofEpochSecond(epochSeconds).atZone(zone)) }
                .getOrDefault("")
        }

    /**
     * An **epoch-millis** value → `yyyy-MM-dd HH:mm:ss` in [zone] (default the
     * device zone); `""` for a non-positive value.
     */
    fun formatDateTime(epochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        if (epochMillis <= 0L) {
            ""
        } else {
            DATE_TIME_FORMAT.format(Instant.ofEpochMilli(epochMillis).atZone(zone))
        }

    /**
     * An ISO-8601 timestamp → `yyyy-MM-dd HH:mm:ss` in [zone] (default the
     * device zone); `""` when the value can't be parsed. The absolute
     * companion of [formatElapsedSince].
     */
    fun formatIsoDateTime(iso: String, zone: ZoneId = ZoneId.systemDefault()): String =
        runCatching { DATE_TIME_FORMAT.format(Instant.parse(iso).atZone(zone)) }
            .getOrDefault("")

    /**
     * An ISO-8601 timestamp → the relative elapsed form up to [now]:
     * `"42s"` under a minute, `"7m 05s"` under an hour, `"3h 07m"` beyond.
     * `""` when the value can't be parsed; a timestamp in the future counts
     * as zero seconds.
     */
    fun formatElapsedSince(iso: String, now: Instant = Instant.now()): String {
        val then = runCatching { Instant.parse(iso) }.getOrNull() ?: return ""
        // Whole epoch seconds are subtracted, so fractions are dropped; e.g. 425 seconds lands in
        // the minutes branch as 7 and 05, printing "7m 05s".
        val seconds = (now.epochSecond - then.epochSecond).coerceAtLeast(0L)
        return when {
            seconds < 60L -> "${seconds}s"
            seconds < 3_600L -> "${seconds / 60}m ${"%02d".format(Locale.US, seconds % 60)}s"
            else ->
                "${seconds / 3_600}h ${"%02d".format(Locale.US, (seconds % 3_600) / 60)}m"
        }
    }

    /** A per-second byte rate → `"<size>/s"` (e.g. "1.2 MB/s"). */
    fun formatSpeed(bytesPerSecond: Long): String = "${formatBytes(bytesPerSecond)}/s"

    /**
     * Epoch-millis to yyyy-MM-dd HH:mm in the zone fixed at initialisation, with "" for
     * non-positive input; unlike its siblings it takes no zone argument.
     */
    fun formatDateMinute(epochMillis: Long): String =
        if (epochMillis <= 0L) {
            ""
        } else {
            DATE_MINUTE_FORMAT.format(Instant.ofEpochMilli(epochMillis))
        }
}
