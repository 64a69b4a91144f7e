package app.proxy

import io.github.evrolix.meow.bg.VpnServiceState

/**
 * State surfaced to ProxyGroupsScreen.
 */
data class ProxyGroupsUiState(
    val state: VpnServiceState.State = VpnServiceState.State.Idle,
    val hasProfile: Boolean = false,
    val groups: List<ProxyGroupItem> = emptyList(),
    val expandedGroup: String? = null,
)
