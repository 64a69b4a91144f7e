/*
 * Validates config text through the native core on the IO dispatcher, returning null when it
 * passes or the native last-error text otherwise.
 */
package app.repo

import io.github.evrolix.meow.core.MeowCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfigValidator {

    suspend fun validate(config: String): String? = withContext(Dispatchers.IO) {
        if (MeowCore.nativeValidateConfig(config) == 0) null else MeowCore.nativeGetLastError()
    }
}
