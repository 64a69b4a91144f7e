/*
 * Measures the latency of a proxy group's members and streams one MemberDelay per member as each
 * probe finishes. All calls share one semaphore, so at most limit probes run at once. For URLTest
 * and Fallback groups an unpin is tried first, and a failure there is only logged. URLTest groups
 * are then probed once more as a whole, after every member is done.
 */
package api

import app.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class GroupDelayTester(
    private val api: ProbeApi,
    limit: Int = 8,
    private val timeout: Int = 8000,
) {
    private val limiter = Semaphore(limit)

    // A failed probe is reported as a delay of 0.
    private suspend fun probe(proxy: String, url: String): Int = try {
        api.measureDelay(proxy, url, timeout)
    } catch (e: EngineException) {
        0
    }

    fun test(
        group: String,
        type: String,
        members: List<String>,
        url: String?,
    ): Flow<MemberDelay> = flow {
        val probeUrl = url?.takeUnless { it.isBlank() } ?: TEST_URL
        if (type == "URLTest" || type == "Fallback") {
            try {
                api.unpin(group)
            } catch (e: EngineException) {
                Logger.warn(e, "unpinning %s before a latency test failed", group)
            }
        }
        emitAll(members.distinct().mapBounded(limiter) { member ->
            MemberDelay(member, delayMs = probe(member, probeUrl))
        })
        if (type == "URLTest") {
            // Takes a permit like the member probes, and its delay is not emitted.
            limiter.withPermit { probe(group, probeUrl) }
        }
    }

    companion object {
        private const val TEST_URL = "https://www.gstatic.com/generate_204"
    }
}
