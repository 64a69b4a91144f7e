/*
 * Exposes SettingsViewModel.onBuiltinDnsChange as a (Boolean) -> Unit callback for a toggle.
 */
package app.ui

import app.ui.settings.SettingsViewModel

internal class BuiltinDnsChangeRef(private val target: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        target.onBuiltinDnsChange(enabled)
    }
}
