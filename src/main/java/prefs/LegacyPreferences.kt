/*
 * The per-app proxy settings in their earlier form, in the older preferences file: the mode
 * value and the packages as a JSON list of strings ("[]" when none are stored).
 */
package prefs

import android.content.Context
import app.core.AppContext

object LegacyPreferences {
    private const val KEY_MODE = "per_app_mode"
    private const val KEY_PACKAGES = "per_app_packages"

    private val prefs get() = AppContext.context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun mode(): String? = prefs.getString(KEY_MODE, null)

    fun packages(): String = prefs.getString(KEY_PACKAGES, null) ?: "[]"

    fun setMode(mode: String) {
        prefs.edit().putString(KEY_MODE, mode).apply()
    }

    fun setPackages(packages: String) {
        prefs.edit().putString(KEY_PACKAGES, packages).apply()
    }
}
