/*
 * Tracks a network that offers internet access and reports changes through onNetwork. start
 * registers one shared callback, picking the registration call by API level, and stop removes it.
 * The callback remembers the last reported network, so only a switch to a different network, or
 * the loss of that one, reaches onNetwork. Failures to register or unregister are logged instead
 * of thrown.
 */
package app.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.logging.Logger

// Reports the tracked network and its capabilities to [onNetwork] whenever
// the network changes, and (null, null) once it is lost.
internal class DefaultNetworkTracker(
    context: Context,
    private val onNetwork: (Network?, NetworkCapabilities?) -> Unit,
) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    private val callback = object : ConnectivityManager.NetworkCallback() {
        private var lastNetwork: Network? = null

        private fun dispatch(network: Network?, capabilities: NetworkCapabilities?) {
            // Only the network is compared, so later capability changes on the same network are
            // not reported again.
            if (network == lastNetwork) return
            lastNetwork = network
            onNetwork(network, capabilities)
        }

        // Below API 26 the capabilities are fetched here.
        override fun onAvailable(network: Network) {
            // From API 26 on, the system calls onCapabilitiesChanged right after onAvailable, so
            // that call does the reporting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return
            dispatch(network, connectivityManager.getNetworkCapabilities(network))
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            dispatch(network, capabilities)
        }

        override fun onLost(network: Network) {
            // Losing some other network, such as an older one after a switch, leaves the current
            // report in place.
            if (network != lastNetwork) return
            lastNetwork = null
            onNetwork(null, null)
        }
    }

    /**
     * Only the S and P registration paths use this request; the older paths follow the default
     * network.
     */
    private val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .build()

    @TargetApi(Build.VERSION_CODES.S)
    private fun registerBestMatchingCallback(handler: Handler) {
        connectivityManager.registerBestMatchingNetworkCallback(request, callback, handler)
    }

    fun start() {
        // Callbacks run on the main looper thread from API 26 on; below that no handler is passed.
        val handler = Handler(Looper.getMainLooper())
        try {
            // Register the callback the way the running API level supports.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                    registerBestMatchingCallback(handler)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                    connectivityManager.requestNetwork(request, callback, handler)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    connectivityManager.registerDefaultNetworkCallback(callback, handler)
                else -> connectivityManager.registerDefaultNetworkCallback(callback)
            }
        } catch (e: RuntimeException) {
            Logger.warn(e, "DefaultNetwork: could not track the default network")
        }
    }

    fun stop() {
        try {
            // Unregistering a callback that is not registered throws IllegalArgumentException, for
            // example when stop is called before start or twice.
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            Logger.debug(e, "DefaultNetwork: nothing to unregister")
        }
    }
}
