package logbook

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A single entry in the logbook.
 */
@Serializable
@SerialName("io.github.exampledev.meow.logbook.LogbookEntry")
data class LogbookEntry(
    val id: Long,
    val rev: Long = 0,
    val time: String,
    val last: String? = null,
    val count: Int = 1,
    val kind: String,
    val level: LogbookLevel = LogbookLevel.Info,
    val subject: String = "",
    val message: String,
    val fields: JsonObject = JsonObject(mapOf())
)
