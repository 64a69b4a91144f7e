/*
 * Forwards search query text to PerAppViewModel.onQueryChange as a one-argument function, so a
 * text field can call it directly.
 */
package app.ui

import kotlin.Function1
import perappui.PerAppViewModel

internal class AppQueryChangeAction(private val receiver: PerAppViewModel) : Function1<String, Unit> {
    override fun invoke(query: String) {
        queryChangeApps(query)
    }

    private fun queryChangeApps(query: String) {
        receiver.onQueryChange(query)
    }

}
