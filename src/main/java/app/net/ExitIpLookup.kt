/*
 * Finds the public exit address by asking JSON IP services one after another on the IO dispatcher
 * and returning the first parsed answer. Each source gives its URL and parser, while the Fetcher
 * only loads the body text. Every failure becomes an IOException, and one timeout bounds the whole
 * pass. After that, the gathered errors form the thrown message.
 */
package app.net

import api.executeAwait
import app.logging.Logger
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Определяет по публичным IP-сервисам выходной IP: источники [sources] опрашиваются по очереди,
 * пока один из них не ответит, но не дольше [timeoutMillis].
 *
 * [fetcher] – загрузчик ответа источника; по умолчанию это OkHttp-клиент без прокси.
 */
class ExitIpLookup(
    private val sources: List<ExitIpSource> = listOf(
        ExitIpSource.forIpSb(),
        ExitIpSource.forIpinfo(),
        ExitIpSource.forIpwhoIs(),
    ),
    private val fetcher: Fetcher = createFetcher(defaultClient()),
    private val timeoutMillis: Long = 8_000,
) {
    suspend fun lookup(): ExitIp = withContext(Dispatchers.IO) {
        val errors = ArrayList<IOException>()
        // The limit covers all sources together, not each one. A null result means either the time
        // ran out or every source failed.
        withTimeoutOrNull(timeoutMillis) {
            for (source in sources) {
                try {
                    return@withTimeoutOrNull fetch(source)
                } catch (e: IOException) {
                    Logger.debug(e, "exit IP: %s failed", source.url.host)
                    errors.add(e)
                }
            }
            null
        }?.let { return@withContext it }
        // Fewer errors than sources means the loop was cut short. For example, 3 sources with 1
        // error gives "timed out", while an empty source list gives the other text.
        val head = if (errors.size < sources.size) "exit IP lookup timed out"
        else "no exit IP source answered"
        val tail = errors.joinToString("; ") { it.message.orEmpty() }
        // Messages are joined in source order, for example "no exit IP source answered (a; b)".
        throw IOException(if (tail.isEmpty()) head else "$head ($tail)")
    }

    private suspend fun fetch(source: ExitIpSource): ExitIp {
        val body = fetcher.fetch(source.url)
        return try {
            // Malformed or non-object JSON throws IllegalArgumentException. Rewrapping it as
            // IOException lets lookup move on to the next source.
            source.parse(Json.parseToJsonElement(body).jsonObject)
        } catch (e: IllegalArgumentException) {
            throw IOException("${source.url.host}: unreadable answer", e)
        }
    }

    companion object {
        /**
         * OkHttp-клиент без прокси, с пулом, который не удерживает простаивающие соединения,
         * и таймаутом подключения 5 секунд.
         */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectionPool(ConnectionPool(maxIdleConnections = 0, keepAliveDuration = 1, TimeUnit.SECONDS))
            .connectTimeout(5_000, TimeUnit.MILLISECONDS)
            .build()

        fun createFetcher(client: OkHttpClient): Fetcher = object : Fetcher {
            override suspend fun fetch(url: HttpUrl): String {
                val request = Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .build()
                // A non-2xx status throws, so the next source is tried. A missing body becomes an
                // empty string, which then fails parsing.
                return client.newCall(request).executeAwait().use { response ->
                    if (!response.isSuccessful) throw IOException("${url.host} returned HTTP ${response.code}")
                    response.body?.string().orEmpty()
                }
            }
        }
    }
}
