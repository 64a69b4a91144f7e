/*
 * Wraps PerAppViewModel.onToggleSystemApps as a no-argument function so a UI control can invoke it
 * directly.
 */
package app.ui

import kotlin.Function0
import perappui.PerAppViewModel

internal class ToggleSystemAppsAction(private val receiver: PerAppViewModel) : Function0<Unit> {
    override fun invoke() {
        toggleSystemApps()
    }

    private fun toggleSystemApps() {
        receiver.onToggleSystemApps()
    }

}
