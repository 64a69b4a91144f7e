/*
 * Bridges a VPN service connection to read-only Kotlin flows. register binds with this object as
 * the connection's callback. The service then pushes state changes and traffic updates into the
 * callback methods, which write into private mutable flows. Traffic stats are published at once
 * and handed to the recorder on a single-threaded IO dispatcher in the repository's own scope, and
 * the recorder is flushed when the state reaches Connected. The other public methods pass queries
 * straight through to the connection.
 */
package app.vpn

import android.content.Context
import android.content.Intent
import app.net.ProxyTransport
import app.vpn.client.SessionStats
import app.vpn.client.TrafficStats
import app.vpn.client.VpnServiceConnection
import io.github.evrolix.meow.bg.VpnServiceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Owns the connection to the VPN service and the [TrafficRecorder], and exposes the
 * service state, traffic stats, running profile name and service messages as flows.
 */
class VpnStateRepository(
    private val recorder: TrafficRecorder = TrafficRecorder(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : VpnServiceConnection.Callback, ProxyTransport {

    /**
     * Every pass-through method below and every callback use this one instance.
     */
    private val connection = VpnServiceConnection(pollEnabled = true)
    // Recording never runs concurrently with itself and never on the main thread.
    private val ioDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Starts as Idle until a state callback or refreshState replaces it. StateFlow skips values
     * equal to the current one, so collectors see only changes.
     */
    private val _state = MutableStateFlow(VpnServiceState.State.Idle)
    val state: StateFlow<VpnServiceState.State> = _state.asStateFlow()

    private val _stats = MutableStateFlow(TrafficStats())
    val stats: StateFlow<TrafficStats> = _stats.asStateFlow()

    // Name of the profile the tunnel is running ("" until known).
    private val _profileName = MutableStateFlow("")
    val profileName: StateFlow<String> = _profileName.asStateFlow()

    /**
     * There is no replay and the buffer holds four. A message emitted with no collector is lost,
     * and when four messages are already waiting on a slow collector, tryEmit drops the new one
     * instead of suspending.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Connects to the VPN service with this repository receiving its callbacks.
     */
    fun register(context: Context) {
        connection.connect(context, this)
    }

    fun unregister(context: Context) {
        connection.disconnect(context)
    }

    /** Re-poll the service state and push it into [_state]. */
    fun refreshState() {
        // This is a synchronous poll that can overwrite a state already delivered through
        // onStateChanged. It leaves the profile name and events untouched.
        _state.value = connection.currentState()
    }

    fun trafficSnapshot(): SessionStats? = connection.getSessionStats()

    fun configJson(includeTraffic: Boolean): String? = connection.configJson(includeTraffic)

    /**
     * Names the DNS that answers through the tunnel: with the built-in DNS, the first
     * `dns.nameserver` of the running config ("built-in" when it has none); otherwise "system".
     */
    fun dnsName(useBuiltin: Boolean): String {
        if (!useBuiltin) return "system"
        val config = configJson(false)
            ?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() as? JsonObject }
        val servers = (config?.get("dns") as? JsonObject)?.get("nameserver") as? JsonArray
        return (servers?.firstOrNull() as? JsonPrimitive)?.contentOrNull ?: "built-in"
    }

    fun sendCloseBroadcast(context: Context) {
        // Scoped to this package so only its own receivers get the broadcast.
        context.sendBroadcast(Intent(VpnServiceState.ACTION_CLOSE).setPackage(context.packageName))
    }

    /**
     * Publishes the new stats and records them on [ioDispatcher] instead of the
     * calling thread.
     */
    override fun onTrafficUpdated(timestamp: Long, stats: TrafficStats) {
        _stats.value = stats
        // The stats value is set first so collectors never wait on recording. SupervisorJob keeps
        // one failed record from cancelling the scope, and the single-parallelism dispatcher runs
        // records one at a time.
        scope.launch(ioDispatcher) {
            recorder.record(stats)
        }
    }

    override fun onTimeUpdated(timestamp: Long) = Unit

    override fun onStateChanged(state: VpnServiceState.State, profileName: String, msg: String?) {
        _state.value = state
        // Keep the running profile name; empty names are ignored.
        if (profileName.isNotEmpty()) _profileName.value = profileName
        // Flush the recorder's pending data once connected.
        if (state == VpnServiceState.State.Connected) {
            scope.launch(ioDispatcher) { recorder.flush() }
        }
        // The result of tryEmit is ignored, so a message rejected by a full buffer is silently
        // dropped.
        if (!msg.isNullOrEmpty()) _events.tryEmit(msg)
    }

    override fun call(id: Long, proxy: String, method: String, argument: String): String =
        connection.runProbe(id, proxy, method, argument)

    override fun cancel(id: Long) {
        connection.cancelProbe(id)
    }
}
