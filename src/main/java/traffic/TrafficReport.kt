/*
 * Serializable traffic totals for the from–to span, with per-name rows; every field has a default,
 * so missing keys still decode.
 */
package traffic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.github.example.meow.traffic.TrafficReport")
data class TrafficReport(
    val from: String = "",
    val to: String = "",
    val upload: Long = 0,
    val download: Long = 0,
    val requests: Long = 0,
    val rows: List<TrafficRow> = emptyList(),
    val error: String? = null,
) {
    /**
     * A getter without a backing field, so it is not serialized.
     */
    val total: Long get() = upload + download
}
