/*
 * Home screen state: the service state, traffic and profile name from the VPN connection, whether
 * a profile is selected, and the engine's route mode, read on each connect and changed through
 * the engine.
 */
package app.torlavio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ProxyMode
import api.ProxyRepository
import app.data.TimeSource
import app.datasource.AppDataSource
import app.logging.Logger
import app.repo.ProfileRepository
import app.vpn.VpnStateRepository
import io.github.evrolix.meow.bg.VpnServiceState
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The Home screen's ViewModel; the route-mode buttons call [onSelectRouteMode]. */
class HomeViewModel(
    private val vpnStateRepository: VpnStateRepository,
    profileRepository: ProfileRepository,
    private val proxyRepository: ProxyRepository,
    analytics: AppDataSource,
    timeSource: TimeSource,
    networkMonitor: NetworkMonitor,
) : ViewModel() {

    private val routeMode = MutableStateFlow(ProxyMode.Rule)
    private val modeBusy = MutableStateFlow(false)
    // A mode picked while disconnected, handed to the engine on the next connect.
    private var pendingMode: ProxyMode? = null
    // null until the selected profile has been read once.
    private val profile = MutableStateFlow<Pair<Boolean, String>?>(null)
    private var selectedYaml: String? = null
    // The states in which the service's profile name is the running one.
    private val active = setOf(VpnServiceState.State.Connecting, VpnServiceState.State.Connected, VpnServiceState.State.Stopping)

    val uiState: StateFlow<HomeUiState> =
        combine(
            combine(vpnStateRepository.state, vpnStateRepository.stats, vpnStateRepository.profileName) { s, t, n -> Triple(s, t, n) },
            profile, routeMode, modeBusy,
        ) { (state, stats, running), selected, mode, busy ->
            HomeUiState(
                serviceState = state,
                profileName = running.takeIf { state in active }.orEmpty().ifEmpty { selected?.second.orEmpty() },
                hasProfile = selected?.first == true,
                isLoaded = selected != null,
                routeMode = mode,
                isBusy = busy || state == VpnServiceState.State.Connecting || state == VpnServiceState.State.Stopping,
                traffic = HomeTraffic(stats),
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())

    init {
        viewModelScope.launch {
            profileRepository.observeSelectedProfile().collect {
                profile.value = (it != null) to (it?.name ?: "")
                selectedYaml = it?.yaml
                showProfileMode()
            }
        }
        // Each connect applies a mode picked while disconnected, else reads the engine's.
        viewModelScope.launch {
            vpnStateRepository.state.collect { state ->
                if (state == VpnServiceState.State.Connected) {
                    try {
                        pendingMode?.let { proxyRepository.setMode(it) }
                        pendingMode = null
                        routeMode.value = proxyRepository.mode()
                    } catch (e: IOException) {
                        Logger.error(e, "reading the route mode failed")
                    }
                } else {
                    showProfileMode()
                }
            }
        }
    }

    /** While disconnected, with no mode picked, the picker shows the mode the selected profile starts in. */
    private fun showProfileMode() {
        val yaml = selectedYaml ?: return
        if (pendingMode == null && vpnStateRepository.state.value !in active) routeMode.value = ProxyMode.parseMode(yaml)
    }

    /** Switches the engine to [mode]; the choice is kept only when the engine takes it. */
    fun onSelectRouteMode(mode: ProxyMode) {
        if (vpnStateRepository.state.value != VpnServiceState.State.Connected) {
            routeMode.value = mode
            pendingMode = mode
            return
        }
        modeBusy.value = true
        viewModelScope.launch {
            try {
                proxyRepository.setMode(mode)
                routeMode.value = mode
            } catch (e: IOException) {
                Logger.error(e, "setting the route mode failed")
            } finally {
                modeBusy.value = false
            }
        }
    }
}
