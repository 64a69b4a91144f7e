/*
 * Unit-tests three rules of the background service without Android. ReconnectPolicy.decide takes
 * the service state, the running config and a lazily read selected config. Speed formats a byte
 * rate as text. SpeedMeter turns cumulative byte counters and a clock into rates.
 */
package io.github.evrolix.meow.bg

import app.network.SpeedMeter
import io.github.evrolix.meow.bg.ReconnectPolicy.ReconnectAction
import io.github.evrolix.meow.bg.VpnServiceState.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The service's rules: reload decisions after a profile save, speed text, speed sampling. */
class ServiceRulesTest {
    @Test
    fun reconnectPolicyDecisions() {
        val a = ActiveConfig(1, "mixed-port: 1")
        // Wraps selected in a lambda, because decide receives the selected config as a function it
        // may leave uncalled.
        fun decide(state: State, active: ActiveConfig?, selected: ActiveConfig?) =
            ReconnectPolicy.decide(state, active) { selected }
        // In Connected, a changed YAML, a changed profile id or a missing running config restarts.
        // An equal config or no selection is ignored.
        assertEquals(ReconnectAction.Restart, decide(State.Connected, a, a.copy(yaml = "mixed-port: 2")))
        assertEquals(ReconnectAction.Restart, decide(State.Connected, a, a.copy(profileId = 2)))
        assertEquals(ReconnectAction.Restart, decide(State.Connected, null, a))
        assertEquals(ReconnectAction.Ignore, decide(State.Connected, a, a.copy()))
        assertEquals(ReconnectAction.Ignore, decide(State.Connected, a, null))
        // Outside Connected the selected config is never read.
        val unread: () -> ActiveConfig? = { throw AssertionError("read") }
        // Connecting defers the decision, and the throwing lambda proves the selection is not
        // read.
        assertEquals(ReconnectAction.Defer, ReconnectPolicy.decide(State.Connecting, a, unread))
        for (s in listOf(State.Idle, State.Stopping, State.Stopped)) {
            assertEquals(ReconnectAction.Ignore, ReconnectPolicy.decide(s, a, unread))
        }
    }

    @Test
    fun speedText() {
        // Units step by 1024 and stop at TB, so 3 shl 50 shows as 3072 TB/s. 150000 divided by
        // 1024 is about 146.5, shown as 146 without a decimal. A negative count is shown by its
        // magnitude.
        val cases = mapOf(0L to "0 B/s", 512L to "512 B/s", 1023L to "1023 B/s", 1024L to "1.0 KB/s",
            1536L to "1.5 KB/s", 150_000L to "146 KB/s", 5L * 1024 * 1024 to "5.0 MB/s",
            3L shl 50 to "3072 TB/s", -2048L to "2.0 KB/s")
        cases.forEach { (bytes, text) -> assertEquals(text, Speed.formatSpeed(bytes)) }
        assertEquals("\u2191 2.0 KB/s  \u2193 0 B/s", Speed(2048, 0).toDisplayString())
    }

    @Test
    fun speedMeterRates() {
        val meter = SpeedMeter()
        // The first sample only sets the baseline.
        assertNull(meter.computeSpeed(1000, 100, 10_000))
        // The first counter rose by 2000 and the second by 100 in 500 ms, giving 4000 and 200 per
        // second.
        assertEquals(Speed(4000, 200), meter.computeSpeed(3000, 200, 10_500))
        assertNull(meter.computeSpeed(9000, 900, 10_500)) // no time passed: the baseline stays
        // The baseline is still 3000 and 200 at 10500 ms. The first counter fell to 0 and counts
        // as 0, and the second rose by 400 in 1000 ms.
        assertEquals(Speed(0, 400), meter.computeSpeed(0, 600, 11_500)) // a counter that fell counts 0
    }
}
