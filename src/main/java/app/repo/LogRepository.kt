/*
 * The engine's live log lines. The engine only runs while the VPN is connected, so the stream is
 * opened on each connect and dropped on disconnect; a failing stream waits for the next connect.
 */
package app.repo

import api.LogEntry
import api.LogSource
import io.github.evrolix.meow.bg.VpnServiceState
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class LogRepository(private val source: LogSource) {

    /** Log lines of the engine while [state] is Connected. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun stream(state: StateFlow<VpnServiceState.State>): Flow<LogEntry> =
        state.map { it == VpnServiceState.State.Connected }
            .distinctUntilChanged()
            .flatMapLatest { connected -> if (connected) source.stream().catch { } else emptyFlow() }
}
