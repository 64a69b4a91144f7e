/*
 * The app's client of the engine's controller: HTTP on loopback, authorised with the secret that
 * SecretStore keeps. Every call maps a transport failure to EngineUnreachableException and a
 * non-success status to HttpStatusException, so callers handle one exception family. The
 * controller's address is read on every call: the system property meow.controller, else
 * 127.0.0.1:9090, the port the engine serves by default.
 */
package api

import app.vpn.client.ByteTotals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Both secret and address are functions that are called again for every request, so a changed
 * secret or controller address takes effect on the next call without a new repository. The default
 * client waits at most 5 s to connect and 30 s between reads; the streaming flows override the
 * read limit.
 */
class ProxyRepository(
    private val secret: () -> String?,
    private val address: () -> String = { System.getProperty("meow.controller") ?: DEFAULT_ADDRESS },
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build(),
) : ApiService, ProbeApi, LogSource {

    // ── proxies and groups ──

    suspend fun proxies(): ProxyGroup = get(url("proxies"), ProxyGroup.serializer())

    // The answer is decoded as a raw JsonObject and passed to ProxyInfo.fromJson, not through a
    // serializer. The name is added as a path segment, so OkHttp percent-encodes it and a name
    // with a slash stays one segment.
    suspend fun proxy(name: String): ProxyInfo = ProxyInfo.fromJson(get(url("proxies", name), JsonObject.serializer()))

    /** Makes [node] the current member of the selector [group]. */
    suspend fun selectProxy(group: String, node: String) {
        // The body is {"name": node}. A status other than success, such as for a group that is not
        // a selector, surfaces as HttpStatusException.
        send("PUT", url("proxies", group), buildJsonObject { put("name", node) })
    }

    // Uses DEFAULT_TIMEOUT, 5000 ms, as the timeout query value.
    suspend fun latency(name: String, url: String): Int = measureDelay(name, url, DEFAULT_TIMEOUT)

    override suspend fun measureDelay(proxy: String, url: String, timeout: Int): Int {
        // Builds /proxies/<proxy>/delay?url=<url>&timeout=<timeout>, with both values
        // query-encoded by OkHttp.
        val target = url("proxies", proxy, "delay").newBuilder()
            .addQueryParameter("url", url)
            .addQueryParameter("timeout", timeout.toString())
            .build()
        val answer = get(target, JsonObject.serializer())
        // A missing or non-numeric delay field gives 0, the same value HistoryEntry uses for a
        // failed measurement. A status other than success throws instead of returning 0.
        return answer["delay"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
    }

    override suspend fun unpin(group: String) {
        // DELETE goes out with no body (see send).
        send("DELETE", url("proxies", group))
    }

    /** Tests every member of a group, at most 8 at once; see [GroupDelayTester]. */
    fun testGroup(group: String, type: String, members: List<String>, url: String?): Flow<MemberDelay> =
        GroupDelayTester(this).test(group, type, members, url)

    // ── rules ──

    suspend fun rules(): List<Rule> = get(url("rules"), RulesResponse.serializer()).rules

    suspend fun ruleProviders(): List<RuleProviderInfo> {
        // An answer without a providers object gives an empty list.
        val answer = get(url("providers", "rules"), JsonObject.serializer())
        val providers = answer["providers"]?.jsonObject ?: return emptyList()
        // Each provider is decoded from its map value. When its own name field is empty, the map
        // key is used, so { "ads": { "name": "" } } yields a provider named ads.
        return providers.map { (name, info) ->
            engineJson.decodeFromJsonElement(RuleProviderInfo.serializer(), info).let { if (it.name.isEmpty()) it.copy(name = name) else it }
        }
    }

    /** Has the engine fetch the provider's source again. */
    suspend fun updateRuleProvider(name: String) {
        // PUT with an empty body, because send gives every non-DELETE call without JSON an empty
        // body.
        send("PUT", url("providers", "rules", name))
    }

    // ── connections ──

    override suspend fun fetch(): ConnectionsSnapshot = get(url("connections"), ConnectionsSnapshot.serializer())

    override suspend fun closeAllConnections() {
        // DELETE /connections closes every open connection; closeConnection below targets one id
        // as an extra path segment.
        send("DELETE", url("connections"))
    }

    suspend fun closeConnection(id: String) {
        send("DELETE", url("connections", id))
    }

    /** The engine's notes on one connection, or null when it knows no such connection. */
    suspend fun connectionNotes(id: String): ConnectionNotes? = try {
        get(url("connections", id, "notes"), ConnectionNotes.serializer())
    } catch (e: EngineException.HttpStatusException) {
        // 404 means the engine knows no connection with this id. Every other status is rethrown.
        if (e.code == 404) null else throw e
    }

    // ── DNS, traffic, mode ──

    suspend fun dnsLookup(name: String): List<DnsResult> =
        get(url("dns", "query").newBuilder().addQueryParameter("name", name).build(), ListSerializer(DnsResult.serializer()))

    /** Bytes carried per policy since the engine started, or null when the engine keeps none. */
    suspend fun proxyTraffic(): Map<String, ByteTotals>? = try {
        get(url("traffic", "proxies"), MapSerializer(String.serializer(), ByteTotals.serializer()))
    } catch (e: EngineException.HttpStatusException) {
        // 404 means the engine keeps no per-policy totals. Every other status is rethrown.
        if (e.code == 404) null else throw e
    }

    suspend fun mode(): ProxyMode {
        val answer = get(url("configs"), JsonObject.serializer())
        // A missing mode field, or a label that ProxyMode.fromLabel does not know, falls back to
        // ProxyMode.Rule.
        return ProxyMode.fromLabel(answer.stringField("mode")) ?: ProxyMode.Rule
    }

    suspend fun setMode(mode: ProxyMode) {
        // PATCH sends only the mode key, so the other config fields are left as they are.
        send("PATCH", url("configs"), buildJsonObject { put("mode", mode.label) })
    }

    /** One sample a second while collected. */
    fun traffic(): Flow<TrafficSample> = lines(url("traffic"), TrafficSample.serializer())

    // Each line the controller writes on /logs becomes one LogEntry.
    override fun stream(): Flow<LogEntry> = lines(url("logs"), LogEntry.serializer())

    // ── transport ──

    private fun url(vararg segments: String): HttpUrl {
        val builder = "http://${address()}/".toHttpUrl().newBuilder()
        segments.forEach { builder.addPathSegment(it) }
        return builder.build()
    }

    private fun request(url: HttpUrl): Request.Builder {
        val builder = Request.Builder().url(url)
        // The header is added only when the secret is non-null and non-empty, so an empty secret
        // sends no Authorization header at all.
        secret()?.takeIf { it.isNotEmpty() }?.let { builder.header("Authorization", "Bearer $it") }
        return builder
    }

    // The http parameter lets lines pass a client that has no read timeout, while every other call
    // uses the shared client.
    private suspend fun call(request: Request, http: OkHttpClient = client): Response {
        val response = try {
            http.newCall(request).executeAwait()
        } catch (e: IOException) {
            // Only transport failures land here; status codes are handled below.
            throw EngineException.EngineUnreachableException(e)
        }
        if (!response.isSuccessful) {
            // The error body is read inside use, so the response is closed before the exception is
            // thrown.
            val text = response.use { runCatching { it.body?.string() }.getOrNull() }
            // A JSON error body's message field is preferred. Text that is not JSON, or a blank
            // message, falls back to the HTTP reason phrase. For example, 400 with
            // {"message":"bad"} gives "HTTP 400: bad".
            val reason = text?.let { runCatching { engineJson.parseToJsonElement(it).jsonObject.stringField("message") }.getOrNull() }
            throw EngineException.HttpStatusException(response.code, reason?.takeIf { it.isNotBlank() } ?: response.message)
        }
        // The response is returned open on success, and the caller must close it. get and lines do
        // this with use, and send calls close.
        return response
    }

    private suspend fun <T> get(url: HttpUrl, serializer: KSerializer<T>): T {
        // The body is read to a string inside use, so the response is closed before decoding. An
        // I/O failure mid-body counts as unreachable too.
        val text = call(request(url).build()).use { response ->
            try {
                response.body?.string().orEmpty()
            } catch (e: IOException) {
                throw EngineException.EngineUnreachableException(e)
            }
        }
        return try {
            // An empty body decodes from "", which fails and lands in the catch below.
            engineJson.decodeFromString(serializer, text)
        } catch (e: IllegalArgumentException) {
            // kotlinx's SerializationException is an IllegalArgumentException, so every decode
            // failure becomes an EngineException that names the path. It is still an IOException.
            throw EngineException("unreadable answer from ${url.encodedPath}", e)
        }
    }

    private suspend fun send(method: String, url: HttpUrl, body: JsonObject? = null) {
        // OkHttp rejects PUT, PATCH and POST without a body, so those methods get an empty body
        // with no media type. Only DELETE goes out bodiless.
        val payload = body?.toString()?.toRequestBody(JSON)
            ?: if (method == "DELETE") null else ByteArray(0).toRequestBody(null)
        // The response is closed at once because these calls need nothing from it.
        call(request(url).method(method, payload).build()).close()
    }

    private fun <T> lines(url: HttpUrl, serializer: KSerializer<T>): Flow<T> = flow {
        // A read timeout of 0 disables the limit, because the engine keeps the response open and
        // writes a line only when there is something to report. newBuilder shares the base
        // client's pool and dispatcher.
        val streaming = client.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()
        call(request(url).build(), streaming).use { response ->
            val source = response.body?.source() ?: return@use
            while (true) {
                val line = try {
                    source.readUtf8Line()
                } catch (e: IOException) {
                    throw EngineException.EngineUnreachableException(e)
                } ?: break
                if (line.isBlank()) continue
                // Decoding here is not wrapped the way it is in get, so a malformed line ends the
                // flow with the serialization exception.
                emit(engineJson.decodeFromString(serializer, line))
            }
        }
    }.flowOn(Dispatchers.IO)

    companion object {
        const val DEFAULT_ADDRESS = "127.0.0.1:9090"
        // Milliseconds, sent as the timeout query parameter.
        private const val DEFAULT_TIMEOUT = 5000
        private val JSON = "application/json".toMediaType()
    }
}
