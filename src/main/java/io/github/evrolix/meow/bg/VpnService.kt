/*
 * The VPN service: hosts the engine with the selected profile's YAML, keeps the foreground
 * notification, and answers the app over the MeowService Binder contract. A start (or RELOAD)
 * intent connects; the CLOSE broadcast, sent by every stop path, stops. While connected, a
 * once-per-second sampler reads the engine's byte counters, books them on the current network
 * type and pushes TrafficStats to the callbacks registered with a delay.
 */
package io.github.evrolix.meow.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Network
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.SystemClock
import androidx.core.content.ContextCompat
import app.core.AppGraph
import app.network.DataPaths
import app.network.DefaultNetworkTracker
import app.network.NetworkChangeRecorder
import app.network.TransportType
import app.network.transportOf
import app.repo.PerAppConfig
import app.repo.ProxyMode
import app.vpn.client.ByteTotals
import app.vpn.client.MeowService
import app.vpn.client.MeowServiceCallback
import app.vpn.client.SessionStats
import app.vpn.client.TrafficStats
import io.github.evrolix.meow.bg.VpnServiceState.State
import io.github.evrolix.meow.core.MeowCore
import io.github.evrolix.meow.database.PrivateDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.logging.Logger
import org.yaml.snakeyaml.Yaml
import java.net.InetAddress

/**
 * Every state change goes through publish, which updates VpnServiceState, the notification and the
 * listeners. connect, stop and shutdown own the engine and the tunnel.
 */
class VpnService : android.net.VpnService() {
    /**
     * Main.immediate keeps publish and the state checks on the main thread, while connect moves
     * the blocking engine and database work to Dispatchers.IO. With SupervisorJob, one failed
     * child does not cancel the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    /**
     * These callbacks get state changes from publish. RemoteCallbackList drops a callback once its
     * process dies.
     */
    private val listeners = RemoteCallbackList<MeowServiceCallback>()
    /** Callbacks that get traffic and pings; the cookie is the interval in ms. */
    private val pollers = RemoteCallbackList<MeowServiceCallback>()
    private lateinit var notification: ServiceNotification
    private lateinit var networkRecorder: NetworkChangeRecorder
    private lateinit var networkTracker: DefaultNetworkTracker
    /**
     * The tunnel is created only when none exists and is closed only by shutdown. A reload
     * therefore keeps using the same tunnel.
     */
    private var tun: ParcelFileDescriptor? = null
    /**
     * This job is replaced on each successful connect and cancelled by shutdown.
     */
    private var sampler: Job? = null

    /**
     * These fields are volatile because binder threads read them while other threads write them.
     */
    @Volatile private var profileName = ""
    @Volatile private var startedAt = 0L
    @Volatile private var transport = TransportType.Other
    /** Upload and download bytes of this session per [TransportType] ordinal. */
    private val totals = Array(TransportType.entries.size) { LongArray(2) }

    /**
     * Every stop path sends this broadcast, and a registered receiver runs onReceive on the main
     * thread.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stop()
    }

    private val binder = object : MeowService.Stub() {
        override fun getConfigJson(includeTraffic: Boolean): String? = configJson(includeTraffic)

        override fun getSessionStats(): SessionStats? = sessionStats()

        // The state crosses the binder as its ordinal, so the client has to map it back with the
        // same State order.
        override fun getState(): Int = VpnServiceState.state.value.ordinal

        override fun getProfileName(): String = this@VpnService.profileName

        override fun registerCallback(cb: MeowServiceCallback?) {
            cb?.let(listeners::register)
        }

        override fun registerCallbackWithInterval(cb: MeowServiceCallback?, intervalMs: Long) {
            // The interval is stored as the registration cookie, and sample reads it back to
            // throttle this callback.
            cb?.let { pollers.register(it, intervalMs) }
        }

        override fun unregisterCallback(cb: MeowServiceCallback?) {
            cb?.let(listeners::unregister)
        }

        /** Drops both registrations of [cb]: the state one and the interval one. */
        override fun detachCallback(cb: MeowServiceCallback?) {
            // unregister just returns false for a callback that was never registered. One call
            // therefore covers either kind of registration.
            cb?.let { listeners.unregister(it); pollers.unregister(it) }
        }

