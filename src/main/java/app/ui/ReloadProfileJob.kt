/*
 * Shows one fixed message in the given snackbar host each time execute is called.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

internal class ReloadProfileJob(
    private val snackbarHost: SnackbarHostState,
    private val message: String,
) {
    suspend fun execute() {
        snackbarHost.showSnackbar(message)
    }

}
