/*
 * Keeps a summary of rule-set providers in step with the VPN connection, and refreshes the HTTP
 * ones on request. A connection flag derived from `vpnState` drives listing: connecting lists the
 * providers and disconnecting clears the summary. `state` merges that flag, the summary and the
 * `updating` flag into one UI value. `updateAll` updates every HTTP provider with bounded
 * concurrency, then lists again so the summary reflects the new data.
 */
package app.subscribe

import api.RuleProviderInfo
import app.logging.Logger
import io.github.evrolix.meow.bg.VpnServiceState.State
import java.io.IOException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

@OptIn(ExperimentalCoroutinesApi::class)
class RuleSetUpdater(
    vpnState: Flow<State>,
    private val listProviders: suspend () -> List<RuleProviderInfo>,
    private val updateProvider: suspend (String) -> Unit,
) {
    private val currentSummary = MutableStateFlow<RuleSetSummary?>(null)

    private val updating = MutableStateFlow(false)

    /**
     * `transformLatest` cancels a running `relist` when the flag flips, so a late listing cannot
     * store a summary after disconnect. The flow is cold, so listing only happens while `state` is
     * collected.
     */
    private val connectedFlow: Flow<Boolean> = vpnState
        .map { it == State.Connected }
        .distinctUntilChanged()
        .transformLatest { connected ->
            if (!connected) {
                // Cleared before emitting, so `combine` never pairs a disconnected flag with an
                // old summary.
                currentSummary.value = null
            }
            emit(connected)
            if (connected) {
                relist()
            }
        }

    // The summary is only exposed while connected.
    val state: Flow<RuleSetsUi> = combine(connectedFlow, currentSummary, updating) { connected, summary, isUpdating ->
        RuleSetsUi(connected, summary.takeIf { connected }, isUpdating)
    }

    private suspend fun relist() {
        // Only `IOException` becomes a null summary, which looks the same as not yet listed; other
        // exceptions propagate.
        val summary = try {
            RuleSetSummary.summarize(listProviders())
        } catch (e: IOException) {
            Logger.warn(e, "listing rule sets failed")
            null
        }
        currentSummary.value = summary
    }

    private suspend fun update(name: String): Boolean =
        try {
            updateProvider(name)
            true
        } catch (e: IOException) {
            Logger.warn(e, "updating rule set %s failed", name)
            false
        }

    /**
     * Returns null when an update is already running. Otherwise 5 providers with 2 failures give
     * `Partial(2)`, and no HTTP providers give `Success(0)`.
     */
    suspend fun updateAll(): UpdateResult? {
        if (updating.value) return null
        updating.value = true
        try {
            val names = listProviders()
                .filter(RuleProviderMatcher::isHttpRuleProvider)
                .map { it.name }
            val failed = coroutineScope {
                // Limits how many providers are updated at once.
                val gate = Semaphore(PARALLELISM)
                // At most four `updateProvider` calls run at once, and `awaitAll` waits for every
                // one of them.
                names.map { name -> async { gate.withPermit { update(name) } } }
                    .awaitAll()
                    .count { ok -> !ok }
            }
            relist()
            return if (failed == 0) {
                UpdateResult.Success(names.size)
            } else {
                UpdateResult.Partial(failed)
            }
        } finally {
            // Reset even when listing throws, so later calls are not refused forever.
            updating.value = false
        }
    }

    private companion object {
        const val PARALLELISM = 4
    }
}
