/*
 * Shows its stored message as a snackbar when run as a coroutine block, returning only once that
 * snackbar has gone away.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SubscriptionsMessageCoroutine(
	private val messageHost: SnackbarHostState,
	private val message: String,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(coroutineScope: CoroutineScope) {
		messageHost.showSnackbar(message)
	}
}
