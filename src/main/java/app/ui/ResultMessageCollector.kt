/*
 * Collects Event values from a flow and shows each one as snackbar text. Events that carry a name
 * fill their own format string with that name, Message passes its text through unchanged, and the
 * two count events pick a plural string resource. emit suspends in showSnackbar until the message
 * is gone, so the next event is handled only after that.
 */
package app.ui

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import app.core.PluralRes
import app.subscribe.Event
import kotlinx.coroutines.flow.FlowCollector

internal class ResultMessageCollector(
    private val duplicatedFormat: String,
    private val refreshedFormat: String,
    private val addedFormat: String,
    private val removedFormat: String,
    private val selectedFormat: String,
    private val resources: Resources,
    private val messageHost: SnackbarHostState,
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        val text: String = when (value) {
            is Event.Duplicated -> String.format(duplicatedFormat, value.name)
            is Event.Refreshed -> String.format(refreshedFormat, value.name)
            is Event.Added -> String.format(addedFormat, value.name)
            is Event.Removed -> String.format(removedFormat, value.name)
            is Event.Selected -> String.format(selectedFormat, value.name)
            is Event.Message -> value.value
            is Event.Plurals -> resources.getQuantityString(PluralRes.pluralsMessage, value.count, value.count)
            is Event.Counted -> resources.getQuantityString(PluralRes.countedMessage, value.count, value.count)
        }
        messageHost.showSnackbar(text)
    }
}
