/*
 * Plain unit tests of the state rules behind the proxy screens, with no Android runtime. They
 * cover DelayState built from an engine history or one measurement, and GroupTestProgress folding
 * member results into a fraction. applyTestResults lays that progress over group items.
 * TestFailure maps exceptions to failure kinds.
 */
package app.proxy

import api.EngineException
import api.HistoryEntry
import api.MemberDelay
import app.net.ProbeException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The rules beneath the proxy screens: delays from history, a group test's progress, probe failure kinds. */
class DelayRulesTest {
    @Test
    fun delayStateFromHistoryTakesTheLastEntry() {
        assertEquals(DelayState.Untested, DelayState.fromHistory(emptyList()))
        // Only the last entry counts: 40 after an earlier 0 is Measured, and a trailing 0 reads as
        // TimedOut.
        assertEquals(DelayState.Measured(40), DelayState.fromHistory(listOf(HistoryEntry("t1", 0), HistoryEntry("t2", 40))))
        assertEquals(DelayState.TimedOut, DelayState.fromHistory(listOf(HistoryEntry("t1", 40), HistoryEntry("t2", 0))))
        // A negative measurement is TimedOut as well.
        assertEquals(DelayState.TimedOut, DelayState.fromMeasurement(-1))
    }

    @Test
    fun groupTestProgressCountsEachMemberOnce() {
        val start = GroupTestProgress.fromMembers(listOf("a", "b", "c", "d"))
        assertEquals(0f, start.progress)
        val one = start.withResult(MemberDelay("a", 50))
        // One of four members has finished: 1/4 = 0.25.
        assertEquals(0.25f, one.progress)
        assertEquals(DelayState.Measured(50), one.delays["a"])
        // A second result for a, and one for a name outside the group, change nothing.
        assertSame(one, one.withResult(MemberDelay("a", 80)))
        assertSame(one, one.withResult(MemberDelay("x", 80)))
        // A 0 delay counts as finished but is stored as TimedOut, so two of the four are now
        // finished.
        val two = one.withResult(MemberDelay("b", 0))
        assertEquals(DelayState.TimedOut, two.delays["b"])
        assertEquals(2, two.countFinished())
        // An empty group reports 0 rather than the result of 0/0.
        assertEquals(0f, GroupTestProgress.fromMembers(emptyList()).progress)

        // The progress overlays the members' delays; a group without a test stays as it was.
        val node = ProxyNodeUi("a", "Socks5", DelayState.Untested, false)
        val groups = listOf(ProxyGroupItem("G", "Selector", "a", null, listOf(node)), ProxyGroupItem("H", "Selector", "a", null, listOf(node)))
        // Only G has an entry in the map, so H must come back as the same object.
        val shown = groups.applyTestResults(mapOf("G" to one))
        assertEquals(DelayState.Measured(50), shown[0].members[0].delay)
        assertEquals(0.25f, shown[0].testProgress)
        assertSame(groups[1], shown[1])
    }

    @Test
    fun testFailureKinds() {
        // The second ProbeException argument selects the kind.
        assertEquals(TestFailure.TimedOut, TestFailure.fromException(ProbeException("slow", "timeout")))
        assertEquals(TestFailure.UdpUnsupported, TestFailure.fromException(ProbeException("no udp", "udp-unsupported")))
        assertEquals(TestFailure.Failed, TestFailure.fromException(ProbeException("x", "failed")))
        // HTTP 504 counts as a time-out. 503 and a plain IOException both count as Failed.
        assertEquals(TestFailure.TimedOut, TestFailure.fromException(EngineException.HttpStatusException(504, "Timeout")))
        assertEquals(TestFailure.Failed, TestFailure.fromException(EngineException.HttpStatusException(503, "error")))
        assertEquals(TestFailure.Failed, TestFailure.fromException(IOException("reset")))
    }
}
