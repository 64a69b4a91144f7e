/*
 * Turns each settings message into text by filling the format string for its case with the
 * message's value, then shows that text as a snackbar.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import app.ui.settings.SettingsMessage
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsMessageCollector(
    private val successFormat: String,
    private val timeoutFormat: String,
    private val failureFormat: String,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<SettingsMessage> {
    override suspend fun emit(value: SettingsMessage) {
        // This when is used as an expression with no else branch, so it relies on SettingsMessage
        // having only these three subtypes, and a new subtype needs its own branch here.
        val message = when (value) {
            is SettingsMessage.Success -> String.format(successFormat, value.value())
            is SettingsMessage.Timeout -> String.format(timeoutFormat, value.value())
            is SettingsMessage.Failure -> String.format(failureFormat, value.value())
        }
        // showSnackbar suspends until the snackbar is dismissed, so emit returns only then and the
        // next message from the flow waits behind it.
        snackbarHostState.showSnackbar(message)
    }
}
