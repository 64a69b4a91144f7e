/*
 * Keeps the built-in DNS switch in the app's settings preferences; it is on unless turned off.
 * useBuiltinFlow is null until the stored value has been read on the given scope. Each change
 * made through setUseBuiltin is also told on dnsNameFlow, as the text format gives for it.
 */
package app.data

import android.content.Context
import app.core.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

interface DnsRepository {
    fun useBuiltinFlow(): Flow<Boolean?>

    fun dnsNameFlow(): Flow<String>

    fun setUseBuiltin(value: Boolean)
}

class SettingsStore(
    private val scope: CoroutineScope,
    private val format: (Boolean) -> String,
) : DnsRepository {
    private val prefs by lazy { AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    private val useBuiltin = MutableStateFlow<Boolean?>(null)
    private val names = MutableSharedFlow<String>(extraBufferCapacity = 4)

    init {
        // A change made before the read finishes wins over the stored value.
        scope.launch(Dispatchers.IO) { useBuiltin.compareAndSet(null, prefs.getBoolean(KEY, true)) }
    }

    override fun useBuiltinFlow(): Flow<Boolean?> = useBuiltin.asStateFlow()

    override fun dnsNameFlow(): Flow<String> = names.asSharedFlow()

    override fun setUseBuiltin(value: Boolean) {
        useBuiltin.value = value
        scope.launch(Dispatchers.IO) { prefs.edit().putBoolean(KEY, value).apply() }
        names.tryEmit(format(value))
    }

    companion object {
        /** The preferences file of the app's settings. */
        const val PREFS = "settings"
        private const val KEY = "builtin_dns"
    }
}
