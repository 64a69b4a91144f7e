/*
 * Merges the reloader's reload events, mapped with the given name, with its reload messages
 * wrapped as notices, and sends every resulting string to a ProfileStateCollector that owns the
 * snackbar host.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import app.core.AppGraph
import kotlinx.coroutines.flow.merge

internal class ProfileReloadNoticeJob(
    private val reloadedText: String,
    private val failedText: String,
    private val snackbarHostState: SnackbarHostState,
) {
    suspend fun run() {
        val reloader = AppGraph.reloader()
        val reloadedNotices = MappedFlow(reloader.reloadEvents(), reloadedText)
        val failedNotices = reloader.reloadMessages()

        // merge collects both flows at the same time, so values arrive interleaved in the order
        // they are produced, and run suspends until both sources finish or its coroutine is
        // cancelled.
        merge(reloadedNotices, ReloadNoticeFlow(failedNotices, failedText))
            .collect(ProfileStateCollector(snackbarHostState))
    }
}
