/*
 * Wraps PerAppViewModel.onToggleApp as a one-argument function so UI code can pass its string
 * argument straight through.
 */
package app.ui

import kotlin.Function1
import perappui.PerAppViewModel

internal class ToggleAppAction(private val receiver: PerAppViewModel) : Function1<String, Unit> {
    override fun invoke(packageName: String) {
        toggleApp(packageName)
    }

    private fun toggleApp(packageName: String) {
        receiver.onToggleApp(packageName)
    }

}
