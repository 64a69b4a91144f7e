/*
 * One named row of a traffic report, with its own upload, download and request counts.
 */
package traffic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.github.example.meow.traffic.TrafficRow")
data class TrafficRow(
    val name: String,
    val upload: Long = 0,
    val download: Long = 0,
    val requests: Long = 0,
) {
    /**
     * A getter only, so it is left out of the serialized form.
     */
    val total: Long get() = upload + download
}
