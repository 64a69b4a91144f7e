/*
 * Checks two helpers that profile updates rely on. The first decides from a profile's fields and
 * the current time whether an auto-update is due, and comes with a parser for hour strings. The
 * second parses the Subscription-Userinfo header and derives usage and expiry figures from it.
 */
package app.subscription

import app.database.Profile
import app.subscription.ProfileUpdatePolicy.parseHours
import app.subscription.ProfileUpdatePolicy.shouldUpdate
import app.subscription.SubscriptionUserInfo.Parser.parse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The auto-update policy and the Subscription-Userinfo header that profile updates rest on. */
class SubscriptionRulesTest {
    private val hour = 3_600_000L
    /**
     * The hour is in milliseconds, and now sits a million hours past zero, so subtracting even 721
     * hours stays positive.
     */
    private val now = 1_000_000 * hour

    /** Due, not due, manual, locally edited, local, clock turned back, interval clamp; the hours input. */
    @Test
    fun updatePolicy() {
        val due = Profile(url = "http://127.0.0.1/s", yaml = "a", backup = "a", lastUpdated = now - 2 * hour, updateIntervalHours = 1)
        assertTrue(shouldUpdate(due, now))
        // Exactly one interval elapsed already counts as due, while half an interval does not.
        assertTrue(shouldUpdate(due.copy(lastUpdated = now - hour), now))
        assertFalse(shouldUpdate(due.copy(lastUpdated = now - hour / 2), now))
        assertFalse(shouldUpdate(due.copy(autoUpdate = false), now))
        assertFalse(shouldUpdate(due.copy(yaml = "edited"), now))
        assertFalse(shouldUpdate(due.copy(url = ""), now))
        // A lastUpdated in the future, as after the clock is set back, counts as due instead of
        // waiting.
        assertTrue(shouldUpdate(due.copy(lastUpdated = now + hour), now))
        // An interval of 10,000 hours acts as at most 720 hours, so 721 hours elapsed is due.
        assertTrue(shouldUpdate(due.copy(lastUpdated = now - 721 * hour, updateIntervalHours = 10_000), now))
        assertFalse(shouldUpdate(due.copy(lastUpdated = now - hour / 2, updateIntervalHours = 0), now))

        // After spaces are trimmed, 1 to 720 is accepted, while zero, values above 720, a unit
        // suffix and empty input give null.
        assertEquals(listOf(12, 1, 720, null, null, null, null), listOf(" 12 ", "1", "720", "0", "721", "12h", "").map(::parseHours))
    }

    /** A full header, a partial one in odd case and decimals, garbage, overuse and overflow. */
    @Test
    fun userInfoHeader() {
        val full = parse("upload=100; download=200; total=1000; expire=1900000000")
        assertEquals(SubscriptionUserInfo(100, 200, 1000, 1900000000), full)
        assertEquals(300L, full.used)
        assertEquals(0.3f, full.usageRatio(), 1e-6f)
        assertFalse(full.isExpired(1_899_999_999))
        assertTrue(full.isExpired(1_900_000_000))

        // Keys match regardless of case and spaces, 12.9 truncates to 12, and the later total of
        // 60 replaces 50.
        val partial = parse(" Download = 12.9 ;TOTAL=50;total=60")
        assertEquals(SubscriptionUserInfo(download = 12, total = 60), partial)
        assertTrue(partial.hasTotal)
        assertFalse(partial.hasExpire || partial.isExpired(Long.MAX_VALUE))

        for (garbage in listOf(null, "  ", "garbage", "=;upload=abc;foo=1;download=-5")) {
            assertEquals(SubscriptionUserInfo.empty(), parse(garbage))
        }
        // With no total the ratio is 0, and 300 used of a 200 total is capped at 1.
        assertEquals(0f, parse("upload=5").usageRatio(), 0f)
        assertEquals(1f, parse("upload=300; total=200").usageRatio(), 0f)
        // The sum saturates at Long.MAX_VALUE instead of overflowing.
        assertEquals(Long.MAX_VALUE, parse("upload=${Long.MAX_VALUE}; download=1").used)
    }
}