        /** Runs probe [id] through [proxy]: [method] with its [argument]; the answer is JSON. */
        override fun runProbe(
            id: Long,
            proxy: String?,
            method: String?,
            argument: String?,
        ): String = MeowCore.nativeProbe(id, proxy ?: "", method ?: "", argument ?: "")

        /** The one-way drop of a probe request. */
        override fun cancelProbe(id: Long) {
            MeowCore.nativeCancelProbe(id)
        }
    }

    override fun onCreate() {
        super.onCreate()
        notification = ServiceNotification(this, CHANNEL_ID)
        // Because the receiver is not exported, other apps cannot send the close broadcast to it.
        ContextCompat.registerReceiver(
            this,
            closeReceiver,
            IntentFilter(VpnServiceState.ACTION_CLOSE),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        networkRecorder = NetworkChangeRecorder(this)
        // On each default-network change, the transport is kept for booking traffic and the
        // network is declared as the VPN's underlying one. Missing capabilities count as Other.
        networkTracker = DefaultNetworkTracker(this) { network, caps ->
            transport = caps?.transportOf() ?: TransportType.Other
            declareNetwork(network)
        }
    }

    /**
     * A bind with the platform's VpnService interface action goes to the platform binder, and any
     * other bind gets the MeowService binder.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start command enters the foreground first, because a service started with
        // startForegroundService has to do so promptly.
        notification.startForeground()
        when (intent?.action) {
            // A reload is acted on only while connected. A plain start connects only when the
            // service is neither connected nor connecting.
            ACTION_RELOAD -> if (VpnServiceState.state.value == State.Connected) connect(true)
            else -> if (!running()) connect(false)
        }
        return START_NOT_STICKY
    }

    /**
     * Losing the VPN permission stops the service just as a close broadcast does.
     */
    override fun onRevoke() = stop()

    override fun onDestroy() {
        // A destroy while still running shuts the engine down and reports Stopped before the
        // callback lists are killed.
        if (running()) {
            shutdown()
            publish(State.Stopped, null)
        }
        unregisterReceiver(closeReceiver)
        notification.close()
        listeners.kill()
        pollers.kill()
        scope.cancel()
        super.onDestroy()
    }

    /** Starts (or restarts) the engine with the selected profile. */
    private fun connect(restart: Boolean) {
        // Connecting is published before the work starts, so a stop that arrives meanwhile sees
        // running() as true. The check after withContext then notices that stop.
        publish(State.Connecting, null)
        scope.launch {
            val msg = withContext(Dispatchers.IO) {
                // A restart stops only the engine; the tunnel stays open.
                if (restart) MeowCore.nativeStop()
                val profile = PrivateDatabase.profileDao().getSelected()
                    ?: return@withContext "no profile selected"
                if (tun == null) {
                    // With the built-in DNS off, the tunnel leaves name lookups to the system's DNS.
                    val builtinDns = AppGraph.settingsStore.useBuiltinFlow().filterNotNull().first()
                    tun = Builder().setSession(profile.name).addAddress(InetAddress.getByName(TUN_ADDRESS), 30)
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0).setMtu(9000)
                        .apply { if (builtinDns) addDnsServer(InetAddress.getByName(TUN_DNS)) }
                        .perApp(AppGraph.perAppRepository.load()).establish()
                }
                val home = DataPaths.dataDir(this@VpnService).absolutePath
                // nativeStart returns 0 on success. Only then does the profile become the active
                // config, which Reloader compares with the selected one.
                if (MeowCore.nativeStart(home, profile.yaml) == 0) {
                    VpnServiceState.active = ActiveConfig.from(profile)
                    profileName = profile.name
                    return@withContext null
                }
                val error = MeowCore.nativeGetLastError() ?: "engine start failed"
                // A reload that fails goes back to the config that ran before, which stays active.
                val previous = VpnServiceState.active
                // Only a reload with a previous active config tries it again. A first connect has
                // none and returns the error.
                if (restart && previous != null && MeowCore.nativeStart(home, previous.yaml) == 0) {
                    Logger.warn(null, "VpnService: reload failed, the old config runs: %s", error)
                    return@withContext null
                }
                error
            }
            // A stop during the start has already shut down; the engine that came up goes too.
            if (VpnServiceState.state.value != State.Connecting) {
                MeowCore.nativeStop()
                return@launch
            }
            // A failed start goes straight from Connecting to Stopped and passes the message to
            // the listeners.
            if (msg != null) {
                Logger.warn(null, "VpnService: could not connect: %s", msg)
                shutdown()
                publish(State.Stopped, msg)
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return@launch
            }
            // The start time, the per-network totals and the network watchers are set up only on a
            // fresh connect. A reload keeps the session's figures.
            if (!restart) {
                startedAt = System.currentTimeMillis()
                totals.forEach { it.fill(0) }
                networkRecorder.register()
                networkTracker.start()
            }
            notification.setProfileName(profileName)
            publish(State.Connected, null)
            // The old loop is cancelled so that a reload never leaves two samplers running.
            sampler?.cancel()
            sampler = scope.launch { sample() }
        }
    }

    /**
     * Connecting counts as running, so a second start intent does not begin a parallel connect.
     */
    private fun running() =
        VpnServiceState.state.value.let { it == State.Connected || it == State.Connecting }

    private fun stop() {
        // A repeated close broadcast or a later revoke does nothing.
        if (!running()) return
        notification.showStopping()
        publish(State.Stopping, null)
        shutdown()
        publish(State.Stopped, null)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * The sampler and the network watchers go first, so nothing samples or books after the engine
     * stops. Clearing active and startedAt makes configJson and sessionStats return null.
     */
    private fun shutdown() {
        sampler?.cancel()
        sampler = null
        networkTracker.stop()
        networkRecorder.unregister()
        MeowCore.nativeStop()
        tun?.close()
        tun = null
        VpnServiceState.active = null
        startedAt = 0L
    }

    /** Proxy mode sends only the listed apps through the tunnel; Bypass leaves them out. */
    private fun Builder.perApp(config: PerAppConfig) = apply {
        // Allowed and disallowed apps cannot be mixed on one Builder, so the mode picks one kind
        // for every package.
        for (pkg in config.packages) {
            // An app that is no longer installed is skipped.
            runCatching {
                if (config.mode == ProxyMode.Proxy) {
                    addAllowedApplication(pkg)
                } else {
                    addDisallowedApplication(pkg)
                }
            }
        }
    }

    /** Tells the system and the recorder which network the VPN runs over. */
    private fun declareNetwork(network: Network?) {
        // A null network is passed as null, which leaves the system to follow the default network
        // itself.
        runCatching { setUnderlyingNetworks(network?.let { arrayOf(it) }) }
        networkRecorder.onDefaultNetworkChanged(network)
    }

    private fun publish(state: State, msg: String?) {
        VpnServiceState.set(state)
        notification.onStateChanged(state)
        // Listeners get the state ordinal, the current profile name and the error message, which
        // may be null.
        broadcast(listeners) { cb, _ -> cb.onStateChanged(state.ordinal, profileName, msg) }
    }

    private fun broadcast(
        list: RemoteCallbackList<MeowServiceCallback>,
        call: (MeowServiceCallback, Any?) -> Unit,
    ) {
        // beginBroadcast cannot be nested on one list, so broadcasts are serialized on the list's
        // monitor.
        synchronized(list) {
            val n = list.beginBroadcast()
            try {
                for (i in 0 until n) {
                    // A failing callback is logged and skipped, so the remaining callbacks still
                    // get the call.
                    try {
                        call(list.getBroadcastItem(i), list.getBroadcastCookie(i))
                    } catch (e: Exception) {
                        Logger.warn(e, "VpnService: callback failed")
                    }
                }
            } finally {
                // finishBroadcast has to follow every beginBroadcast, even when an error occurs.
                list.finishBroadcast()
            }
        }
    }

    /** Once a second: books the counters' growth on the current network and feeds the pollers. */
    private suspend fun sample() {
        // The loop starts from the current counters, so the first tick reports only growth made
        // after the sampler began.
        var lastUp = MeowCore.nativeGetUploadTraffic()
        var lastDown = MeowCore.nativeGetDownloadTraffic()
        var lastTime = SystemClock.elapsedRealtime()
        // This map holds the elapsedRealtime of each callback's last update, keyed by its binder.
        val sent = HashMap<IBinder, Long>()
        while (scope.isActive) {
            delay(1000)
            val up = MeowCore.nativeGetUploadTraffic()
            val down = MeowCore.nativeGetDownloadTraffic()
            val now = SystemClock.elapsedRealtime()
            // Elapsed time is at least 1 ms, so the rate division can never divide by zero.
            val elapsed = (now - lastTime).coerceAtLeast(1)
            // Counters that went down, as after an engine restart, count as 0 growth rather than
            // negative growth.
            val dUp = (up - lastUp).coerceAtLeast(0)
            val dDown = (down - lastDown).coerceAtLeast(0)
            totals[transport.ordinal].let { it[0] += dUp; it[1] += dDown }
            // Rates are in bytes per second. For example, 2500 bytes over 1250 ms gives 2500 ×
            // 1000 / 1250 = 2000.
            val stats = TrafficStats(dUp * 1000 / elapsed, dDown * 1000 / elapsed, up, down)
            lastUp = up
            lastDown = down
            lastTime = now
            val wall = System.currentTimeMillis()
            broadcast(pollers) { cb, cookie ->
                val key = cb.asBinder()
                // A callback with a 5000 ms cookie is called once at least 5000 ms have passed
                // since its last call. A missing cookie counts as 0, so that callback is called on
                // every tick.
                if (now - (sent[key] ?: 0L) >= (cookie as? Long ?: 0L)) {
                    sent[key] = now
                    cb.onTrafficUpdated(wall, stats)
                    cb.onPing(wall)
                }
            }
        }
    }

    private fun sessionStats(): SessionStats? {
        val start = startedAt
        // The result is null before the first connect succeeds and after shutdown, because
        // startedAt is 0 then.
        if (start == 0L) return null
        // Index 0 holds upload bytes and index 1 holds download bytes, as sample books them.
        fun of(t: TransportType) = totals[t.ordinal].let { ByteTotals(it[0], it[1]) }
        return SessionStats(
            start,
            of(TransportType.WifiEthernet),
            of(TransportType.Cellular),
            of(TransportType.Other),
        )
    }

    /** The running config as JSON; with [includeTraffic], also the session's byte counters. */
    private fun configJson(includeTraffic: Boolean): String? {
        // This is the YAML that is actually running, which after a failed reload is the earlier
        // config.
        val yaml = VpnServiceState.active?.yaml ?: return null
        // YAML that cannot be parsed becomes JsonNull, which prints as null.
        val config = toJson(runCatching { Yaml().load<Any?>(yaml) }.getOrNull())
        // Traffic is added only to an object; any other top-level value is returned unchanged.
        if (!includeTraffic || config !is JsonObject) return config.toString()
        return JsonObject(
            config + mapOf(
                "upload" to JsonPrimitive(MeowCore.nativeGetUploadTraffic()),
                "download" to JsonPrimitive(MeowCore.nativeGetDownloadTraffic()),
            ),
        ).toString()
    }

    /**
     * Map keys become strings. Values other than maps, iterables, booleans, numbers and null are
     * turned into their string form.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map(::toJson))
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    companion object {
        /** Restarts the engine with the selected profile while connected. */
        const val ACTION_RELOAD = "io.github.evrolix.meow.RELOAD"
        private const val CHANNEL_ID = "service"
        /**
         * The tunnel's own address, and the DNS address that is added only while built-in DNS is
         * on.
         */
        private const val TUN_ADDRESS = "172.19.0.1"
        private const val TUN_DNS = "172.19.0.2"
    }
}
