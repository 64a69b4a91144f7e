/*
 * Sends each network check as a numbered request to a ProxyTransport and reads back a JSON answer.
 * Every public method goes through run, which takes an id from a counter shared by all instances
 * and awaits the transport on the IO dispatcher. If the caller is cancelled, run cancels that id
 * on the transport; otherwise it parses the reply and turns an "error" field into a
 * ProbeException. The public methods then read typed fields from the parsed object, and a missing
 * required number throws IOException.
 */
package app.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import okhttp3.HttpUrl

/**
 * Runs network checks *through a chosen proxy* by handing them to the [transport]
 * instead of running them in this process.
 *
 * Every method takes the proxy address and passes it on to the transport along with
 * the check to run.
 *
 * Failures surface as [ProbeException] or [IOException].
 */
class ProxyProber(private val transport: ProxyTransport) {

    /**
     * @param proxy the proxy address
     *
     * @return the "ms" value from the probe's answer
     */
    suspend fun udpLatency(proxy: String): Long =
        getLong(run(proxy, "udp-latency"), "ms")

    /**
     * Download and upload read the same "bytes" and "ms" fields into a SpeedResult, and a missing
     * field in either throws IOException.
     */
    suspend fun download(proxy: String): SpeedResult =
        toTransferResult(run(proxy, "download"))

    suspend fun upload(proxy: String): SpeedResult =
        toTransferResult(run(proxy, "upload"))

    /**
     * @param proxy the proxy address
     */
    suspend fun natType(proxy: String): NatType {
        val answer = run(proxy, "nat")
        // getString gives null for an absent or non-string-like field, so fromWireName may receive
        // null; sourceHidden is true only for the exact note "source-hidden".
        return NatType(
            mapping = NatBehavior.fromWireName(answer.getString("mapping")),
            filtering = NatBehavior.fromWireName(answer.getString("filtering")),
            mappedAddress = answer.getString("mapped"),
            server = answer.getString("server"),
            sourceHidden = answer.getString("note") == "source-hidden"
        )
    }

    /** [natType] with an empty proxy address. */
    suspend fun routedNatType(): NatType = natType("")

    /**
     * A [Fetcher] that runs each fetch *through the given proxy* instead of from this
     * process.
     *
     * @param proxy the proxy address to test
     */
    fun exitIpFetcher(proxy: String): Fetcher = object : Fetcher {
        override suspend fun fetch(u: HttpUrl): String {
            val answer = httpGet(proxy, u)
            // Only 2xx statuses return the body, so a 404 answer throws IOException carrying u.host
            // and 404.
            if (answer.status !in 200..299) {
                throw IOException("${u.host} returned HTTP ${answer.status}")
            }
            return answer.body
        }
    }

    /**
     * Makes a GET through [proxy]
     *
     * @param proxy the proxy address
     */
    suspend fun httpGet(proxy: String, u: HttpUrl): ProbeHttpResponse {
        // The target goes in the argument slot as u.toString(); a missing "status" throws
        // IOException, while a missing body becomes an empty string.
        val answer = run(proxy, "http-get", argument = u.toString())
        return ProbeHttpResponse(
            status = getInt(answer, "status"),
            body = answer.getString("body") ?: ""
        )
    }

    private suspend fun run(proxy: String, method: String, argument: String = ""): JsonObject {
        // The id ties this request to any later transport.cancel call, so it must be unique across
        // concurrent calls.
        val id = requestIds.incrementAndGet()
        val text = coroutineScope {
            val call = async(Dispatchers.IO) { transport.call(id, proxy, method, argument) }

            // Cancelling the caller cancels this scope, so await throws CancellationException and
            // the transport is told to drop the id.
            try {
                call.await()
            } catch (e: CancellationException) {
                // Tell the transport to drop the request when the caller gives up on it.
                transport.cancel(id)
                // Rethrowing keeps the cancellation propagating to the caller instead of treating
                // it as an answer.
                throw e
            }
        }

        val answer = try {
            // Malformed text and a top level that is not an object both raise
            // IllegalArgumentException here, and both are reported as IOException.
            Json.parseToJsonElement(text).jsonObject
        } catch (e: IllegalArgumentException) {
            throw IOException("unreadable $method answer", e)
        }

        // Any non-null "error" aborts even when other fields are present, and the code defaults to
        // "failed".
        answer.getString("error")?.let { error -> throw ProbeException(error, answer.getString("code") ?: "failed") }

        return answer
    }

    private fun toTransferResult(answer: JsonObject) = SpeedResult(
        bytes = getLong(answer, "bytes"),
        ms = getLong(answer, "ms")
    )

    /**
     * A value that is not a whole number, such as 1.5, counts as missing.
     */
    private fun getLong(answer: JsonObject, name: String) = answer[name].let { it as? JsonPrimitive }?.longOrNull
        ?: throw IOException("probe answer has no $name")

    /**
     * Values outside the Int range also count as missing.
     */
    private fun getInt(answer: JsonObject, name: String) = answer[name].let { it as? JsonPrimitive }?.intOrNull
        ?: throw IOException("probe answer has no $name")

    /**
     * JsonNull is itself a JsonPrimitive, so it is checked explicitly to give null; objects and
     * arrays give null through the cast.
     */
    private fun JsonObject.getString(name: String) = this[name].let { it as? JsonPrimitive }?.let {
        if (it is JsonNull) null else it.contentOrNull
    }

    /**
     * nextLong(bound) starts the counter in [0, 0x3fff_ffff_ffff_ffff), so the ids stay far below
     * Long overflow.
     */
    private companion object {
        // Request IDs start at a random point and count up from there.
        val requestIds = AtomicLong(Random.nextLong(0x3fff_ffff_ffff_ffff))
    }
}
