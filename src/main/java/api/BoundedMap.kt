/*
 * Maps a list into a flow concurrently, under a semaphore the caller supplies.
 */
package api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Transforms every item concurrently, with at most the limiter's permits running at once.
// The permit is released before the result is sent.
fun <T, R> List<T>.mapBounded(
    limiter: Semaphore,
    transform: suspend (T) -> R,
): Flow<R> = channelFlow {
    for (item in this@mapBounded) {
        // Results arrive in completion order, not list order, and the flow completes only after
        // every item is sent.
        launch { send(limiter.withPermit { transform(item) }) }
    }
}
