/*
 * Records each connectivity change by putting three views side by side: the networks a callback
 * reports as up, the network passed to onDefaultNetworkChanged, and the active network the system
 * reports. Every event is posted to the main thread, updates shared state there and restarts a
 * one-second timer. When the timer fires, a NetworkSnapshot is built. It is dropped if it equals
 * the previous one; otherwise it is logged and passed to MeowCore with a degraded flag and JSON
 * extras. Nothing is scheduled until register succeeds, and unregister stops further readings.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import io.github.evrolix.meow.core.MeowCore

/**
 * Writes down every connectivity change, as a line in the log and as a record
 * in the core.
 *
 * Three notions of "the current network" are put next to one another, because
 * they can disagree:
 *
 *  - the networks that are up and could carry the app's traffic;
 *  - the single network the VPN declares it runs over;
 *  - what the system reports as active, as the apps on the VPN see it.
 *
 * When the app is not on the VPN, what the apps on the VPN see is not known
 * from here, and the line says so.
 */
class NetworkChangeRecorder(context: Context) {
    private val connectivity: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val powerManager: PowerManager = context.getSystemService(PowerManager::class.java)
    /**
     * All fields below are read and written only in tasks on this main-thread handler, so the
     * plain HashSet and HashMap need no locking.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Filled by networkCallback; it can hold VPN networks too, which buildSnapshot sets apart from
     * the ones listed as up.
     */
    private val availableNetworks = HashSet<Network>()
    /**
     * The description of every network ever seen, so that one that is gone can
     * still be named in the line about it. Never pruned.
     */
    private val networkDescriptions = HashMap<Network, String>()
    /**
     * Set only by onDefaultNetworkChanged; null means the VPN declares no network.
     */
    private var currentNetwork: Network? = null
    /**
     * Null until the first reading, so the first snapshot after register is always recorded.
     */
    private var lastSnapshot: NetworkSnapshot? = null
    /**
     * Gates both scheduleNotify and recordChange; it is false before a successful register and
     * after unregister.
     */
    private var registered = false

    /**
     * One task for every delayed reading, so that removing it cancels the
     * pending one and a burst of events ends in a single reading.
     */
    private val recheckTask = Runnable { recordChange() }

    /**
     * Notes the network the VPN declares; may be called from any thread, the
     * work is moved to the main thread.
     */
    fun onDefaultNetworkChanged(network: Network?) {
        // The description is taken now, while the system still has capabilities for the network;
        // if it returns null, an earlier description stays in place.
        handler.post {
            currentNetwork = network
            network?.let { n ->
                connectivity.getNetworkCapabilities(n)?.let { nc ->
                    networkDescriptions[n] = nc.primaryTransportName()
                }
            }
            scheduleNotify()
        }
    }
    /**
     * Each event only updates the set and restarts the timer; the networks are read later in
     * buildSnapshot.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            handler.post { // To the main thread, where the state is kept.
                availableNetworks.add(network)
                scheduleNotify()
            }
        }
        // Adding an existing member changes nothing, but the rescheduled reading still picks up
        // new capabilities such as validation.
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            handler.post { // To the main thread, where the state is kept.
                availableNetworks.add(network)
                scheduleNotify()
            }
        }
        override fun onLost(network: Network) {
            handler.post { // To the main thread, where the state is kept.
                availableNetworks.remove(network)
                scheduleNotify()
            }
        }
    }
    /**
     * Removing NOT_VPN lifts the builder's default filter, so VPN networks with internet are
     * reported as well.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .build()

    fun register() {
        // If registration throws, registered stays false, so no reading is ever scheduled and
        // unregister returns at once.
        registered =
            try {
                connectivity.registerNetworkCallback(networkRequest, networkCallback)
                true
            } catch (e: RuntimeException) {
                app.logging.Logger.error(e, "NetworkChangeRecorder: could not listen to networks")
                false
            }
        // Write down the condition at start, or the line that shows the break
        // never exists: it needs a start to compare against.
        if (registered) scheduleNotify()
    }

    /**
     * Idempotent, and safe to call when [register] never succeeded.
     */
    fun unregister() {
        if (!registered) return
        registered = false
        // Cancels a pending reading; tasks the callbacks posted earlier still run, but
        // scheduleNotify then finds registered false.
        handler.removeCallbacks(recheckTask)
        try {
            connectivity.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            app.logging.Logger.warn(e, "NetworkChangeRecorder: nothing to unregister")
        }
    }

