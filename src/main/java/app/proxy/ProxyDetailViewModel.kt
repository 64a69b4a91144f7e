/*
 * Drives a proxy detail screen by publishing one UI state flow, fed by the VPN connection state
 * and by one coroutine job per probe. While connected, the proxy's description is loaded once per
 * connection, and each probe can be started on request; its row goes from Running to Done or
 * Failed. Disconnecting cancels every running job and turns Running rows back to Idle. Download
 * and Upload share one mutex, so a throughput test waits for the other to finish instead of
 * overlapping it.
 */
package app.proxy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ProxyInfo
import app.logging.Logger
import app.net.ExitIpLookup
import app.net.ProbeException
import app.net.ProxyProber
import io.github.evrolix.meow.bg.VpnServiceState as VpnService
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Proxy-detail page behaviour. Runs a user-picked probe through the live VPN
 * ([Probe.TcpLatency] uses [tcpDelay]; the rest delegate to [ProxyProber]).
 */
class ProxyDetailViewModel(
    private val name: String,
    private val testUrl: String?,
    vpnState: StateFlow<VpnService.State>,
    private val describe: suspend (String) -> ProxyInfo,
    private val tcpDelay: suspend (host: String, testUrl: String) -> Int,
    private val prober: ProxyProber,
) : ViewModel() {

    /**
     * Only name is set at first; connected, type, udp and probe rows are filled in as the VPN
     * state and probes report.
     */
    private val _state = MutableStateFlow(ProxyDetailUiState(name = name))
    val state: StateFlow<ProxyDetailUiState> = _state.asStateFlow()

    // A probe that is still running is never started twice.
    private val probeJobs = LinkedHashMap<Probe, Job>()

    // Download and Upload never run at the same time.
    private val mutex = Mutex()

    init {
        // Entering Connected loads the description; leaving it cancels the
        // running probes and resets their rows to Idle.
        viewModelScope.launch {
            // Because of distinctUntilChanged, repeated Connected emissions do not reload the
            // description; only real transitions reach collect.
            vpnState
                .map { it == VpnService.State.Connected }
                .distinctUntilChanged()
                .collect { connected ->
                    _state.update { it.copy(connected = connected) }
                    // collect runs this inline, so a later VPN state change is handled only after
                    // describe returns.
                    if (connected) loadDescription() else resetResults()
                }
        }
    }

    fun test(probe: Probe) {
        if (!_state.value.connected) return
        // One run at a time per probe.
        if (probeJobs[probe]?.isActive == true) return
        setResult(probe, TestState.Running)
        // Finished jobs stay in the map with isActive false and are simply replaced here.
        probeJobs[probe] = viewModelScope.launch {
            val result = try {
                TestState.Done(measure(probe))
            } catch (e: CancellationException) {
                // Rethrowing lets a cancelled job end without writing a row; resetResults sets it
                // to Idle instead.
                throw e
            } catch (e: IOException) {
                Logger.debug(e, "proxy detail: %s of %s failed", probe, name)
                classifyError(e)
            }
            setResult(probe, result)
        }
    }

    private suspend fun measure(probe: Probe): ProbeResult = when (probe) {
        Probe.TcpLatency -> {
            // A null testUrl falls back to a fixed generate_204 URL.
            val ms = tcpDelay(name, testUrl ?: "https://www.gstatic.com/generate_204")
            // A delay of zero or less, such as 0 or -1, is treated as no answer and reported as a
            // timeout.
            if (ms <= 0) throw ProbeException("no answer in time", "timeout")
            ProbeResult.Latency(ms.toLong())
        }
        Probe.UdpLatency -> ProbeResult.Latency(prober.udpLatency(name))
        Probe.TorlaVio -> {
            val exitIp = ExitIpLookup(fetcher = prober.exitIpFetcher(name)).lookup()
            ProbeResult.ExitIp(exitIp)
        }
        Probe.Nat -> ProbeResult.NatResult(prober.natType(name))
        // A Download started during an Upload already shows Running while it waits for the lock.
        Probe.Download -> mutex.withLock { ProbeResult.Throughput(prober.download(name)) }
        Probe.Upload -> mutex.withLock { ProbeResult.Throughput(prober.upload(name)) }
    }

    /**
     * Map the exception [measure] threw to a [TestState.Failed] row; only
     * [TestFailure.Failed] keeps the exception's message.
     */
    private fun classifyError(e: IOException): TestState.Failed {
        val kind = TestFailure.fromException(e)
        return when (kind) {
            TestFailure.Failed -> TestState.Failed(kind, e.message)
            else -> TestState.Failed(kind)
        }
    }

    private suspend fun loadDescription() {
        try {
            val info = describe(name)
            _state.update { it.copy(type = info.type, udp = info.udp) }
        } catch (e: IOException) {
            // The failure is only logged, so type and udp keep whatever values they held before.
            Logger.warn(e, "proxy detail: describing %s failed", name)
        }
    }

    private fun setResult(probe: Probe, result: TestState) {
        // Adding the pair replaces only this probe's entry and keeps the other rows.
        _state.update { it.copy(probes = it.probes + (probe to result)) }
    }

    private fun resetResults() {
        probeJobs.values.forEach { it.cancel() }
        probeJobs.clear()
        // Done and Failed rows survive a disconnect; only rows still Running go back to Idle.
        _state.update {
            it.copy(
                probes = it.probes.mapValues { (_, r) -> if (r == TestState.Running) TestState.Idle else r },
            )
        }
    }
}
