package app.torlavio

import api.ProxyMode
import app.vpn.client.TrafficStats
import io.github.evrolix.meow.bg.VpnServiceState

/** Everything the Home screen shows besides the exit-IP card. */
data class HomeUiState(
    val serviceState: VpnServiceState.State = VpnServiceState.State.Idle,
    /** Running profile name, else the selected one's; "" when there is none. */
    val profileName: String = "",
    val hasProfile: Boolean = false,
    /** The selected profile has been read at least once. */
    val isLoaded: Boolean = false,
    val routeMode: ProxyMode = ProxyMode.Rule,
    /** The service is between states or a route-mode change is in flight. */
    val isBusy: Boolean = false,
    val traffic: HomeTraffic = HomeTraffic(),
) {
    val isConnected: Boolean get() = serviceState == VpnServiceState.State.Connected
}

/** Rates in bytes per second and totals in bytes, from the service's [TrafficStats]. */
data class HomeTraffic(
    val downloadSpeed: Long = 0,
    val downloadTotal: Long = 0,
    val uploadSpeed: Long = 0,
    val uploadTotal: Long = 0,
) {
    constructor(stats: TrafficStats) : this(stats.rxRate, stats.rxTotal, stats.txRate, stats.txTotal)
}
