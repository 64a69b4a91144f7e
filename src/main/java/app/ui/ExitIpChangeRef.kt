/*
 * Exposes SettingsViewModel.onShowExitIpChange as a (Boolean) -> Unit callback, for example for a
 * switch.
 */
package app.ui

import app.ui.settings.SettingsViewModel

internal class ExitIpChangeRef(private val target: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        target.onShowExitIpChange(enabled)
    }
}
