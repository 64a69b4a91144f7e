/*
 * Three severity levels for logbook entries, each written to JSON as the lowercase name that its
 * label also holds.
 */
package logbook

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.github.exampledev.meow.logbook.LogbookLevel")
enum class LogbookLevel(val label: String) {
    /**
     * Stored JSON keeps decoding after an entry is renamed only while its SerialName string stays
     * the same.
     */
    @SerialName("info") Info("info"),
    @SerialName("warning") Warning("warning"),
    @SerialName("error") Error("error")
}
