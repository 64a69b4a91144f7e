/*
 * The per-app proxy settings: a mode value and a set of package names, kept in their own
 * preferences file. load is null until update has stored something.
 */
package prefs

import android.content.Context
import app.core.AppContext

class PerAppStore private constructor(context: Context) {
    class Record(val mode: String?, val packages: Set<String>)

    private val prefs = context.getSharedPreferences("per_app", Context.MODE_PRIVATE)

    fun load(): Record? {
        if (!prefs.contains(KEY_MODE)) return null
        return Record(prefs.getString(KEY_MODE, null), prefs.getStringSet(KEY_PACKAGES, null).orEmpty().toSet())
    }

    fun update(mode: String, packages: Set<String>) {
        prefs.edit().putString(KEY_MODE, mode).putStringSet(KEY_PACKAGES, packages).commit()
    }

    companion object {
        private const val KEY_MODE = "mode"
        private const val KEY_PACKAGES = "packages"

        fun create(): PerAppStore = PerAppStore(AppContext.context)
    }
}
