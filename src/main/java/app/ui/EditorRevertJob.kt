/*
 * Shows one fixed snackbar message when run is called, suspending until the snackbar is dismissed.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

internal class EditorRevertJob(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
) {
    suspend fun run() {
        snackbarHostState.showSnackbar(message)
    }
}
