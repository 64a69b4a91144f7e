/*
 * Maps a network's capabilities to one of three transport kinds.
 */
package app.network

import android.net.NetworkCapabilities

/**
 * The kind of transport these capabilities describe.
 */
fun NetworkCapabilities.transportOf(): TransportType = when {
    // Wi-Fi and Ethernet count as one kind.
    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> TransportType.WifiEthernet
    // Checked after Wi-Fi and Ethernet, so a network that has both Wi-Fi and cellular counts as
    // WifiEthernet.
    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TransportType.Cellular
    else -> TransportType.Other
}
