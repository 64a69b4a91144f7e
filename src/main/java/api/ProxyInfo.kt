/*
 * Maps one JSON object to a ProxyInfo.
 */
package api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

data class ProxyInfo(
    val name: String,
    val type: String,
    val udp: Boolean,
    val history: List<HistoryEntry>,
) {
    companion object {
        fun fromJson(json: JsonObject): ProxyInfo =
            ProxyInfo(
                name = json.stringField("name"),
                type = json.stringField("type"),
                udp = runCatching { json["udp"]?.jsonPrimitive?.booleanOrNull }.getOrNull() ?: false,
                history = json.proxyHistory(),
            )
    }
}
