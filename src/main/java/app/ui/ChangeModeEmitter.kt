/*
 * Turns each per-app mode message into snackbar text and shows it, one message at a time.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import perappui.PerAppViewModel

internal class ChangeModeEmitter(
    private val emptyText: String,
    private val formatText: String,
    private val errorText: String,
    private val host: SnackbarHostState,
) : FlowCollector<PerAppViewModel.Message> {
    override suspend fun emit(value: PerAppViewModel.Message) {
        // Formatted fills formatText with count and then total, so "%d/%d" with 3 and 10 gives
        // "3/10".
        val msg = when (value) {
            is PerAppViewModel.Message.Empty -> emptyText
            is PerAppViewModel.Message.Formatted -> String.format(formatText, value.count, value.total)
            is PerAppViewModel.Message.Error -> errorText
        }
        // showSnackbar suspends until the snackbar is dismissed, so the next message waits.
        host.showSnackbar(msg)
    }
}
