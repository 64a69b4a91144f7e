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
            is Event.Duplicated -> { val format: String = duplicatedFormat; String.format(format, value.name) }
            is Event.Refreshed -> { val format: String = refreshedFormat; String.format(format, value.name) }
            is Event.Added -> { val format: String = addedFormat; String.format(format, value.name) }
            is Event.Removed -> { val format: String = removedFormat; String.format(format, value.name) }
            is Event.Selected -> { val format: String = selectedFormat; String.format(format, value.name) }
            is Event.Message -> value.value
            is Event.Plurals -> { val resources: Resources = resources; resources.getQuantityString(PluralRes.pluralsMessage, value.count, value.count) }
            is Event.Counted -> { val resources: Resources = resources; resources.getQuantityString(PluralRes.countedMessage, value.count, value.count) }
        }
        messageHost.showSnackbar(text)
    }
}
