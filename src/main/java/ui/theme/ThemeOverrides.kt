package ui.theme

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import app.core.AppGraph

/**
 * Applies the picked theme mode's night mode to an activity's configuration, so its resources
 * follow the app's theme rather than the system's. A mode without a night mode of its own leaves
 * the system's in place. Call it from attachBaseContext, before the resources are first used.
 */
object ThemeOverrides {
    fun applyConfigOverride(context: Context) {
        val night: Int = AppGraph.themeStore.themeMode.value.nightMode ?: return
        val wrapper = context as? ContextThemeWrapper ?: return
        val system = wrapper.baseContext.resources.configuration.uiMode
        wrapper.applyOverrideConfiguration(Configuration().apply {
            uiMode = night or (system and Configuration.UI_MODE_NIGHT_MASK.inv())
        })
    }
}
