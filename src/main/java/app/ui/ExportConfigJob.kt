/*
 * Writes a profile's YAML to the chosen document and reports the outcome in a snackbar.
 */
package app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import app.subscribe.ProfileUi
import app.subscribe.SubscribeViewModel
import app.util.PlatformUtils

internal class ExportConfigJob(
    private val subscribeViewModel: SubscribeViewModel,
    private val profile: ProfileUi,
    private val context: Context,
    private val uri: Uri,
    private val snackbarHost: SnackbarHostState,
    private val successMessage: String,
    private val failureFormat: String,
) {
    /**
     * Runs in the caller's coroutine, and both snackbar calls suspend until the message is
     * dismissed.
     */
    suspend fun execute() {
        val content = subscribeViewModel.yamlOf(profile.id)
        val ok = PlatformUtils.writeText(context, uri, content)
        // On failure only the profile name is formatted into failureFormat; analytics are reset
        // only after a successful write.
        if (!ok) {
            snackbarHost.showSnackbar(String.format(failureFormat, profile.name))
        } else {
            subscribeViewModel.resetAnalytics()
            snackbarHost.showSnackbar(successMessage)
        }
    }

}
