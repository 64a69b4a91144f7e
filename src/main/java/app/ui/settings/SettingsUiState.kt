/*
 * Holds the settings screen's values with defaults, including update-check progress and the
 * release found, which defaults to null.
 */
package app.ui.settings

import app.data.ThemeMode
import app.update.AppRelease

data class SettingsUiState(
    val appVersion: String = "",
    val engineVersion: String = "",
    val showExitIp: Boolean = false,
    val builtinDns: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val checkingForUpdate: Boolean = false,
    val update: AppRelease? = null,
)
