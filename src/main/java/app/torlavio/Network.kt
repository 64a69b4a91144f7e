/*
 * Reports whether the active network uses the VPN transport; any missing step counts as a VPN.
 */
package app.torlavio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Whether the active network carries the VPN transport.
 *
 * Returns `true` when ConnectivityManager, the active network or its capabilities are unavailable.
 */
internal fun Context.defaultNetworkIsVpn(): Boolean {
  val cm = getSystemService(ConnectivityManager::class.java) ?: return true
  val active = cm.activeNetwork ?: return true
  val caps = cm.getNetworkCapabilities(active) ?: return true
  // Returns false for an active network without the VPN transport, such as Wi-Fi or cellular.
  return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
}
