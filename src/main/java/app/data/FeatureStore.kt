/*
 * Keeps the exit-IP card switch in the app's settings preferences; it is off unless turned on.
 * enabled is null until the stored value has been read on the given scope.
 */
package app.data

import android.content.Context
import app.core.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

interface FeatureRepository {
    fun enabledFlow(): Flow<Boolean?>

    fun setEnabled(value: Boolean)
}

class FeatureStore(private val scope: CoroutineScope) : FeatureRepository {
    private val prefs by lazy { AppContext.context.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE) }
    private val _enabled = MutableStateFlow<Boolean?>(null)
    val enabled: StateFlow<Boolean?> = _enabled.asStateFlow()

    init {
        // A change made before the read finishes wins over the stored value.
        scope.launch(Dispatchers.IO) { _enabled.compareAndSet(null, prefs.getBoolean(KEY, false)) }
    }

    override fun enabledFlow(): Flow<Boolean?> = enabled

    override fun setEnabled(value: Boolean) {
        _enabled.value = value
        scope.launch(Dispatchers.IO) { prefs.edit().putBoolean(KEY, value).apply() }
    }

    private companion object {
        const val KEY = "exit_ip_card"
    }
}
