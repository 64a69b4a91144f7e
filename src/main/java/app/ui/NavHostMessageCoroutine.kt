/*
 * A suspend function object that shows one fixed message in a snackbar, suspending the calling
 * coroutine until it closes.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class NavHostMessageCoroutine(private val messageHost: SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        messageHost.showSnackbar(message)
    }
}
