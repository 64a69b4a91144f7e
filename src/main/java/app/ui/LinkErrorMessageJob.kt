/*
 * Holds a snackbar host and a message, and shows that message as a snackbar whenever a coroutine
 * invokes it.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class LinkErrorMessageJob(
    private val messageHost: SnackbarHostState,
    private val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        messageHost.showSnackbar(message)
    }
}
