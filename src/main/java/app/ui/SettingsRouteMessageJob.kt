/*
 * A suspend function object that shows one fixed message as a snackbar whenever a coroutine runs
 * it.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SettingsRouteMessageJob(
    private val messageHost: SnackbarHostState,
    private val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        messageHost.showSnackbar(message)
    }
}
