/*
 * Immutable detail state for one proxy, holding a test state per probe.
 */
package app.proxy

/**
 * Every Probe entry starts Idle by default; type and udp default to null.
 */
data class ProxyDetailUiState(
    val name: String,
    val type: String? = null,
    val udp: Boolean? = null,
    val connected: Boolean = false,
    val probes: Map<Probe, TestState> = Probe.entries.associateWith { TestState.Idle },
) {
    // Returns Idle for any probe missing from the map, such as after copy with a partial map.
    fun probeState(probe: Probe): TestState = probes[probe] ?: TestState.Idle
}
