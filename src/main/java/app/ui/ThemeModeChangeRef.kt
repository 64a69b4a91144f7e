/*
 * Exposes SettingsViewModel.onThemeModeChange as a (ThemeMode) -> Unit callback, so a theme picker
 * can pass its choice straight through.
 */
package app.ui

import app.data.ThemeMode
import app.ui.settings.SettingsViewModel

internal class ThemeModeChangeRef(private val target: SettingsViewModel) : (ThemeMode) -> Unit {
    override operator fun invoke(mode: ThemeMode) {
        target.onThemeModeChange(mode)
    }
}
