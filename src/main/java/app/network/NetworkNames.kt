/*
 * Turns network capabilities into readable transport names for labels and network descriptions.
 */
package app.network

import android.net.Network
import android.net.NetworkCapabilities

// The transport kind followed by the network handle.
fun Network.describeNetwork(capabilities: NetworkCapabilities?) =
    "${capabilities?.primaryTransportName() ?: "network"} $this"

/**
 * If a network has both Wi-Fi and cellular, the list is ["Wi-Fi", "cellular"] and the result is
 * "Wi-Fi". With no known transport, the result is "network".
 */
fun NetworkCapabilities.primaryTransportName() =
    transportNames().firstOrNull() ?: "network"

// Name of the first known transport, "Other" if none matches.
fun NetworkCapabilities.transportLabel() = when {
    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
    else -> "Other"
}

/**
 * Names always come in the fixed order Wi-Fi, cellular, Ethernet.
 */
fun NetworkCapabilities.transportNames() = listOfNotNull(
    "Wi-Fi".takeIf { hasTransport(NetworkCapabilities.TRANSPORT_WIFI) },
    "cellular".takeIf { hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) },
    "Ethernet".takeIf { hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) },
)
