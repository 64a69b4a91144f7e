/*
 * The one VPN service state, shared by the service, the tile and the app. The service writes it;
 * the Binder contract sends its ordinal, so the entries keep their order.
 */
package io.github.evrolix.meow.bg

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VpnServiceState {
    /** Index 0 is the state of "no service". */
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }

    /** The broadcast every stop path sends; the service's receiver listens for it. */
    const val ACTION_CLOSE = "io.github.evrolix.meow.CLOSE"

    private val _state = MutableStateFlow(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** The configuration the running engine was started with; null while none runs. */
    @Volatile
    var active: ActiveConfig? = null
        internal set

    internal fun set(state: State) {
        _state.value = state
    }
}
