/*
 * Manages subscription profiles for a screen. It turns the repository's profile stream into UI
 * items and combines them with a busy flag and the rule-set state into one UI state. User actions
 * run as coroutines in viewModelScope. Each action sets `busy` while it runs and reports its
 * outcome as a one-off event on `eventFlow`.
 */
package app.subscribe

import app.datasource.AppDataSource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repo.ConfigValidator
import app.repo.ProfileRepository
import app.subscription.ProfileUpdatePolicy
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class SubscribeViewModel(
  private val profiles: ProfileRepository,
  private val validator: ConfigValidator,
  private val analytics: AppDataSource,
  private val ruleSets: RuleSetUpdater,
) : ViewModel() {

  private val busy = MutableStateFlow(false)

  /**
   * `tryEmit` never suspends. If a slow collector already has four events pending, further events
   * are dropped. Events emitted with no collector are not kept.
   */
  private val events = MutableSharedFlow<Event>(extraBufferCapacity = 4)

  val eventFlow: SharedFlow<Event> = events.asSharedFlow()

  /**
   * Runs on IO because each emission rebuilds every item. Building an item includes calling
   * `isChanged` and scanning each profile's YAML with `matchesRuleProviders`.
   */
  private val profileItems = profiles
    .observeProfiles()
    .map { list ->
      list.map { p ->
        ProfileUi(
          id = p.id,
          name = p.name,
          url = p.url,
          selected = p.selected,
          lastUpdated = p.lastUpdated,
          hasYaml = p.yaml.isNotEmpty(),
          hasBackup = p.backup.isNotEmpty(),
          userInfo = p.userInfo,
          autoUpdate = p.autoUpdate,
          updateIntervalHours = p.updateIntervalHours,
          hasLocalEdits = ProfileUpdatePolicy.isChanged(p),
          declaresRuleSets = RuleProviderMatcher.matchesRuleProviders(p.yaml),
        )
      }
    }
    .flowOn(Dispatchers.IO)

  /**
   * `combine` emits only after all three sources have emitted once, so the default
   * `SubscribeUiState()` shows until then. `WhileSubscribed(5_000)` keeps the upstream running for
   * five seconds after the last collector leaves.
   */
  val uiState: StateFlow<SubscribeUiState> =
    combine(profileItems, busy, ruleSets.state) { items, isBusy, rules ->
      SubscribeUiState(profiles = items, busy = isBusy, ruleSets = rules)
    }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SubscribeUiState())

  /**
   * Any exception thrown by `block` becomes a generic `Message` event, and `busy` is cleared in
   * every case.
   */
  private fun withBusy(block: suspend () -> Unit) {
    viewModelScope.launch {
      busy.value = true
      try {
        block()
      } catch (e: Exception) {
        events.tryEmit(Event.Message(e.message ?: e.javaClass.simpleName))
      } finally {
        busy.value = false
      }
    }
  }

  /**
   * Makes the first added or imported profile active only when nothing is selected yet. An
   * existing selection is left alone.
   */
  private suspend fun selectIfNone(id: Long) {
    val current = profiles.getSelectedProfile()
    if (current == null) {
      profiles.selectProfile(id)
    }
  }

  /**
   * Returns an empty string for an unknown id as well as for a profile with no YAML.
   */
  suspend fun yamlOf(id: Long): String {
    val profile = profiles.getProfileById(id)
    return profile?.yaml ?: ""
  }

  fun add(name: String, url: String, autoUpdate: Boolean = true, updateIntervalHours: Int = 24) {
    withBusy {
      val profile = profiles.importProfile(generateNameIfBlank(name), url)
      profiles.setAutoUpdate(profile.id, autoUpdate, updateIntervalHours)
      selectIfNone(profile.id)
      analytics.profileAdded()
      events.tryEmit(Event.Added(profile.name))
    }
  }

  fun delete(id: Long) {
    withBusy {
      val name = profiles.getProfileById(id)?.name
      profiles.deleteProfile(id)
      analytics.profileDeleted()
      events.tryEmit(Event.Removed(name ?: ""))
    }
  }

  fun duplicate(id: Long, name: String) {
    withBusy {
      // A null copy ends the action quietly, with no analytics call and no event.
      val copy = profiles.duplicateProfile(id, name) ?: return@withBusy
      analytics.profileDuplicated()
      events.tryEmit(Event.Duplicated(copy.name))
    }
  }

  fun resetAnalytics() {
    analytics.reset()
  }

  /**
   * Does not use `withBusy`, so that both validation messages and exceptions reach the UI as
   * a `Message`. When validation fails, nothing is saved.
   */
  fun importProfile(name: String, yaml: String) {
    viewModelScope.launch {
      busy.value = true
      try {
        val error = validator.validate(yaml)
        if (error == null) {
          val profile = profiles.createProfile(name, yaml)
          selectIfNone(profile.id)
          analytics.profileImported()
          events.tryEmit(Event.Added(name))
        } else {
          events.tryEmit(Event.Message(error))
        }
      } catch (e: Exception) {
        events.tryEmit(Event.Message(e.message ?: e.javaClass.simpleName))
      } finally {
        busy.value = false
      }
    }
  }

  fun refresh(id: Long) {
    viewModelScope.launch {
      busy.value = true
      try {
        profiles.refreshProfile(id)
        analytics.profileRefreshed()
        // Re-reads the profile after the refresh. If it has since been deleted, the event carries
        // an empty name.
        events.tryEmit(Event.Refreshed(profiles.getProfileById(id)?.name ?: ""))
      } catch (e: Exception) {
        events.tryEmit(Event.Message(e.message ?: e.javaClass.simpleName))
      } finally {
        busy.value = false
      }
    }
  }

  fun select(id: Long) {
    withBusy {
      profiles.selectProfile(id)
      analytics.profileSelected()
      events.tryEmit(Event.Selected(profiles.getProfileById(id)?.name ?: ""))
    }
  }

  fun update(id: Long, entered: String, url: String, autoUpdate: Boolean, updateIntervalHours: Int) {
    withBusy {
      val resolvedName = generateNameIfBlank(entered)
      val old = profiles.getProfileById(id)
      profiles.setAutoUpdate(id, autoUpdate, updateIntervalHours)
      // This is true only when name and URL are unchanged and just the auto-update settings
      // differ. Example: old ("A", u, true, 24) and new ("A", u, true, 12) skip `updateProfile`.
      // If nothing changed at all, the flag is false and `updateProfile` still runs.
      val settingsOnly =
        old != null &&
          resolvedName == old.name &&
          url == old.url &&
          (autoUpdate != old.autoUpdate || updateIntervalHours != old.updateIntervalHours)
      if (old == null || !settingsOnly) {
        profiles.updateProfile(id, resolvedName, url)
      }
      analytics.profileUpdated()
    }
  }

  fun updateRuleSets() {
    // This action leaves `busy` untouched. `updateAll` supplies its own event or null.
    viewModelScope.launch {
      // Only I/O failures are reported as events; other exceptions propagate.
      val event =
        try {
          ruleSets.updateAll()
        } catch (e: IOException) {
          Event.Message(e.message ?: e.javaClass.simpleName)
        }
      if (event != null) events.tryEmit(event)
    }
  }
}
