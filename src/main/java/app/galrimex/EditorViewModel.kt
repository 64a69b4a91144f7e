/*
 * Backs a YAML profile editor. On init it loads one profile by id into state flows. Edits pass
 * through onEdit into a debounced validator, and revert, duplicate and save write through
 * ProfileRepository before resyncing the flags. The savedYaml flow holds the last persisted YAML, which
 * dirty (unsaved edits) is judged against, while canRevert compares that YAML with the profile's
 * original YAML. All coroutines run in viewModelScope.
 */
package app.galrimex

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.datasource.AppDataSource
import app.repo.ConfigValidator
import app.repo.ProfileRepository
import io.github.evrolix.meow.ui.nav.Dest
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EditorViewModel(
    savedStateHandle: SavedStateHandle,
    private val profiles: ProfileRepository,
    private val validator: ConfigValidator,
    private val analytics: AppDataSource,
) : ViewModel() {

    // Decodes the navigation route arguments held in the saved state.
    private val profileId = savedStateHandle.toRoute<Dest.Editor>().profileId

    /** Null until the profile is loaded. */
    private val _content = MutableStateFlow<String?>(null)
    val content: StateFlow<String?> = _content.asStateFlow()

    /**
     * True when the loaded profile has a non-empty source; save returns without doing anything
     * while it is set.
     */
    private val _readOnly = MutableStateFlow(false)
    val readOnly: StateFlow<Boolean> = _readOnly.asStateFlow()

    private val _savedYaml = MutableStateFlow<String?>(null)
    val savedYaml: StateFlow<String?> = _savedYaml.asStateFlow()

    /** The persisted YAML differs from the profile's original YAML. */
    private val _canRevert = MutableStateFlow(false)
    val canRevert: StateFlow<Boolean> = _canRevert.asStateFlow()

    /** The editor text differs from the persisted YAML (unsaved edits). */
    private val _dirty = MutableStateFlow(false)
    val dirty: StateFlow<Boolean> = _dirty.asStateFlow()

    // Latest-only: keep just the most recent text for validation, debounced.
    private val textChanges = MutableSharedFlow<String>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Starts eagerly with null. Each edit waits for 300 ms of quiet, and mapLatest cancels a
     * validation still running when newer text arrives.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val error: StateFlow<String?> = textChanges
        .debounce(300)
        .mapLatest { text -> validator.validate(text) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Guards against starting a second duplicate while one is in progress.
    private var duplicating = false

    init {
        // Load the profile and seed the editor state.
        viewModelScope.launch {
            val p = profiles.getProfileById(profileId)
            _content.value = p?.yaml ?: ""
            _readOnly.value = !p?.url.isNullOrEmpty()
            _savedYaml.value = p?.yaml ?: ""
            // Revertable only when an original YAML exists and differs from the current YAML; a
            // missing profile or one with no original never is.
            _canRevert.value = !p?.backup.isNullOrEmpty() && p?.backup != p?.yaml
        }
    }

    fun onEdit(text: String) {
        // Compared with the persisted YAML, so typing back exactly the saved text clears dirty
        // again.
        _dirty.value = text != _savedYaml.value
        // With replay 1 and DROP_OLDEST the buffer never fills, so tryEmit always succeeds and the
        // validator sees the newest text.
        textChanges.tryEmit(text)
    }

    /**
     * Reload the editor from the persisted YAML, discarding unsaved edits.
     * [onDone] receives the reloaded YAML.
     */
    fun revert(onDone: (String) -> Unit) {
        viewModelScope.launch {
            // The YAML returned here becomes the new baseline that later edits are compared
            // against.
            val yaml = profiles.revertYaml(profileId)
            analytics.logRevert()
            _savedYaml.value = yaml
            _dirty.value = false
            _canRevert.value = false
            // The status follows the reverted text, as after an edit.
            textChanges.tryEmit(yaml)
            onDone(yaml)
        }
    }

    /** Duplicate this profile. [onDone] receives the new copy's id for editing. */
    fun duplicate(name: String, onDone: (Long) -> Unit) {
        // The flag is cleared when the duplicate ends, failed or not, so it can be asked for again.
        if (duplicating) return
        duplicating = true
        viewModelScope.launch {
            val copy = profiles.duplicateProfile(profileId, name)
            if (copy == null) {
                duplicating = false
                return@launch
            }
            duplicating = false
            analytics.logDuplicate()
            onDone(copy.id)
        }
    }

    fun save(text: String, onDone: () -> Unit) {
        if (_readOnly.value) return
        viewModelScope.launch {
            profiles.updateYaml(profileId, text)
            analytics.logSave()
            // Re-read after the write so that canRevert compares the stored original YAML with the
            // text just saved.
            val p = profiles.getProfileById(profileId)
            _canRevert.value = !p?.backup.isNullOrEmpty() && p?.backup != text
            _savedYaml.value = text
            _dirty.value = false
            onDone()
        }
    }
}
