/*
 * Loads and saves a per-app configuration made of a ProxyMode and a set of package names. Reads
 * try PerAppStore first and fall back to LegacyPreferences, where the packages are kept as a JSON
 * list of strings. Saves write the store and then mirror the same values into the legacy
 * preferences. Both calls run on Dispatchers.IO.
 */
package app.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import app.logging.Logger
import prefs.LegacyPreferences
import prefs.PerAppStore

class PerAppRepository(
    private val json: Json = Json.Default,
    private val store: PerAppStore = PerAppStore.create(),
) {

    suspend fun load(): PerAppConfig = withContext(Dispatchers.IO) {
        val stored = store.load()
        // A stored record whose mode value maps to no ProxyMode is ignored, so the legacy values
        // are read even though the store held something.
        val storedMode = if (stored != null) ProxyMode.fromValue(stored.mode) else null
        if (stored != null && storedMode != null) {
            return@withContext PerAppConfig(storedMode, stored.packages)
        }
        // Fall back to the legacy preferences.
        val legacyMode = ProxyMode.fromValue(LegacyPreferences.mode())
            ?: return@withContext PerAppConfig(ProxyMode.Proxy, emptySet())
        // Reached only when the legacy mode is recognised, because an unknown legacy mode has
        // already returned Proxy with no packages; a malformed packages string yields an empty
        // list instead of failing the load.
        val packages = try {
            json.decodeFromString(
                ListSerializer(String.serializer()),
                LegacyPreferences.packages(),
            )
        } catch (e: Exception) {
            emptyList()
        }
        // Duplicates collapse here, so ["a","a","b"] becomes {a, b}.
        PerAppConfig(legacyMode, packages.toSet())
    }

    suspend fun save(config: PerAppConfig): Unit = withContext(Dispatchers.IO) {
        // The store update sits outside the try, so its failure reaches the caller, while a failed
        // legacy mirror below is only logged.
        store.update(config.mode.value, config.packages)
        // Mirror the change into the legacy preferences.
        try {
            LegacyPreferences.setMode(config.mode.value)
            LegacyPreferences.setPackages(
                json.encodeToString(
                    ListSerializer(String.serializer()),
                    config.packages.toList(),
                ),
            )
        } catch (e: Exception) {
            Logger.warn(e, "per-app legacy preferences update failed")
        }
    }
}
