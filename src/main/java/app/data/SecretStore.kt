/*
 * Gives the engine controller's secret. The engine takes the running config's top-level `secret:`
 * when it has one, else the first line of <dataDir>/secret; load answers the same, and writes a
 * random secret to that file the first time none is there.
 */
package app.data

import app.core.AppContext
import app.network.DataPaths
import io.github.evrolix.meow.bg.ActiveConfig
import io.github.evrolix.meow.bg.VpnServiceState
import java.io.File
import java.security.SecureRandom
import org.yaml.snakeyaml.Yaml

class SecretStore private constructor() {
    /** The running config last read, and the secret it names (null: none). */
    @Volatile
    private var parsed: Pair<ActiveConfig, String?>? = null

    @Synchronized
    fun load(): String? {
        VpnServiceState.active?.let { active -> configSecret(active)?.let { return it } }
        val file = File(DataPaths.dataDir(AppContext.context), FILE)
        file.takeIf { it.exists() }?.readLines()?.firstOrNull()?.trim()?.let { return it }
        val secret = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        file.writeText(secret + "\n")
        return secret
    }

    private fun configSecret(active: ActiveConfig): String? {
        parsed?.takeIf { it.first === active }?.let { return it.second }
        val secret = runCatching { (Yaml().load<Any?>(active.yaml) as? Map<*, *>)?.get("secret")?.toString() }.getOrNull()
        parsed = active to secret
        return secret
    }

    companion object {
        private const val FILE = "secret"
        private val instance = SecretStore()

        fun getInstance(): SecretStore = instance
    }
}
