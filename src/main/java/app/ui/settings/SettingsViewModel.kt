/*
 * Exposes the settings screen as one StateFlow built from the version strings, the exit-IP and
 * built-in-DNS switches, the update-check state and the theme, plus a one-shot event stream.
 * Setters pass straight to the repositories, whose flows then feed back into uiState. Only one
 * update check runs at a time, and its outcome lands either in uiState or as an event.
 */
package app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.DnsRepository
import app.data.FeatureRepository
import app.data.ThemeMode
import app.data.ThemeRepository
import app.logging.Logger
import app.update.AppRelease
import app.update.isNewer
import app.util.AppVersions
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val versions: AppVersions,
    private val exitIp: FeatureRepository,
    private val builtinDns: DnsRepository,
    private val theme: ThemeRepository,
    private val updateChecker: (suspend () -> AppRelease)?,
    private val installedVersion: String,
) : ViewModel() {

    /**
     * Holds the app and engine version pair from versions.read(); both stay empty until that read
     * finishes.
     */
    private val versionInfo = MutableStateFlow("" to "")
    private val checking = MutableStateFlow(false)
    private val updateResult = MutableStateFlow<AppRelease?>(null)

    /**
     * The spare buffer lets tryEmit succeed without suspending; with no replay, events sent while
     * nothing collects are lost.
     */
    private val _events = MutableSharedFlow<SettingsEvent>(extraBufferCapacity = 4)
    val eventFlow: SharedFlow<SettingsEvent> = _events.asSharedFlow()

    // Exit IP is off unless explicitly enabled; built-in DNS is on unless explicitly disabled.
    private val switches = combine(exitIp.enabledFlow(), builtinDns.useBuiltinFlow()) { exit, builtin ->
        (exit == true) to (builtin != false)
    }

    /**
     * Upstream stays active for five seconds after the last subscriber leaves; until the first
     * combination arrives, the default SettingsUiState is shown.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        versionInfo, switches, checking, updateResult, theme.themeFlow(),
    ) { (app, engine), (exitOn, builtinOn), isChecking, update, themeMode ->
        SettingsUiState(
            appVersion = app,
            engineVersion = engine,
            showExitIp = exitOn,
            builtinDns = builtinOn,
            themeMode = themeMode,
            checkingForUpdate = isChecking,
            update = update,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SettingsUiState())

    init {
        viewModelScope.launch { versionInfo.value = versions.read() }
        viewModelScope.launch {
            builtinDns.dnsNameFlow().collect { _events.tryEmit(SettingsEvent.BuiltinDnsChanged(it)) }
        }
    }

    fun checkForUpdates() {
        val checker = updateChecker ?: return
        // A call made while a check is already running does nothing; the flag is cleared in
        // finally on every outcome.
        if (checking.value) return
        checking.value = true
        viewModelScope.launch {
            try {
                val release = checker()
                // A newer release is stored for the UI; otherwise an UpToDate event reports the
                // installed version.
                if (isNewer(release.version, installedVersion)) updateResult.value = release
                else _events.tryEmit(SettingsEvent.UpToDate(installedVersion))
            } catch (e: IOException) {
                Logger.warn(e, "update check failed")
                _events.tryEmit(SettingsEvent.UpdateFailed(e.message ?: e.javaClass.simpleName))
            } finally {
                checking.value = false
            }
        }
    }

    fun onBuiltinDnsChange(value: Boolean) = builtinDns.setUseBuiltin(value)

    fun onShowExitIpChange(value: Boolean) = exitIp.setEnabled(value)

    fun onThemeModeChange(mode: ThemeMode) = theme.setThemeMode(mode)

    fun clearUpdateResult() {
        updateResult.value = null
    }
}
