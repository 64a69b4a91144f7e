/*
 * Runs a native GeoIP/ASN lookup on the IO dispatcher and decodes its JSON text into IpGeo; dir is
 * read again on every call.
 */
package app.net

import io.github.evrolix.meow.core.MeowCore

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Looks addresses up in the GeoIP/ASN data under [dir] through the native core.
 *
 * Misses do not fail: no answer, or an answer that cannot be decoded, gives an empty
 * [IpGeo].
 */
class IpGeoLookup(private val dir: () -> File) {

    /**
     * Extra fields in the native answer are skipped; otherwise they would throw and the lookup
     * would return an empty IpGeo.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun lookup(ip: String): IpGeo = withContext(Dispatchers.IO) {
        val raw = MeowCore.nativeLookupIp(dir().absolutePath, ip) ?: return@withContext IpGeo()
        try {
            json.decodeFromString(IpGeo.serializer(), raw)
        } catch (e: SerializationException) {
            IpGeo()
        }
    }
}
