/*
 * Small engine-facing types: delay probes, DNS answers, log lines, traffic samples, JSON field
 * readers for ProxyInfo, and a cancellable OkHttp call.
 */
package api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Measures one proxy's delay and releases a group's pinned choice. */
interface ProbeApi {
    suspend fun measureDelay(proxy: String, url: String, timeout: Int): Int

    suspend fun unpin(group: String)
}

/** What the resolver answered for one name. */
@Serializable
data class DnsResult(val name: String = "", val ips: List<String> = emptyList())

/** One engine log line: its level in [type] and its text in [payload]. */
@Serializable
data class LogEntry(val type: String = "", val payload: String = "")

interface LogSource {
    fun stream(): Flow<LogEntry>
}

/** Bytes per second up and down, and the totals since the engine started. */
@Serializable
data class TrafficSample(val up: Long = 0, val down: Long = 0, val upTotal: Long = 0, val downTotal: Long = 0)

internal val engineJson = Json { ignoreUnknownKeys = true }

fun JsonObject.stringField(key: String): String =
    runCatching { this[key]?.jsonPrimitive?.contentOrNull }.getOrNull() ?: ""

fun JsonObject.proxyHistory(): List<HistoryEntry> =
    runCatching { engineJson.decodeFromJsonElement(ListSerializer(HistoryEntry.serializer()), this["history"] ?: return emptyList()) }
        .getOrDefault(emptyList())

/** Runs the call on OkHttp's dispatcher; cancelling the coroutine cancels the call. */
suspend fun Call.executeAwait(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) = cont.resume(response)

        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
    })
}
