/*
 * Per-app proxy: the installed apps with a search and a system-app switch, the mode (proxy only the
 * chosen apps, or bypass them) and the chosen package set, saved through PerAppRepository on
 * every change, and imported from text in ConfigCodec's form.
 */
package perappui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.datasource.AppDataSource
import app.logging.Logger
import app.repo.ConfigCodec
import app.repo.InstalledApp
import app.repo.InstalledAppsRepository
import app.repo.PerAppConfig
import app.repo.PerAppRepository
import app.repo.ProxyMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class PerAppUiState(
    val loading: Boolean = true,
    val query: String = "",
    val showSystemApps: Boolean = false,
    val config: PerAppConfig = PerAppConfig(),
    val allApps: List<InstalledApp> = emptyList(),
) {
    /** The apps shown: user apps (and system apps when switched on) whose label or package matches. */
    val apps: List<InstalledApp> =
        allApps.filter { app ->
            (showSystemApps || !app.isSystem) &&
                (query.isBlank() || app.label.contains(query.trim(), true) || app.packageName.contains(query.trim(), true))
        }
}

class PerAppViewModel(
    private val repository: PerAppRepository,
    private val installedApps: InstalledAppsRepository,
    analytics: AppDataSource,
) : ViewModel() {

    /** A snackbar after an import: nothing to import, how many of the listed apps are installed, or a failure. */
    sealed interface Message {
        data object Empty : Message

        data class Formatted(val count: Int, val total: Int) : Message

        data object Error : Message
    }

    private val _state = MutableStateFlow(PerAppUiState())
    val state: StateFlow<PerAppUiState> = _state.asStateFlow()

    private val _messages = MutableSharedFlow<Message>(extraBufferCapacity = 4)
    val messages: SharedFlow<Message> = _messages.asSharedFlow()

    init {
        viewModelScope.launch {
            val config = repository.load()
            val apps = installedApps.loadInstalledApps()
            _state.update { it.copy(loading = false, config = config, allApps = apps) }
        }
    }

    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    fun onToggleSystemApps() = _state.update { it.copy(showSystemApps = !it.showSystemApps) }

    fun onToggleApp(packageName: String) {
        val packages = _state.value.config.packages
        save(_state.value.config.copy(packages = if (packageName in packages) packages - packageName else packages + packageName))
    }

    fun onModeChange(mode: ProxyMode) = save(_state.value.config.copy(mode = mode))

    /** Takes a list written by [ConfigCodec.format]; a list without a mode line keeps the mode. */
    fun onImport(text: String) {
        val parsed = ConfigCodec.parse(text)
        if (parsed == null) {
            _messages.tryEmit(Message.Empty)
            return
        }
        val config = PerAppConfig(parsed.mode ?: _state.value.config.mode, parsed.packages)
        save(config) {
            val installed = _state.value.allApps.mapTo(HashSet()) { it.packageName }
            Message.Formatted(parsed.packages.count { it in installed }, parsed.packages.size)
        }
    }

    /** The app's launcher icon; a blank one when it has none. */
    suspend fun icon(packageName: String): Drawable =
        installedApps.loadIcon(packageName) ?: ColorDrawable(0)

    private fun save(config: PerAppConfig, done: (() -> Message)? = null) {
        val previous = _state.value.config
        _state.update { it.copy(config = config) }
        viewModelScope.launch {
            try {
                repository.save(config)
                done?.let { _messages.tryEmit(it()) }
            } catch (e: Exception) {
                Logger.warn(e, "saving the per-app config failed")
                _state.update { it.copy(config = previous) }
                _messages.tryEmit(Message.Error)
            }
        }
    }
}
