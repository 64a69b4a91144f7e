/*
 * Reads the chosen document and, if that yields text, imports it as a profile; a null read imports
 * nothing and shows no message.
 */
package app.ui

import android.content.Context
import android.net.Uri
import app.subscribe.SubscribeViewModel
import app.util.PlatformUtils

internal class ImportConfigJob(
    private val context: Context,
    private val uri: Uri,
    private val subscribeViewModel: SubscribeViewModel,
) {
    suspend fun execute() {
        val text = PlatformUtils.readText(context, uri)
        if (text != null) {
            // Keeps the text after the last '/', so "dir/a.yaml" gives "a.yaml"; with no path
            // segment the name is "config".
            val name = uri.lastPathSegment?.substringAfterLast('/') ?: "config"
            subscribeViewModel.importProfile(name, text)
        }
    }

}
