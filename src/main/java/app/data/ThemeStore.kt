/*
 * Keeps the theme choice in the app's settings preferences. It is read once, synchronously, when
 * the repository is built, so the first activity can apply it before drawing; themeMode then
 * follows every change.
 */
package app.data

import android.content.Context
import app.core.AppContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

interface ThemeRepository {
    fun themeFlow(): Flow<ThemeMode>

    fun setThemeMode(mode: ThemeMode)
}

class ThemeStore : ThemeRepository {
    private val prefs = AppContext.context.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE)

    private val _themeMode = MutableStateFlow(
        // An unknown stored name falls back to SYSTEM.
        ThemeMode.entries.firstOrNull { it.name == prefs.getString(KEY, null) } ?: ThemeMode.SYSTEM,
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    override fun themeFlow(): Flow<ThemeMode> = themeMode

    override fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
        prefs.edit().putString(KEY, mode.name).apply()
    }

    private companion object {
        const val KEY = "theme_mode"
    }
}