    /**
     * What the system reports as the active network, or null if there is none.
     */
    @Suppress("DEPRECATION")
    private fun readActiveInfo(): NetworkSnapshot.Active? {
        // The older activeNetworkInfo API; its detailed state falls back to "UNKNOWN" when absent.
        val info = connectivity.activeNetworkInfo ?: return null
        return NetworkSnapshot.Active(
            type = info.typeName,
            connected = info.isConnected,
            state = info.detailedState?.name ?: "UNKNOWN",
        )
    }

    /**
     * The callbacks arrive in bursts, so the reading waits until they have
     * settled.
     */
    private fun scheduleNotify() {
        if (!registered) return
        // Example: events at 0, 300 and 700 ms each cancel the pending task, so one reading runs
        // at 1700 ms.
        handler.removeCallbacks(recheckTask)
        handler.postDelayed(recheckTask, NETWORK_CHANGE_SETTLE_DELAY_MS)
    }

    private fun recordChange() {
        if (!registered) return
        val snapshot = try {
            buildSnapshot()
        } catch (e: RuntimeException) {
            // A failing system service must not take the app down with it.
            app.logging.Logger.error(e, "NetworkChangeRecorder: could not read the networks")
            return
        }
        // A second line about the same condition is only noise.
        if (snapshot == lastSnapshot) return
        // Set only after a successful read, so a failed read keeps the old baseline for
        // comparison.
        lastSnapshot = snapshot

        val line = snapshot.describe()
        app.logging.Logger.info("NetworkChangeRecorder: $line")
        // Idle mode is read at recording time and is not part of the snapshot, so an idle change
        // alone produces no record.
        val extras = snapshot.toExtras(powerManager.isDeviceIdleMode)
        MeowCore.nativeRecordNetworkChange(snapshot.isDegraded(), line, extras.toString())
    }

    /**
     * Reads the networks that are up, the one the VPN declares and the active
     * one. [networkDescriptions] still names the declared network when it is
     * no longer among the ones that are up.
     */
    private fun buildSnapshot(): NetworkSnapshot {
        val up = mutableListOf<NetworkSnapshot.DescribedNetwork>()
        var underlying: NetworkCapabilities? = null
        for (n in availableNetworks) {
            // A network lost between its callback and this reading returns null and is skipped.
            val caps = connectivity.getNetworkCapabilities(n) ?: continue
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                // With several VPN networks, the last one in HashSet order wins.
                underlying = caps // The VPN itself is not one of the networks that are up.
                continue
            }
            // Refreshes the stored description, so a network that disappears later can still be
            // named.
            val kind = caps.primaryTransportName().also { networkDescriptions[n] = it }
            up += NetworkSnapshot.DescribedNetwork(
                id = n.toString(),
                kind = kind,
                validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
            )
        }

        val active = connectivity.activeNetwork
        val activeCaps = active?.let { connectivity.getNetworkCapabilities(it) }
        // False when there is no active network or its capabilities are null.
        val onVpn = activeCaps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        // When the app is on the VPN, the active network's capabilities describe it.
        if (onVpn) underlying = activeCaps

        // Falls back to the word "network" when this network was never described.
        val declared = currentNetwork?.let {
            NetworkSnapshot.DescribedNetwork(
                id = it.toString(),
                kind = networkDescriptions[it] ?: "network",
            )
        }
        // Up means the system still returns capabilities for the declared network, whether or not
        // it is in availableNetworks.
        val declaredUp = declared != null && currentNetwork?.let(connectivity::getNetworkCapabilities) != null
        // Sorting keeps the HashSet's iteration order from making two equal conditions compare
        // unequal in recordChange; ids that are not integers go last.
        return NetworkSnapshot(
            up = up.sortedBy { it.id.toIntOrNull() ?: Int.MAX_VALUE },
            declared = declared,
            declaredUp = declaredUp,
            onVpn = onVpn,
            active = readActiveInfo(),
            vpn = underlying?.describeCapabilities(),
        )
    }

    /**
     * The VPN's transports, whether it is validated and whether it is metered,
     * as one line.
     */
    private fun NetworkCapabilities.describeCapabilities(): String = buildList {
        // Example: no transport names, validated and not metered gives "no underlying transport,
        // validated, not metered".
        transportNames()
            .ifEmpty { listOf("no underlying transport") }
            .forEach(::add)
        add(if (hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) "validated" else "not validated")
        add(if (hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) "not metered" else "metered")
    }.joinToString()
}

/** Debounce for network notifications. */
private const val NETWORK_CHANGE_SETTLE_DELAY_MS = 1000L
