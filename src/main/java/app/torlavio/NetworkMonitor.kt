package app.torlavio

import app.core.AppContext
import app.network.DefaultNetworkTracker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Reports switches and losses of the tracked default network. Each collector registers its own
 * [DefaultNetworkTracker] and unregisters it when collection stops.
 */
class NetworkMonitor {
    val changes: Flow<Unit> = callbackFlow {
        val tracker = DefaultNetworkTracker(AppContext.context) { _, _ -> trySend(Unit) }
        tracker.start()
        awaitClose { tracker.stop() }
    }
}
