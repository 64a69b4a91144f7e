/*
 * Asks the release server for the latest release and parses it with parseRelease. A status in
 * retryCodes (rate limiting) is retried after a pause, up to three attempts in all.
 */
package app.update

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateChecker(
    private val userAgent: String,
    /** The latest-release JSON; the system property `meow.update.url` points it elsewhere. */
    private val url: String = System.getProperty("meow.update.url", DEFAULT_URL),
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build(),
) {
    @Throws(IOException::class)
    suspend fun latest(): AppRelease {
        repeat(ATTEMPTS - 1) { attempt ->
            fetch()?.let { return parseRelease(it) }
            delay(1_000L shl attempt)
        }
        return parseRelease(fetch() ?: throw IOException("GitHub: rate limited"))
    }

    /** The release JSON, or null when the server asks to retry later. */
    private suspend fun fetch(): JsonObject? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept", "application/vnd.github+json")
            .build()
        client.newCall(request).execute().use { response ->
            if (response.code in retryCodes) return@withContext null
            if (!response.isSuccessful) throw IOException("GitHub: HTTP ${response.code}")
            try {
                Json.parseToJsonElement(response.body?.string().orEmpty()).jsonObject
            } catch (e: IllegalArgumentException) {
                throw IOException("GitHub: unreadable release", e)
            }
        }
    }

    private companion object {
        const val DEFAULT_URL = "https://api.github.com/repos/evrolix/meow/releases/latest"
        const val ATTEMPTS = 3
    }
}
