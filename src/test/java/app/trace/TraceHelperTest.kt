/*
 * Turns tracing on in Robolectric's trace shadow. It then checks that TraceHelper's begin and end
 * calls move a section, with the same name and cookie, from the current list to the previous one.
 * It also checks that a counter is recorded with its value as a long.
 */
package app.trace

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

/** Async sections open and close by name and cookie, and counters are set, in the system trace. */
@RunWith(RobolectricTestRunner::class)
class TraceHelperTest {
    @Test
    fun sectionsAndCountersReachTheSystemTrace() {
        ShadowTrace.setEnabled(true)
        assertTrue(TraceHelper.isEnabled())
        TraceHelper.beginAsyncSection("reload", 7)
        assertEquals(listOf("reload" to 7), ShadowTrace.getCurrentAsyncSections().map { it.sectionName to it.cookie })
        TraceHelper.endAsyncSection("reload", 7)
        assertTrue(ShadowTrace.getCurrentAsyncSections().isEmpty())
        // Ending a section moves it into the shadow's finished list rather than dropping it.
        assertEquals(listOf("reload" to 7), ShadowTrace.getPreviousAsyncSections().map { it.sectionName to it.cookie })
        TraceHelper.setCounter("proxies", 3)
        assertEquals(listOf("proxies" to 3L), ShadowTrace.getCounters().map { it.name to it.value })
    }
}
