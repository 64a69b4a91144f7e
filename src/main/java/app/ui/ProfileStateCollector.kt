/*
 * Shows each collected message in a snackbar, but only while the VPN service state is Connected.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import app.core.AppGraph
import io.github.evrolix.meow.bg.VpnServiceState
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStateCollector(private val host: SnackbarHostState) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // State is read at each emission, so messages that arrive while not connected are dropped,
        // not queued.
        val state = AppGraph.vpnStateRepository.state.value
        if (state == VpnServiceState.State.Connected) {
            host.showSnackbar(value)
        }
    }

}
