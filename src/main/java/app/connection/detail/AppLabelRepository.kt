/*
 * Caches app labels by package name. request loads the missing ones in the background through
 * the label function and publishes the grown map; labelOf answers one package at once.
 */
package app.connection.detail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppLabelRepository(
    private val scope: CoroutineScope,
    private val label: suspend (String) -> String?,
) : AppLabels {

    private val _appLabels = MutableStateFlow<Map<String, String>>(emptyMap())

    /** Labels found so far, by package name. */
    val appLabels: StateFlow<Map<String, String>> = _appLabels.asStateFlow()

    // Packages already asked for, so a repeated request does not look them up again.
    private val requested = HashSet<String>()

    /** Loads the labels of [packages] that were not asked for before. */
    fun request(packages: Iterable<String>) {
        val missing = synchronized(requested) { packages.filter { it.isNotEmpty() && requested.add(it) } }
        if (missing.isEmpty()) return
        scope.launch {
            for (pkg in missing) {
                val found = runCatching { label(pkg) }.getOrNull() ?: continue
                _appLabels.update { it + (pkg to found) }
            }
        }
    }

    /** The label of [pkg], loaded now when it is not cached. */
    suspend fun labelOf(pkg: String): String? =
        _appLabels.value[pkg] ?: label(pkg)?.also { found ->
            synchronized(requested) { requested.add(pkg) }
            _appLabels.update { it + (pkg to found) }
        }

    override fun labels(): StateFlow<Map<String, String>> = appLabels

    override fun load(packages: List<String>) = request(packages)
}
