/*
 * Hosts the Compose UI and keeps the light or dark choice and the system bar styles in step with
 * the selected ThemeMode. The system night mode is captured in attachBaseContext and used when a
 * ThemeMode gives no night mode of its own. An ACTION_VIEW link arriving at launch or through
 * onNewIntent is kept in observable state. It survives recreation through the saved bundle, is
 * parsed for appRoot, and is cleared by appRoot's callback.
 */
package io.github.evrolix.meow

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.core.AppGraph
import app.logging.Logger
import app.network.EngineHome
import app.subscribe.SubscribeLinkParser
import app.ui.appRoot
import app.data.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ui.theme.MeowTheme
import ui.theme.ThemeOverrides

class MainActivity : ComponentActivity() {
    /**
     * Runs on the main thread, and SupervisorJob keeps one failed child from cancelling the theme
     * collector. The scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * This is Compose state, so assigning it from onNewIntent or the clear callback recomposes the
     * content.
     */
    private var pendingLink by mutableStateOf<String?>(null)
    private var uiMode = Configuration.UI_MODE_NIGHT_NO
    /**
     * darkMode is read by MeowTheme and, lazily, by the system bar style lambdas in applyThemeMode.
     */
    private var darkMode by mutableStateOf(false)

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Capture the system's night mode before ThemeOverrides is applied,
        // so a theme mode without its own night mode can follow it.
        uiMode = newBase.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK
        // This call comes after the uiMode capture, so uiMode reflects the system and not the
        // override.
        ThemeOverrides.applyConfigOverride(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The current mode is applied before setContent, so the first frame and the bars already
        // match it. The collector then follows later changes.
        applyThemeMode(AppGraph.themeStore.themeMode.value)
        scope.launch { AppGraph.themeStore.themeMode.collect(::applyThemeMode) }
        // This registration is undone in onDestroy.
        AppGraph.vpnStateRepository.register(this)
        scope.launch(Dispatchers.IO) {
            try {
                // This runs on the IO dispatcher, and a failure is only logged so the UI still
                // starts.
                EngineHome.prepare(applicationContext)
            } catch (e: Exception) {
                Logger.error(e, "prepareEngineHome failed")
            }
        }
        // The auto_connect extra is honoured only in debuggable builds.
        val isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // The check is true only when the flag is set and the extra is explicitly true. A missing
        // intent or a missing extra gives false.
        val autoConnect = isDebug && intent?.getBooleanExtra("auto_connect", false) == true
        // On recreation, `intent` still carries the ACTION_VIEW from cold start,
        // but savedInstanceState already holds any link received later
        // via onNewIntent.
        pendingLink = if (savedInstanceState == null) extractInstallLink(intent) else savedInstanceState.getString(KEY_PENDING_LINK)
        setContent {
            // Parse only when the link changes, not on each recomposition.
            val link = pendingLink
            val parsed = remember(link) { link?.let(SubscribeLinkParser::parse) }
            MeowTheme(darkMode = darkMode) {
                appRoot(
                    autoConnect = autoConnect,
                    pendingLink = parsed,
                    onClearInstallLink = { pendingLink = null },
                )
            }
        }
    }

    override fun onDestroy() {
        // Unregistering happens before the scope is cancelled and before super.onDestroy.
        AppGraph.vpnStateRepository.unregister(this)
        scope.cancel()
        super.onDestroy()
    }

    private fun extractInstallLink(intent: Intent?): String? {
        if (intent?.action != Intent.ACTION_VIEW) return null
        // A relaunch from recents replays the old VIEW intent, so it is ignored to keep a handled
        // link from coming back.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) return null
        return intent.dataString
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent that carries no link leaves any pending link untouched.
        val link = extractInstallLink(intent) ?: return
        pendingLink = link
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written even when pendingLink is null, so a restore then reads null.
        outState.putString(KEY_PENDING_LINK, pendingLink)
    }

    companion object {
        private const val KEY_PENDING_LINK = "pending_install_link"
        /**
         * These are the navigation bar scrims, with OVERLAY_LIGHT used in light mode and
         * OVERLAY_DARK in dark mode.
         */
        private val OVERLAY_LIGHT = Color.argb(0xE6, 0xFF, 0xFF, 0xFF)
        private val OVERLAY_DARK = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    }

    /**
     * Derive dark mode from the [ThemeMode]'s night mode, falling back to the
     * UI mode captured in `attachBaseContext`, and reapply the status-bar and
     * navigation-bar styles.
     */
    private fun applyThemeMode(mode: ThemeMode) {
        val nightMode = mode.nightMode
        // For example, a mode with null nightMode while the system is in night mode gives
        // UI_MODE_NIGHT_YES, so darkMode becomes true.
        darkMode = (nightMode ?: uiMode) == Configuration.UI_MODE_NIGHT_YES
        // Styles are reapplied on every theme change, and their lambdas read darkMode when the
        // bars are styled.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
            ) { darkMode },
            navigationBarStyle = SystemBarStyle.auto(OVERLAY_LIGHT, OVERLAY_DARK) { darkMode },
        )
    }
}
