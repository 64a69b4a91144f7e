/*
 * Holds upload, download, total and expire values parsed from a semicolon-separated key=value
 * string. parse reads each recognized key through parseSize and builds an instance. Null or blank
 * input returns the shared all-zero instance. The usage figures are recomputed from the four
 * fields on each read, and equality compares those fields.
 */
package app.subscription

/**
 * Upload, download, total and expire values parsed from a `key=value; ...` subscription info string.
 */
class SubscriptionUserInfo(
    val upload: Long = 0L,
    val download: Long = 0L,
    val total: Long = 0L,
    val expire: Long = 0L,
) {
    /**
     * Returns Long.MAX_VALUE instead of wrapping when upload + download would overflow.
     */
    val used: Long
        get() = if (upload > Long.MAX_VALUE - download) Long.MAX_VALUE else upload + download

    val hasTotal: Boolean get() = total > 0L

    val hasExpire: Boolean get() = expire > 0L

    fun isExpired(nowMillis: Long): Boolean = hasExpire && expire <= nowMillis

    fun usageRatio(): Float {
        if (total <= 0L) return 0f
        // Used 50 of total 200 gives 0.25f, and used 300 of 200 is clamped to 1f.
        return (used.toDouble() / total.toDouble()).toFloat().coerceIn(0f, 1f)
    }

    override fun equals(other: Any?): Boolean = this === other || (other is SubscriptionUserInfo &&
        upload == other.upload &&
        download == other.download &&
        total == other.total &&
        expire == other.expire)

    override fun hashCode(): Int =
        (((upload.hashCode() * 31 + download.hashCode()) * 31 + total.hashCode()) * 31 + expire.hashCode())

    override fun toString(): String =
        "SubscriptionUserInfo(upload=$upload, download=$download, total=$total, expire=$expire)"

    companion object Parser {
        private val EMPTY = SubscriptionUserInfo()

        /** Shared instance with all values zero. */
        fun empty(): SubscriptionUserInfo = EMPTY

        fun parse(headerValue: String?): SubscriptionUserInfo {
            if (headerValue == null || headerValue.isBlank()) return empty()
            var upload = 0L
            var download = 0L
            var total = 0L
            var expire = 0L
            // Tokens without '=' are skipped, keys match case-insensitively, unknown keys are
            // ignored, and a repeated key keeps its last value.
            for (token in headerValue.split(';')) {
                val eqIndex = token.indexOf('=')
                if (eqIndex < 0) continue
                val key = token.substring(0, eqIndex).trim().lowercase()
                val value = parseSize(token.substring(eqIndex + 1).trim())
                when (key) {
                    "upload" -> upload = value
                    "download" -> download = value
                    "total" -> total = value
                    "expire" -> expire = value
                }
            }
            return SubscriptionUserInfo(upload, download, total, expire)
        }

        /**
         * Parses a whole or decimal number, clamped to be non-negative.
         * Returns 0 when the value is not a number.
         */
        private fun parseSize(value: String): Long {
            // Whole numbers are tried first so large values keep full precision. A decimal such as
            // 12.9 is truncated to 12, and negatives become 0.
            value.toLongOrNull()?.let { return it.coerceAtLeast(0L) }
            return value.toDoubleOrNull()?.let { it.toLong().coerceAtLeast(0L) } ?: 0L
        }
    }
}
