/*
 * Runs a profile change and then brings the running engine in line with it: ReconnectPolicy
 * decides from the service state and the active and selected configs whether the service
 * restarts the engine, waits until it settles, or leaves it. A restart that comes up with the new
 * config is told on reloadEvents; one that fell back to the earlier config names the profile on
 * reloadMessages.
 */
package app.vpn

import android.content.Intent
import app.core.AppContext
import io.github.evrolix.meow.bg.ActiveConfig
import io.github.evrolix.meow.bg.ReconnectPolicy
import io.github.evrolix.meow.bg.ReconnectPolicy.ReconnectAction
import io.github.evrolix.meow.bg.VpnService
import io.github.evrolix.meow.bg.VpnServiceState
import io.github.evrolix.meow.bg.VpnServiceState.State
import io.github.evrolix.meow.database.PrivateDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class Reloader private constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val events = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    private val messages = MutableSharedFlow<String>(extraBufferCapacity = 4)

    fun reloadEvents(): Flow<Unit> = events.asSharedFlow()

    fun reloadMessages(): Flow<String> = messages.asSharedFlow()

    /** Runs [block], the profile change, then applies it to the running engine. */
    suspend fun reload(block: suspend () -> Unit) {
        block()
        apply()
    }

    private suspend fun apply() {
        val selected = PrivateDatabase.profileDao().getSelected()
        val config = ActiveConfig.from(selected)
        val state = VpnServiceState.state.value
        when (ReconnectPolicy.decide(state, VpnServiceState.active) { config }) {
            ReconnectAction.Restart -> {
                // Watching starts before the request, so the pass through Connecting is seen; the
                // restart ends Connected or Stopped.
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    VpnServiceState.state.first { it == State.Connecting }
                    // Back on Connected with another config than the selected one, the reload
                    // failed and the earlier config still runs.
                    val end = VpnServiceState.state.first { it != State.Connecting }
                    when {
                        end != State.Connected -> Unit
                        VpnServiceState.active == config -> events.tryEmit(Unit)
                        else -> messages.tryEmit(selected?.name ?: "")
                    }
                }
                val ctx = AppContext.context
                ctx.startService(
                    Intent(ctx, VpnService::class.java).setAction(VpnService.ACTION_RELOAD),
                )
            }
            ReconnectAction.Defer -> scope.launch {
                VpnServiceState.state.first { it != State.Connecting }
                apply()
            }
            ReconnectAction.Ignore -> Unit
        }
    }

    companion object {
        private val instance = Reloader()

        fun instance(): Reloader = instance
    }
}
