/*
 * Exposes SettingsViewModel.onBuiltinDnsChange as a (Boolean) -> Unit callback for a toggle.
 */
package app.ui

import app.ui.settings.SettingsViewModel

internal class BuiltinDnsChangeRef(private val target: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(p1: Boolean) {
        target.onBuiltinDnsChange(p1)
    }
}
