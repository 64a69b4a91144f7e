/*
 * Stand-in for the native engine's record files under its home (DataPaths.dataDir): the logbook
 * (logbook.jsonl) and the traffic history (traffic.jsonl), appended in the formats their readers
 * define (see the project's notes on on-disk formats). Without a home nothing is written.
 */
package io.github.evrolix.meow.core

import java.io.File
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

internal object Records {

    /** The network the traffic counts for: "Wi-Fi", "Cellular", "Ethernet" or "Other". */
    @Volatile var network = "Other"

    private var lastId = -1L
    private var lastRev = -1L
    private var logbookPath = ""
    private var logbookLength = -1L

    fun logbook(home: File?, kind: String, level: String, message: String, fields: Map<String, String>) {
        home ?: return
        val file = File(home, "logbook.jsonl")
        synchronized(this) {
            if (logbookPath != file.path || logbookLength != file.length()) {
                // Picks up the numbering where the file left off, also after another writer.
                lastId = 0
                lastRev = 0
                if (file.exists()) file.forEachLine { line ->
                    val o = runCatching { Json.parseToJsonElement(line).jsonObject }.getOrNull() ?: return@forEachLine
                    lastId = maxOf(lastId, o["id"]?.jsonPrimitive?.longOrNull ?: 0)
                    lastRev = maxOf(lastRev, o["rev"]?.jsonPrimitive?.longOrNull ?: 0)
                }
                logbookPath = file.path
            }
            val entry = buildJsonObject {
                put("id", ++lastId)
                put("rev", ++lastRev)
                put("time", Instant.now().toString())
                put("kind", kind)
                put("level", level)
                put("message", message)
                if (fields.isNotEmpty()) put("fields", JsonObject(fields.mapValues { JsonPrimitive(it.value) }))
            }
            append(file, entry)
            logbookLength = file.length()
        }
    }

    fun traffic(home: File?, conn: Engine.Conn) {
        home ?: return
        val entry = buildJsonObject {
            put("date", LocalDate.now().toString())
            put("host", conn.host)
            put("app", "")
            put("policy", conn.chains.lastOrNull().orEmpty())
            put("network", network)
            put("upload", conn.up.get())
            put("download", conn.down.get())
            put("requests", 1)
        }
        synchronized(this) { append(File(home, "traffic.jsonl"), entry) }
    }

    /** Takes the network type from a network-change record's extras ("WIFI CONNECTED", ...). */
    fun networkFrom(extras: JsonObject) {
        val active = extras["active_network_info"]?.jsonPrimitive?.content.orEmpty().uppercase()
        network = when {
            active.startsWith("WIFI") -> "Wi-Fi"
            active.startsWith("MOBILE") -> "Cellular"
            active.startsWith("ETHERNET") -> "Ethernet"
            else -> "Other"
        }
    }

    private fun append(file: File, entry: JsonObject) {
        runCatching {
            file.parentFile?.mkdirs()
            file.appendText("$entry\n")
        }
    }
}
