/*
 * Shows one fixed snackbar message when run is called from a coroutine.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

internal class EditorSaveJob(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
) {
    suspend fun run() {
        // showSnackbar suspends until the snackbar is dismissed or its action is taken, so run
        // does not return before then.
        snackbarHostState.showSnackbar(message)
    }
}
