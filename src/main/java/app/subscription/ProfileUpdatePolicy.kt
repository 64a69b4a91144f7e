/*
 * Decides whether a Profile is due for an automatic refresh from its URL, and checks the
 * refresh-interval input. shouldUpdate first requires a URL, auto-update enabled and an unchanged
 * profile, then compares now with the expiry from computeExpiry. parseHours accepts the same
 * 1..720 hour range that computeExpiry clamps to.
 */
package app.subscription

import app.database.Profile

object ProfileUpdatePolicy {

    fun isChanged(profile: Profile): Boolean {
        return profile.yaml != profile.backup
    }

    fun computeExpiry(lastUpdated: Long, updateHours: Int, now: Long): Long {
        // A lastUpdated later than now returns now, so shouldUpdate treats the profile as due.
        if (lastUpdated > now) return now
        val hours = updateHours.coerceIn(1, 720)
        // With 24 hours this adds 86,400,000 ms.
        return lastUpdated + hours * 3_600_000L
    }

    /**
     * True when a Profile should be refreshed from its URL.
     *
     * Rule:
     * - The profile must have a non-empty URL and auto-update enabled.
     * - A changed profile is never auto-updated.
     * - Otherwise update when "now" is past the profile's expiry time.
     */
    fun shouldUpdate(profile: Profile, now: Long): Boolean {
        val url = profile.url
        if (url.isEmpty()) return false
        if (!profile.autoUpdate) return false
        if (isChanged(profile)) return false
        val expiry = computeExpiry(profile.lastUpdated, profile.updateIntervalHours, now)
        return expiry <= now
    }

    /**
     * Parse an hours input from the UI.
     * - Surrounding whitespace is ignored.
     * - Returns null when invalid or outside 1..720.
     */
    fun parseHours(text: String): Int? {
        val digits = text.trim()
        val hours = digits.toIntOrNull() ?: return null
        return if (hours in 1..720) hours else null
    }
}
