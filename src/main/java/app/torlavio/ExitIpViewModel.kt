/*
 * Keeps an exit-IP result and a NAT result as state flows for a card, and reloads them when the
 * card's enabled flag, the VPN state or the network route changes. The enabled flag and the VPN
 * state are combined into a route mode, which is stored in `mode`. Each reload goes through
 * scheduleLookup, which cancels the previous job, so only the newest job can write results. The
 * NAT probe runs beside the IP lookup only in Tunnel mode.
 */
package app.torlavio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.Logger
import app.net.ExitIp
import app.net.NatType
import app.proxy.TestFailure
import io.github.evrolix.meow.bg.VpnServiceState
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the Exit-IP card: shows the exit IP while [enabled] is on and keeps it up to date. The
 * lookup is scheduled whenever the VPN state maps to a [RouteMode], and again after route changes
 * while traffic goes through the tunnel. NAT type runs alongside via [natType] in tunnel mode
 * (see [checkNat]).
 */
class ExitIpViewModel(
    /** Probes the external exit IP. */
    private val lookup: suspend () -> ExitIp,
    /** Probes the NAT type. */
    private val natType: suspend () -> NatType,
    vpnState: StateFlow<VpnServiceState.State>,
    /** Whether the Exit-IP card is enabled; the card is hidden unless this is `true`. */
    private val enabled: StateFlow<Boolean?>,
    /**
     * Whether traffic currently goes through the VPN. Read when a tunnel lookup completes to flag
     * an exit IP that may belong to the previous network.
     */
    private val routedViaVpn: () -> Boolean,
    /**
     * Emits on network changes that could have altered the default route. Each emission
     * reschedules the lookup while enabled and in [RouteMode.Tunnel].
     */
    routeChanges: Flow<Unit>,
) : ViewModel() {

  /** How the VPN routes traffic: through the tunnel ([Tunnel]) or bypassing it ([Direct]). */
  private enum class RouteMode { Direct, Tunnel }

  /**
   * Holds the latest lookup outcome whether or not the card is enabled; callers see it only
   * through uiState.
   */
  private val _uiState = MutableStateFlow<ExitIpUiState>(ExitIpUiState.Loading)
  private val _natState = MutableStateFlow<NatState>(NatState.Idle)

  /**
   * An enabled value of false or null shows Hidden without clearing _uiState, so re-enabling shows
   * the stored result again. Upstream collection stops 5 s after the last subscriber leaves.
   */
  val uiState: StateFlow<ExitIpUiState> =
      combine(enabled, _uiState) { enabled, state ->
            if (enabled == true) state else ExitIpUiState.Hidden
          }
          .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ExitIpUiState.Hidden)

  val natState: StateFlow<NatState> = _natState.asStateFlow()

  /**
   * Written only by the first collector in init, and read by the route-change collector, refresh
   * and scheduleLookup; it is null before the first emission and during Connecting/Stopping.
   */
  private var mode: RouteMode? = null
  /**
   * Only one pending or running lookup exists at a time; scheduleLookup and cancelSchedule replace
   * or clear it.
   */
  private var scheduledJob: Job? = null

  init {
    viewModelScope.launch {
      // distinctUntilChanged drops pairs that map to the same result, so a change from Idle to
      // Stopped (both Direct) does not start another lookup.
      combine(enabled, vpnState) { enabled, state -> (enabled == true) to state.toRouteMode() }
          .distinctUntilChanged()
          .collect { (enabled, newMode) ->
            mode = newMode
            // The disabled branch is checked first, so a transient state while disabled does not
            // overwrite the stored states.
            when {
              !enabled -> cancelSchedule()
              newMode == null -> {
                cancelSchedule()
                // Both results are reset while the VPN is between states, because the old ones may
                // no longer match the route.
                _uiState.value = ExitIpUiState.Loading
                _natState.value = NatState.Idle
              }
              else -> scheduleLookup(delayMillis = SAMPLE_DELAY_MS)
            }
          }
    }
    // After a network change that may have moved the default route, reschedule the lookup so the
    // displayed IP doesn't lag behind the real egress. scheduleLookup cancels any pending lookup
    // and replaces it. Only done in Tunnel mode and while the card is enabled.
    viewModelScope.launch {
      routeChanges.collect {
        if (enabled.value == true && mode == RouteMode.Tunnel) {
          scheduleLookup(delayMillis = SAMPLE_DELAY_MS)
        }
      }
    }
  }

  /** Manually rerun the lookup for the current mode. No-op when disabled or no mode is known. */
  fun refresh() {
    if (enabled.value != true || mode == null) return
    scheduleLookup(delayMillis = 0L)
  }

  /**
   * Leaves the current UI and NAT states as they are.
   */
  private fun cancelSchedule() {
    scheduledJob?.cancel()
    scheduledJob = null
  }

  /**
   * NAT discovery, run alongside the exit-IP request. Success yields [NatState.Loaded]; a
   * [java.io.IOException] is logged and yields [NatState.Error] carrying a [TestFailure] cause.
   */
  private suspend fun checkNat(): NatState =
      try {
        NatState.Loaded(natType())
      } catch (e: IOException) {
        Logger.error(e, "NAT type test failed")
        NatState.Error(TestFailure.fromException(e))
      }

  /**
   * Maps the [VpnServiceState.State] to the [RouteMode] traffic currently takes. [Connected] →
   * [RouteMode.Tunnel]; [Idle]/[Stopped] → [RouteMode.Direct]; the transient
   * [Connecting]/[Stopping] states map to `null`.
   */
  private fun VpnServiceState.State.toRouteMode(): RouteMode? {
    return when (this) {
      VpnServiceState.State.Connected -> RouteMode.Tunnel
      VpnServiceState.State.Idle,
      VpnServiceState.State.Stopped -> RouteMode.Direct
      VpnServiceState.State.Connecting,
      VpnServiceState.State.Stopping -> null
    }
  }

  /**
   * Cancelling first means a lookup still in its delay never runs. For example, two schedules 300
   * ms apart give a single lookup 1000 ms after the second one.
   */
  private fun scheduleLookup(delayMillis: Long) {
    scheduledJob?.cancel()
    _uiState.value = ExitIpUiState.Loading
    // Captured now, so a later change to mode cannot alter what this job probes or how it flags
    // staleness.
    val target = mode
    // NAT is only probed through the tunnel. In Direct mode the row shows [NatState.Unavailable].
    _natState.value =
        if (target == RouteMode.Tunnel) NatState.Idle else NatState.Unavailable
    scheduledJob =
        viewModelScope.launch {
          delay(delayMillis)
          if (target == RouteMode.Tunnel) {
            // A child coroutine lets the NAT probe run at the same time as the IP lookup, and
            // cancelling scheduledJob cancels it too.
            launch { _natState.value = checkNat() }
          }
          _uiState.value =
              try {
                ExitIpUiState.Loaded(
                    ip = lookup(),
                    // If we looked up through the tunnel but traffic no longer goes through the
                    // VPN, the reported IP may belong to the previous network.
                    ipMayBeStale = target == RouteMode.Tunnel && !routedViaVpn())
              } catch (e: IOException) {
                // A cancellation is not an IOException, so a replaced job never writes Error over
                // the state that its replacement has set.
                Logger.error(e, "exit IP lookup failed")
                ExitIpUiState.Error
              }
        }
  }

  companion object {
    /** Delay between a state transition and the lookup that samples it. */
    const val SAMPLE_DELAY_MS: Long = 1_000L
  }
}
